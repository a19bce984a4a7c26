/*
 * Holds the process-wide store key and debug-log flag in static fields. init must run before the
 * login managers are used, because it supplies both the Context and the key that the store builds
 * its entries from.
 */
package com.sobot.common.utils;

import android.content.Context;

/**
 * 公共层的初始化。登录信息按 key（接入的域名）分开保存，换了域名就读不到另一组域名下的登录。
 */
public class SobotCommonApi {

    private static String key = "";
    /**
     * False until setShowLogDebug(true) is called.
     */
    private static boolean showLogDebug;

    /**
     * @param context 建议传 Application
     * @param key     区分登录信息的 key
     */
    public static void init(Context context, String key) {
        SobotGlobalContext.getInstance(context);
        // A null key becomes "", so stored entries are then named "#" plus the record name.
        SobotCommonApi.key = key == null ? "" : key;
    }

    public static String getKey() {
        return key;
    }

    public static void setShowLogDebug(boolean isShowDebug) {
        showLogDebug = isShowDebug;
    }

    public static boolean isShowLogDebug() {
        return showLogDebug;
    }
}
