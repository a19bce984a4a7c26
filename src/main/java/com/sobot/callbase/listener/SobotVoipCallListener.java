package com.sobot.callbase.listener;

/**
 * Receives the voice call lifecycle as three callbacks: incoming, connected and disconnected.
 */
public interface SobotVoipCallListener {

    /**
     * 语音电话回调——来电
     *
     * @param accept  电话号码
     * @param isVideo true:接通视频通话  false:语音通话
     */
    void onCallIncoming(String accept, boolean isVideo);

    /**
     * 语音电话回调-通话
     */
    void onCallConnected();

    /**
     * 语音电话回调-挂断
     */
    void onCallDisconnected();

}
