package com.sobot.callbase.listener;

/**
 * 接入方设置的全局回调
 */
public class SobotCallOption {

    /**
     * 网络电话注册状态回调
     */
    public static SobotVoipRegisterListener voipRegisterListener;

    /**
     * 网络电话通话状态回调
     */
    public static SobotVoipCallListener voipCallListener;
}
