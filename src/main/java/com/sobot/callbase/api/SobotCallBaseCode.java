/*
 * Generic response envelope whose fields have no setters or constructor, so values come from
 * deserializing the reply; T is the payload type the caller picks.
 */
package com.sobot.callbase.api;

import java.io.Serializable;

/**
 * 呼叫接口的返回外层：retCode 为 "000000" 表示成功，retMsg 为提示信息，data 为业务数据。
 */
public class SobotCallBaseCode<T> implements Serializable {

    private String retCode;
    private String retMsg;
    private T data;

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public T getData() {
        return data;
    }
}
