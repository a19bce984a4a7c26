/*
 * Hands out a fresh SobotCallServiceImpl on every call; no instance is shared.
 */
package com.sobot.callsdk.api;

import android.content.Context;

/**
 * 创建呼叫接口的实现。
 */
public class SobotCallServiceFactory {

    private SobotCallServiceFactory() {
    }

    public static SobotCallService createZhiChiApi(Context context) {
        return new SobotCallServiceImpl(context);
    }
}
