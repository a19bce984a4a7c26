package com.sobot.callbase.listener;

/**
 * 网络电话（SIP）注册状态回调
 */
public interface SobotVoipRegisterListener {

    /**
     * 注册成功
     */
    void registrationOK();

    /**
     * 注册失败
     */
    void registrationFailed();

    /**
     * 注册已注销
     */
    void registrationCleared();
}
