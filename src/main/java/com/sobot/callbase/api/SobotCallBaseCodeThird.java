/*
 * Response envelope with an untyped payload, so callers must check the runtime type of item before
 * they cast it.
 */
package com.sobot.callbase.api;

import java.io.Serializable;

/**
 * 呼叫接口的返回外层，业务数据在 item 中且类型不定（例如登录模式接口返回数字，Gson 解析为 Double）。
 */
public class SobotCallBaseCodeThird implements Serializable {

    private String retCode;
    private String retMsg;
    private Object item;

    public String getRetCode() {
        return retCode;
    }

    public Object getItem() {
        return item;
    }
}
