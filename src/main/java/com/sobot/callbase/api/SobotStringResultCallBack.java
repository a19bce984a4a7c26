/*
 * Two-outcome callback for a parsed response: the value, or an exception with a readable
 * description.
 */
package com.sobot.callbase.api;

/**
 * 接口返回的字符串解析为 T 后的回调。
 */
public interface SobotStringResultCallBack<T> {

    void onSuccess(T result);

    void onFailure(Exception e, String des);
}
