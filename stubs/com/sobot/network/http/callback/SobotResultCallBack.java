// Stand-in for the maker's com.sobot.network.http.callback.SobotResultCallBack: the result callback of the SDK's API calls.
package com.sobot.network.http.callback;

public interface SobotResultCallBack<T> {
    void onSuccess(T result);

    /**
     * @param des 失败说明（服务端返回的提示或网络错误文字）
     */
    void onFailure(Exception e, String des);
}
