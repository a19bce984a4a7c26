/*
 * Classification produced by the network receiver; only NETWORK_NO leads to onNetDisconnected.
 */
package com.sobot.callbase.websocket.netchange;

/**
 * 当前网络类型
 */
public enum NetworkType {
    NETWORK_WIFI,
    NETWORK_MOBILE,
    NETWORK_UNKNOWN,
    NETWORK_NO
}
