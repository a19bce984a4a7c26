// Stand-in for the maker's com.sobot.network.http.HttpBaseUtils: holds the text-answer callback of SobotHttpUtils.
package com.sobot.network.http;

public class HttpBaseUtils {

    /**
     * 回调在主线程
     */
    public interface StringCallBack {
        void onResponse(String response);

        /**
         * @param e         异常
         * @param errorMsg  错误说明
         * @param errorCode 错误码，网络请求失败为 -1
         */
        void onError(Exception e, String errorMsg, int errorCode);

        void inProgress(int progress);
    }
}
