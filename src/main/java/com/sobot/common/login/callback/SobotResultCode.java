package com.sobot.common.login.callback;

/**
 * 结果码
 */
public enum SobotResultCode {
    // 成功
    CODE_SUCCEEDED,
    // 失败
    CODE_FAILED
}
