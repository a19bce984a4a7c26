/*
 * Static log helpers that write under one fixed tag. showI is a public static switch read on every
 * i call, so turning it on or off takes effect at once for all callers.
 */
package com.sobot.callsdk.v1.sipphonelibrary;

import android.util.Log;

/**
 * SIP 电话模块的日志。i 级日志只在 showI 打开时输出（SobotPhoneUtils.isOpenLog），e 级总是输出。
 */
public class SobotLogUtil {
    private static final String TAG = "SobotPhone";

    public static boolean showI = false;

    public static void i(String msg) {
        if (showI) {
            // String.valueOf turns a null message into the text null before logging.
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
