// Stand-in for the maker's com.sobot.utils.SobotLogUtils (log helper), written from its callers.
package com.sobot.utils;

import android.util.Log;

public class SobotLogUtils {
    private static final String TAG = "sobot_log";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
