package com.sobot.common.login.callback;

/**
 * 结果回调
 */
public interface SobotResultBlock {

    /**
     * @param code 结果码
     * @param msg  提示信息
     * @param obj  结果数据
     */
    void resultBolok(SobotResultCode code, String msg, Object obj);
}
