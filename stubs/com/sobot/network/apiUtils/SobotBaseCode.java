// Stand-in for the maker's com.sobot.network.apiUtils.SobotBaseCode: the {code, msg, data} answer envelope.
package com.sobot.network.apiUtils;

public class SobotBaseCode<T> {
    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
