/*
 * Static registry of managers. init replaces the default manager, disconnecting the old one first,
 * and a shared concurrent map holds extra managers keyed by name.
 */
package com.sobot.callbase.websocket;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理 WebSocket 连接：一个默认连接（init 建立），以及按名字另外登记的连接
 */
public class WebSocketHandler {

    /**
     * Accessed only through synchronized static methods, so reads and replacements use the class
     * lock.
     */
    private static SobotWebSocketManager defaultWebSocket;

    /**
     * 默认连接以外、按名字登记的连接
     */
    private static final Map<String, SobotWebSocketManager> webSocketMap = new ConcurrentHashMap<>();

    /**
     * 用给定配置建立新的默认连接对象（还未连接，调用 start() 连接）；原有的默认连接先断开
     */
    public static synchronized SobotWebSocketManager init(WebSocketSetting setting) {
        if (defaultWebSocket != null) {
            defaultWebSocket.disConnect();
        }
        defaultWebSocket = new SobotWebSocketManager(setting);
        return defaultWebSocket;
    }

    public static synchronized SobotWebSocketManager getDefault() {
        return defaultWebSocket;
    }

    /**
     * Unlike init, this does not disconnect the manager it replaces.
     */
    public static synchronized void setDefaultWebSocket(SobotWebSocketManager webSocket) {
        defaultWebSocket = webSocket;
    }

    public static Map<String, SobotWebSocketManager> getAllWebSocket() {
        // The live map is returned, so callers put and remove entries directly; nothing here
        // starts or stops those managers.
        return webSocketMap;
    }
}
