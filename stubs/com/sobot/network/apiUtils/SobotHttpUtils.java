// Stand-in for the maker's com.sobot.network.apiUtils.SobotHttpUtils: static form POST / GET with given headers,
// answering through HttpBaseUtils.StringCallBack on the main thread. Sent with SobotOkHttpUtils (OkHttp 3).
package com.sobot.network.apiUtils;

import com.sobot.network.http.HttpBaseUtils;
import com.sobot.network.http.SobotOkHttpUtils;
import com.sobot.network.http.callback.StringCallback;
import com.sobot.network.http.log.SobotNetLogUtils;

import java.util.Map;

import okhttp3.Call;

public class SobotHttpUtils {

    /**
     * 表单 POST，timeOut 毫秒用于连接、读、写
     */
    public static void doPost(Object cancelTag, String url, long timeOut, Map<String, Object> params, Map<String, String> headers, HttpBaseUtils.StringCallBack callBack) {
        SobotOkHttpUtils.post().tag(cancelTag).url(url).params(params).headers(headers).build()
                .connTimeOut(timeOut).readTimeOut(timeOut).writeTimeOut(timeOut)
                .execute(wrap(url, callBack));
    }

    /**
     * 表单 POST，默认超时
     */
    public static void doPost(Object cancelTag, String url, Map<String, Object> params, Map<String, String> headers, HttpBaseUtils.StringCallBack callBack) {
        SobotOkHttpUtils.post().tag(cancelTag).url(url).params(params).headers(headers).build()
                .execute(wrap(url, callBack));
    }

    /**
     * GET，params 作为查询参数，默认超时
     */
    public static void doGet(Object cancelTag, String url, Map<String, Object> params, Map<String, String> headers, HttpBaseUtils.StringCallBack callBack) {
        SobotOkHttpUtils.get().tag(cancelTag).url(url).params(params).headers(headers).build()
                .execute(wrap(url, callBack));
    }

    private static StringCallback wrap(final String url, final HttpBaseUtils.StringCallBack callBack) {
        SobotNetLogUtils.i("请求URL: --> " + url);
        return new StringCallback() {
            @Override
            public void onResponse(String response) {
                SobotNetLogUtils.i(url + "----请求返回结果: --> " + response);
                if (callBack != null) {
                    callBack.onResponse(response);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                SobotNetLogUtils.i(url + "----请求失败: --> " + e);
                if (callBack != null) {
                    callBack.onError(e, e.getMessage() != null ? e.getMessage() : e.toString(), -1);
                }
            }
        };
    }
}
