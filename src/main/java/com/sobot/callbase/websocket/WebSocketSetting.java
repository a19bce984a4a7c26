/*
 * Plain holder of connection options. The manager reads it each time it builds a client, so
 * changes take effect at the next start or reconnect.
 */
package com.sobot.callbase.websocket;

import java.util.Map;

/**
 * 一个 WebSocket 连接的配置
 */
public class WebSocketSetting {

    /**
     * Parsed with java.net.URI when a client is built; a null or malformed value ends in
     * onConnectFailed.
     */
    private String connectUrl;
    /**
     * 建立连接的超时，毫秒
     */
    private int connectTimeout = 0;
    /**
     * 连接丢失检测（ping/pong）的间隔，秒；0 为不检测
     */
    private int connectionLostTimeout = 60;
    /**
     * Null means no extra headers. A Sec-WebSocket-Protocol entry is also split on commas into the
     * requested subprotocols.
     */
    private Map<String, String> httpHeaders;
    /**
     * 网络变化后是否重连
     */
    private boolean reconnectWithNetworkChanged;

    public String getConnectUrl() {
        return connectUrl;
    }

    public void setConnectUrl(String connectUrl) {
        this.connectUrl = connectUrl;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getConnectionLostTimeout() {
        return connectionLostTimeout;
    }

    public void setConnectionLostTimeout(int connectionLostTimeout) {
        this.connectionLostTimeout = connectionLostTimeout;
    }

    public Map<String, String> getHttpHeaders() {
        return httpHeaders;
    }

    public void setHttpHeaders(Map<String, String> httpHeaders) {
        this.httpHeaders = httpHeaders;
    }

    public boolean reconnectWithNetworkChanged() {
        return reconnectWithNetworkChanged;
    }

    public void setReconnectWithNetworkChanged(boolean reconnectWithNetworkChanged) {
        this.reconnectWithNetworkChanged = reconnectWithNetworkChanged;
    }
}
