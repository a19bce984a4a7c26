/*
 * Payload-free response envelope for calls whose only outcome is a result code and a message.
 */
package com.sobot.callbase.api;

import java.io.Serializable;

/**
 * 只关心结果的呼叫接口返回：retCode 为 "000000" 表示成功，retMsg 为提示信息。
 */
public class SobotCallBaseResult implements Serializable {

    private String retCode;
    private String retMsg;

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }
}
