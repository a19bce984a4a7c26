/*
 * Receives connection, message, ping/pong and send-failure events from the manager; every call is
 * posted to the main thread.
 */
package com.sobot.callbase.websocket;

import com.sobot.callbase.websocket.response.ErrorResponse;

import java.nio.ByteBuffer;

import org.java_websocket.framing.Framedata;

/**
 * WebSocket 事件的监听，回调在主线程
 */
public interface SocketListener {

    void onConnected();

    /**
     * Gets either a URL parse failure or an error raised before the connection opened.
     */
    void onConnectFailed(Throwable e);

    void onDisconnect();

    /**
     * @param data 没有对消息做转换时为 null
     */
    <T> void onMessage(String message, T data);

    <T> void onMessage(ByteBuffer bytes, T data);

    void onPing(Framedata framedata);

    void onPong(Framedata framedata);

    void onSendDataError(ErrorResponse errorResponse);
}
