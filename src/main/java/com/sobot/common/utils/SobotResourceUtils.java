/*
 * Finds a string resource id by its name, searching the given Context's own package.
 */
package com.sobot.common.utils;

import android.content.Context;

/**
 * 按名称查资源
 */
public class SobotResourceUtils {

    /**
     * 字符串资源的 id，没有该名称时返回 0
     */
    public static int getResStrId(Context context, String name) {
        // Looks only in the context's package, so the named string must be merged into that app's
        // resources.
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
