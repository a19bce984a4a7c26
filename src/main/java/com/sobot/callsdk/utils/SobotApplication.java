/*
 * Creates one shared instance on the first getmInstance call. put and get both lock that instance,
 * so a value written on one thread can be read on another. A key that was never put reads as null.
 */
package com.sobot.callsdk.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 进程内的全局数据（不落盘），例如 SDK 是否已初始化 "sobot_call_key_init"。
 */
public class SobotApplication {

    private static SobotApplication mInstance;

    private final Map<String, Object> map = new HashMap<>();

    private SobotApplication() {
    }

    public static synchronized SobotApplication getmInstance() {
        if (mInstance == null) {
            mInstance = new SobotApplication();
        }
        return mInstance;
    }

    public synchronized void put(String key, Object value) {
        map.put(key, value);
    }

    public synchronized Object get(String key) {
        return map.get(key);
    }
}
