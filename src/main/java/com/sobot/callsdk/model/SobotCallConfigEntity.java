/*
 * Carries five service addresses as plain strings, each with a matching getter and setter. Nothing
 * here checks or normalises a value: a setter stores exactly what it is given. An address whose
 * setter never ran stays null, so readers must handle null.
 */
package com.sobot.callsdk.model;

import java.io.Serializable;

/**
 * 接入方的服务地址配置，由 ZCSobotCallApi.setHost 写入 SobotCallBaseUrl。
 */
public class SobotCallConfigEntity implements Serializable {

    private String openApiHost;//openApi 域名
    private String callApiHost;//呼叫接口域名
    private String stompSocketUri;//STOMP 长连接地址
    private String sipProxy;//SIP 代理
    private String janusSocketUri;//Janus 长连接地址

    public String getOpenApiHost() {
        return openApiHost;
    }

    public void setOpenApiHost(String openApiHost) {
        this.openApiHost = openApiHost;
    }

    public String getCallApiHost() {
        return callApiHost;
    }

    public void setCallApiHost(String callApiHost) {
        this.callApiHost = callApiHost;
    }

    public String getStompSocketUri() {
        return stompSocketUri;
    }

    public void setStompSocketUri(String stompSocketUri) {
        this.stompSocketUri = stompSocketUri;
    }

    public String getSipProxy() {
        return sipProxy;
    }

    public void setSipProxy(String sipProxy) {
        this.sipProxy = sipProxy;
    }

    public String getJanusSocketUri() {
        return janusSocketUri;
    }

    public void setJanusSocketUri(String janusSocketUri) {
        this.janusSocketUri = janusSocketUri;
    }
}
