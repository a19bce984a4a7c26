/*
 * Gives the app one static entry point for the V6 call centre. Agent-state, call-control and
 * after-call-work methods each pick a messageID and optional extra fields, then go through
 * sendRequest, which checks login and the STOMP connection, builds the request body and reports to
 * the SobotResultBlock. Queries go over HTTP through SobotCallServiceFactory instead. Answering a
 * call that has an SDP offer, and switching the speaker, are done on the device without a server
 * request. Every outcome reaches the caller through result, so a null block is always allowed.
 */
package com.sobot.callsdk;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.sobot.callbase.listener.SobotCallOption;
import com.sobot.callbase.listener.SobotVoipCallListener;
import com.sobot.callbase.listener.SobotVoipRegisterListener;
import com.sobot.callbase.model.QueueAgentCheckin;
import com.sobot.callbase.model.SobotExtensionEntity;
import com.sobot.callbase.stomp.SobotStompClient;
import com.sobot.callsdk.api.SobotCallServiceFactory;
import com.sobot.callsdk.sip.SobotSipUtils;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.callback.SobotResultBlock;
import com.sobot.common.login.callback.SobotResultCode;
import com.sobot.common.login.model.SobotServiceInfoModel;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.utils.SobotLogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * 呼叫中心（V6）开放接口：座席状态、通话控制和话后处理的请求通过 STOMP 发往 /cc/app/request，
 * 结果由随后的 Event* 消息通知；查询类接口走 HTTP。
 * STOMP 请求的回调 code 表示请求是否已发出（在主线程回调）；查询类表示是否查询成功。
 */
public class SobotCallOpenApi {

    /**
     * All STOMP requests in this class go to this one destination; the messageID field in the body
     * tells the server which request it is.
     */
    private static final String REQUEST_DESTINATION = "/cc/app/request";

    /**
     * Only static members are used, so no instance is ever created.
     */
    private SobotCallOpenApi() {
    }

    // ******************************** 监听 ********************************

    /**
     * 设置网络电话注册状态回调
     */
    public static void setRegistrationListener(SobotVoipRegisterListener listener) {
        // The listener is kept in a static field of SobotCallOption, so it is shared by the whole
        // process and each call replaces the one set before.
        SobotCallOption.voipRegisterListener = listener;
    }

    /**
     * 设置网络电话通话状态回调
     */
    public static void setVoipCallListener(SobotVoipCallListener listener) {
        SobotCallOption.voipCallListener = listener;
    }

    // ******************************** 座席状态 ********************************

    /**
     * 座席置闲
     */
    public static void agentReady(Context context, SobotResultBlock block) {
        // Sends no fields of its own; the request carries only the common fields that sendRequest
        // adds.
        sendRequest(context, "RequestAgentReady", null, block);
    }

    /**
     * 座席置忙
     *
     * @param reasonCode 置忙原因（忙碌状态的 code）
     */
    public static void agentNotReady(Context context, String reasonCode, SobotResultBlock block) {
        JSONObject params = new JSONObject();
        try {
            // The reason code is sent as given, with no check against the busy-status list.
            params.put("reasonCode", reasonCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, "RequestAgentNotReady", params, block);
    }

    /**
     * 座席签出
     */
    public static void agentLogout(Context context, SobotResultBlock block) {
        sendRequest(context, "RequestAgentLogout", null, block);
    }

    /**
     * 重置离线（通话中也会结束通话并签出）
     */
    public static void resetLogout(Context context, SobotResultBlock block) {
        sendRequest(context, "RequestAgentResetLogout", null, block);
    }

    // ******************************** 通话控制 ********************************

    /**
     * 接听：有来电的 SDP offer（网络电话）时由 WebRTC 接听，服务端在话机应答后接通；
     * 没有时请求服务端接听当前振铃的来电。
     *
     * @param sessionDescription 来电的 jsep（SobotVoipCallListener.onCallIncoming 给出）
     */
    public static void answer(Context context, String sessionDescription, SobotResultBlock block) {
        // A non-empty offer means a VoIP call that is answered on the device; a null or empty one
        // falls through to asking the server to answer.
        if (!TextUtils.isEmpty(sessionDescription)) {
            SobotSipUtils.accept(true, context, sessionDescription);
            // Success is reported as soon as the offer is handed to SobotSipUtils.accept, without
            // waiting for the call to connect. Nothing goes over STOMP on this path, so a broken
            // socket does not make it fail.
            result(block, SobotResultCode.CODE_SUCCEEDED, "接听", null);
        } else {
            sendRequest(context, "RequestAnswerCall", null, block);
        }
    }

    /**
     * 挂机
     */
    public static void hangup(Context context, SobotResultBlock block) {
        sendRequest(context, "RequestHangup", null, block);
    }

    /**
     * 拒接来电（通话中即挂断）
     */
    public static void rejectCall(Context context, SobotResultBlock block) {
        // Sends the same RequestHangup as hangup, so rejecting a ringing call and ending an active
        // one are the same request.
        sendRequest(context, "RequestHangup", null, block);
    }

    /**
     * 保持
     */
    public static void holdCall(Context context, SobotResultBlock block) {
        sendRequest(context, "RequestHoldCall", null, block);
    }

    /**
     * 取消保持
     */
    public static void retrieveCall(Context context, SobotResultBlock block) {
        sendRequest(context, "RequestRetrieveCall", null, block);
    }

    /**
     * 静音
     */
    public static void muteCall(Context context, SobotResultBlock block) {
        sendRequest(context, "RequestMute", null, block);
    }

    /**
     * 取消静音
     */
    public static void unMuteCall(Context context, SobotResultBlock block) {
        sendRequest(context, "RequestUnmute", null, block);
    }

    /**
     * 发送按键
     *
     * @param dtmfDigits 按键（0-9 * #）
     */
    public static void sendDtmf(Context context, String dtmfDigits, SobotResultBlock block) {
        JSONObject params = new JSONObject();
        try {
            // The digits are put in unchecked; a string of several keys is sent as a single field.
            params.put("dtmfDigits", dtmfDigits);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, "RequestSendDtmf", params, block);
    }

    /**
     * 发送满意度：客户转入满意度评价，座席侧通话结束
     *
     * @param autoSatisfy 1 自动发送
     */
    public static void sendSatisfacion(Context context, int autoSatisfy, SobotResultBlock block) {
        JSONObject params = new JSONObject();
        try {
            params.put("autoSatisfy", autoSatisfy);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, "RequestSendSatisfaction", params, block);
    }

    /**
     * 设置播放类型：打开或关闭扬声器（本机音频）
     */
    public static void changedPlayCategory(Context context, boolean isSpeakerphoneOn, SobotResultBlock block) {
        // A null context gives a null manager, and both that case and a null system service end in
        // CODE_FAILED without touching audio.
        AudioManager audioManager = context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            result(block, SobotResultCode.CODE_FAILED, "设置播放类型失败", null);
            return;
        }
        // The change is local to the device and nothing is sent to the server; the callback's obj
        // is the new speaker state as a Boolean.
        audioManager.setSpeakerphoneOn(isSpeakerphoneOn);
        result(block, SobotResultCode.CODE_SUCCEEDED, isSpeakerphoneOn ? "扬声器已打开" : "扬声器已关闭", isSpeakerphoneOn);
    }

    // ******************************** 话后处理 ********************************

    /**
     * 延长话后处理时长
     *
     * @param delayTime 延长的秒数
     */
    public static void delayCallAfterWork(Context context, int delayTime, SobotResultBlock block) {
        JSONObject params = new JSONObject();
        try {
            params.put("delayTime", delayTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, "RequestDelayCallAfterWork", params, block);
    }

    /**
     * 结束话后处理并置闲
     */
    public static void finishCallAfterWork(Context context, SobotResultBlock block) {
        // A delay of 0 seconds is what ends after-call work here, so the callback reports
        // RequestDelayCallAfterWork as the messageID.
        delayCallAfterWork(context, 0, block);
    }

    /**
     * 结束话后处理并置忙
     */
    public static void finishCallAfterWorkAndBusy(Context context, SobotResultBlock block) {
        // Reuses agentNotReady with the fixed reason code "2", so the callback's obj is
        // "RequestAgentNotReady".
        agentNotReady(context, "2", block);
    }

    // ******************************** 查询 ********************************

    /**
     * 查询座席可签入的技能组，成功时 obj 为 List&lt;QueueAgentCheckin&gt;（checkin 0 固定签入，1 可选）
     */
    public static void queryAvailableQueues(Context context, final SobotResultBlock block) {
        // The login check comes before any HTTP work; without service info no request is made.
        SobotServiceInfoModel serviceInfo = SobotLoginTools.getInstance().getServiceInfo();
        if (serviceInfo == null) {
            result(block, SobotResultCode.CODE_FAILED, "请先登录", null);
            return;
        }
        // A new service instance is built for each call. The context is also the request's cancel
        // tag, and the agent's serviceId is sent as agentID.
        SobotCallServiceFactory.createZhiChiApi(context).queryAvailableQueues(context, serviceInfo.getServiceId(), new SobotResultCallBack<List<QueueAgentCheckin>>() {
            @Override
            public void onSuccess(List<QueueAgentCheckin> queues) {
                result(block, SobotResultCode.CODE_SUCCEEDED, "查询成功", queues);
            }

            @Override
            public void onFailure(Exception e, String des) {
                // On failure obj is always null and msg is the service layer's message.
                result(block, SobotResultCode.CODE_FAILED, des, null);
            }
        });
    }

    /**
     * 获取座席的分机列表（bindStatus 为 1 的是座席绑定的分机，带注册用的密码和域名）
     */
    public static void queryUnusedExts(Context context, SobotResultCallBack<List<SobotExtensionEntity>> callBack) {
        SobotServiceInfoModel serviceInfo = SobotLoginTools.getInstance().getServiceInfo();
        if (serviceInfo == null) {
            if (callBack != null) {
                // When not logged in, the failure is reported synchronously and no request is
                // made.
                callBack.onFailure(new IllegalStateException("请先登录"), "请先登录");
            }
            return;
        }
        // Passes the context as tag, the serviceId as agentID and "1" as agentType. The caller's
        // own callback gets the result directly, not through a SobotResultBlock.
        SobotCallServiceFactory.createZhiChiApi(context).getExtensionList(context, serviceInfo.getServiceId(), "1", callBack);
    }

    // ******************************** 内部 ********************************

    /**
     * 以首次提交中各发送方的格式发送请求：messageID、referenceID、companyId、agentID、agentType、
     * 请求自己的字段、creationTime（referenceID 与 creationTime 为同一毫秒数）。
     */
    private static void sendRequest(Context context, final String messageID, JSONObject params, final SobotResultBlock block) {
        // Login is checked first, then the connection. Both failures are reported at once on the
        // caller's thread, while the outcome of an actual send arrives later on the main thread.
        SobotServiceInfoModel serviceInfo = SobotLoginTools.getInstance().getServiceInfo();
        if (serviceInfo == null) {
            result(block, SobotResultCode.CODE_FAILED, "请先登录", null);
            return;
        }
        SobotStompClient stompClient = SobotStompClient.getInstance(context);
        // When the socket is down the request is not queued; the caller must retry.
        if (!stompClient.isConnected()) {
            result(block, SobotResultCode.CODE_FAILED, "连接已断开，请稍后再试", null);
            return;
        }
        // A single timestamp feeds both referenceID and creationTime, so the two fields always
        // carry the same millisecond value.
        long creationTime = System.currentTimeMillis();
        JSONObject request = new JSONObject();
        try {
            request.put("messageID", messageID);
            request.put("referenceID", creationTime);
            request.put("companyId", serviceInfo.getCompanyId());
            request.put("agentID", serviceInfo.getServiceId());
            request.put("agentType", "1");
            // Extra fields are copied after the common ones, so a params key with the same name as
            // a common field would overwrite it. creationTime is written last, after all of them.
            if (params != null) {
                for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    request.put(key, params.get(key));
                }
            }
            request.put("creationTime", creationTime);
        } catch (JSONException e) {
            e.printStackTrace();
            result(block, SobotResultCode.CODE_FAILED, "请求参数错误", null);
            return;
        }
        // The send completes without a value, so success is the Action and failure is the
        // Consumer. observeOn makes both run on the main thread.
        stompClient.send(REQUEST_DESTINATION, request.toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() {
                        // obj is the messageID string, for example "RequestHoldCall", so one block
                        // can tell which request was sent.
                        result(block, SobotResultCode.CODE_SUCCEEDED, "请求已发送", messageID);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // The error is logged together with the messageID, but the caller only
                        // sees a fixed message.
                        SobotLogUtils.e(messageID + " 发送失败：" + throwable);
                        result(block, SobotResultCode.CODE_FAILED, "请求发送失败", null);
                    }
                });
    }

    /**
     * Every public method reports through here, so callers may pass a null block and get no
     * callback.
     */
    private static void result(SobotResultBlock block, SobotResultCode code, String msg, Object obj) {
        if (block != null) {
            block.resultBolok(code, msg, obj);
        }
    }
}
