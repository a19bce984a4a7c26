/*
 * Blocks rapid clicks using one process-wide timestamp shared by every caller.
 */
package com.sobot.callbase.utils;

import android.os.SystemClock;

/**
 * 防止快速重复点击
 */
public class CallFastClickUtils {

    private static long lastClickTime;

    /**
     * 距上次可点击的时间不少于 intervalMs 毫秒时返回 true，并记下这次点击
     */
    public static synchronized boolean isCanClick(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        // Example: with intervalMs 500, a click at 1000 passes, one at 1300 is refused and keeps
        // 1000 as the last time, and one at 1600 passes.
        if (lastClickTime != 0 && now - lastClickTime < intervalMs) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
