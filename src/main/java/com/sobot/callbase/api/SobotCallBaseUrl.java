/*
 * Process-wide holder for the call module's endpoints, kept in static fields so every class reads
 * the same values without passing them around. Each field starts as an empty string rather than
 * null, so a read before configuration returns empty text. The setters write directly, with no
 * check and no synchronization, so they need to run during setup, before any request or socket
 * connection reads the getters.
 */
package com.sobot.callbase.api;

/**
 * 呼叫模块的服务地址。默认全部为空，由 ZCSobotCallApi.setHost 按接入方的配置写入：
 * openApi 域名、呼叫接口域名、STOMP 长连接地址、SIP 代理和 Janus 长连接地址。
 */
public class SobotCallBaseUrl {

    // openApi 请求的域名（登录、获取 accessToken 等）
    private static String openApiHost = "";
    // 呼叫接口的域名
    private static String callApiHost = "";
    // STOMP 长连接地址
    private static String stompSocketUri = "";
    // SIP 代理，注册时原样传给 Janus
    private static String sipProxy = "";
    // Janus 长连接地址
    private static String janusSocketUri = "";

    public static String getOpenApiHost() {
        return openApiHost;
    }

    public static void setOpenApiHost(String openApiHost) {
        SobotCallBaseUrl.openApiHost = openApiHost;
    }

    public static String getCallApiHost() {
        return callApiHost;
    }

    public static void setCallApiHost(String callApiHost) {
        SobotCallBaseUrl.callApiHost = callApiHost;
    }

    public static String getStompSocketUri() {
        return stompSocketUri;
    }

    public static void setStompSocketUri(String stompSocketUri) {
        SobotCallBaseUrl.stompSocketUri = stompSocketUri;
    }

    public static String getSipProxy() {
        return sipProxy;
    }

    /**
     * Stored exactly as given, with no trimming or format check.
     */
    public static void setSipProxy(String sipProxy) {
        SobotCallBaseUrl.sipProxy = sipProxy;
    }

    public static String getJanusSocketUri() {
        return janusSocketUri;
    }

    public static void setJanusSocketUri(String janusSocketUri) {
        SobotCallBaseUrl.janusSocketUri = janusSocketUri;
    }
}
