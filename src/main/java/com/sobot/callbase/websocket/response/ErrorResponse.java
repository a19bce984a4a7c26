package com.sobot.callbase.websocket.response;

/**
 * 发送失败的说明：原因和没能发出的数据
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
    private final Throwable cause;
    private final String requestText;

    public ErrorResponse(int errorCode, Throwable cause, String requestText) {
        this.errorCode = errorCode;
        this.cause = cause;
        this.requestText = requestText;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Throwable getCause() {
        return cause;
    }

    public String getRequestText() {
        return requestText;
    }
}
