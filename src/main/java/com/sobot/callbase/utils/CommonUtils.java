/*
 * Static helpers for the call module: time zone name, dp-to-pixel conversion, a network check, and
 * package name and icon lookup.
 */
package com.sobot.callbase.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 呼叫模块的通用工具
 */
public class CommonUtils {

    /**
     * 需要调整时区时的时区名称。本程序没有为账号单独配置时区，返回 "" 表示按设备时区显示。
     */
    public static String getTimeZone() {
        return "";
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5, which truncates to 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 当前是否有可用网络
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetWorkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Null when there is no active network, which makes the method return false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 应用图标的资源 id，找不到时返回 0
     */
    public static int getAppIcon(Context context, String packageName) {
        try {
            // An unknown package returns 0 instead of throwing, so callers must treat 0 as "no
            // icon".
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return info.icon;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
