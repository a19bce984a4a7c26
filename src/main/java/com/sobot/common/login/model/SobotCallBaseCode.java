/*
 * Holds the common response envelope. item is typed Object, so callers cast or convert it into the
 * data they expect.
 */
package com.sobot.common.login.model;

import java.io.Serializable;

/**
 * 登录相关接口的返回外层：retCode 为 "000000" 表示成功，item 为业务数据（如登录返回的 token）
 */
public class SobotCallBaseCode implements Serializable {

    private String retCode;
    private String retMsg;
    private Object item;

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public Object getItem() {
        return item;
    }
}
