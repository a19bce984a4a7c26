/*
 * Event passed on the connection lifecycle stream. It carries a type and, when built with the
 * two-argument constructor, an exception; nothing ties the exception to a particular type.
 */
package com.sobot.callbase.stomp.dto;

/**
 * WebSocket 连接的生命周期事件：打开、关闭、出错，以及服务端心跳超时
 */
public class LifecycleEvent {

    public enum Type {
        OPENED, CLOSED, ERROR, FAILED_SERVER_HEARTBEAT
    }

    private final Type mType;

    /**
     * Not final, but only the two-argument constructor writes it, so it stays null otherwise.
     */
    private Exception mException;

    public LifecycleEvent(Type type) {
        mType = type;
    }

    public LifecycleEvent(Type type, Exception exception) {
        mType = type;
        mException = exception;
    }

    public Type getType() {
        return mType;
    }

    /**
     * 只有 ERROR 事件带异常，其他事件为 null
     */
    public Exception getException() {
        return mException;
    }
}
