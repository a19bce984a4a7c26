/*
 * Callback pair for connectivity changes; onNetConnected receives the detected type, which may be
 * NETWORK_UNKNOWN.
 */
package com.sobot.callbase.websocket.netchange;

/**
 * 网络连接变化的观察者
 */
public interface NetStateChangeObserver {

    void onNetDisconnected();

    void onNetConnected(NetworkType networkType);
}
