/*
 * Value object carrying the reason send() failed; the manager creates it with one of these codes
 * and passes it to onSendDataError.
 */
package com.sobot.callbase.websocket.response;

/**
 * 发送失败的说明
 */
public class ErrorResponse {

    /**
     * 连接未建立
     */
    public static final int ERROR_NO_CONNECT = 1;
    /**
     * 发送时出错
     */
    public static final int ERROR_SEND_FAILED = 2;

    private final int errorCode;

    public ErrorResponse(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
