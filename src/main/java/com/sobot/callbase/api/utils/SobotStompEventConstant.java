/*
 * Constant names for the websocket messages an agent's phone client exchanges with a call server.
 * Request-prefixed names are commands the client sends (login, ready, not ready, dial, answer,
 * hang up, mute, hold, DTMF) and Event-prefixed names are notifications it receives (agent state,
 * call progress, three-party changes, queue changes and errors). Each message constant's string
 * value equals its field name, so callers compare or send these exact strings.
 */
package com.sobot.callbase.api.utils;

/**
 * Interface fields are implicitly public static final, so any class can read or implement this to
 * use the names unqualified; changing a string value changes what is sent or matched, while
 * renaming a field only affects Java callers.
 */
public interface SobotStompEventConstant {

    /**
     * Unlike the other constants this is not a message name but a fixed value naming the client as
     * the Android system app.
     */
    String clientType = "SysAppAndroid";


    //==============================================================得到坐席数据 talk/
    /**
     * 得到websocket的sessionId
     */
    String EventWebSocketSession = "EventWebSocketSession";
    /**
     * 发送登陆的命令
     */
    String RequestAgentLogin = "RequestAgentLogin";
    /**
     * 登陆后成功返回的通知
     */
    String EventAgentLogin = "EventAgentLogin";
    /**
     * 发送退出的命令
     */
    String RequestAgentLogout = "RequestAgentLogout";
    /**
     * 退出登陆后的通知
     */
    String EventAgentLogout = "EventAgentLogout";
    /**
     * 重置注册状态
     */
    String RequestAgentResetLogout = "RequestAgentResetLogout";
    /**
     * 发送就绪的证明该坐席已经就绪
     */
    String RequestAgentReady = "RequestAgentReady";
    /**
     * 就绪后返回的通知
     */
    String EventAgentReady = "EventAgentReady";
    /**
     * 发送示忙的请求
     */
    String RequestAgentNotReady = "RequestAgentNotReady";
    /**
     * 示忙后返回的通知
     */
    String EventAgentNotReady = "EventAgentNotReady";

    /**
     * 发送蓝绿切换(录音录屏切换接口)
     */
    String RequestReleaseBlueGreen = "RequestReleaseBlueGreen";

    /**
     * 请求acw事件（坐席进入acw状态）
     */
    String EventDelayCallAfterWork = "EventDelayCallAfterWork";

    /**
     * 请求acw事件（坐席关闭acw状态，进入上次的状态是ready或notready状态）
     */
    String RequestDelayCallAfterWork = "RequestDelayCallAfterWork";


    /**
     * 请求将指定坐席发起的呼叫保持、转出
     */
    String RequestHoldCall = "RequestHoldCall";

    /**
     * 请求将指定坐席发起的呼叫取回
     */
    String RequestRetrieveCall = "RequestRetrieveCall";

    /**
     * 请求发送dtmf
     */
    String RequestSendDtmf = "RequestSendDtmf";
    //==============================================================得到坐席数据talk/

    //==============================================================得到拨号状态事件 back/
    /**
     * 坐席登录通道连接状态事件
     */
    String EventAgentConnectionChanged = "EventAgentConnectionChanged";
    /**
     * 请求外拨
     */
    String RequestMakeCall = "RequestMakeCall";
    /**
     * 外呼通道事件
     */
    String EventDialing = "EventDialing";
    /**
     * 外呼已接通对方接听前事件
     */
    String EventDialOriginated = "EventDialOriginated";
    /**
     * 外呼已接通电话事件
     */
    String EventEstablished = "EventEstablished";

    /**
     * 内呼振铃事件
     */
    String EventRinging = "EventRinging";
    /**
     * 请求接听事件
     */
    String RequestAnswerCall = "RequestAnswerCall";
    /**
     * 坐席挂机事件
     */
    String RequestHangup = "RequestHangup";
    /**
     * 电话挂机事件
     */
    String EventReleased = "EventReleased";
    /**
     * 发起的电话接通不成功事件
     */
    String EventUnreachable = "EventUnreachable";
    /**
     * 发起进行静音事件
     */
    String RequestMute = "RequestMute";
    /**
     * 进静音成功后返回的事件
     */
    String EventMuted = "EventMuted";
    /**
     * 发起进行取消静音事件
     */
    String RequestUnmute = "RequestUnmute";
    /**
     * 取静音成功后返回的事件
     */
    String EventUnmuted = "EventUnmuted";
    /**
     * 电话或坐席已经失联了的进行挂机事件
     */
    String EventCallDeleted = "EventCallDeleted";
    /**
     * 三方通话，加入第三方到通话中
     */
    String EventPartyAdded = "EventPartyAdded";
    /**
     * 三方通话，从通话中移除第三方
     */
    String EventPartyDeleted = "EventPartyDeleted";
    /**
     * 三方通话，通知通话信息
     */
    String EventPartyChanged = "EventPartyChanged";
    /**
     * 三方通话，添加方失败
     */
    String EventPartyError = "EventPartyError";
    /**
     * 坐席继续之前保持状态
     */
    String EventHeld = "EventHeld";
    /**
     * 已请求排队呼叫
     */
    String EventTierAdded = "EventTierAdded";

    /**
     * 已移除排队
     */
    String EventTierRemoved = "EventTierRemoved";


    /**
     * 系统级别错误
     */
    String EventSystemError = "EventSystemError";


    /**
     * 坐席级别错误
     */
    String EventAgentError = "EventAgentError";
    //==============================================================得到拨号状态事件 back/

}
