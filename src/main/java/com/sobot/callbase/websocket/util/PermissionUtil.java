/*
 * Checks a permission on the given context; a null context or permission name returns false
 * instead of throwing.
 */
package com.sobot.callbase.websocket.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 权限检查
 */
public class PermissionUtil {

    /**
     * 本应用是否已获得该权限
     */
    public static boolean checkPermission(Context context, String permission) {
        if (context == null || permission == null) {
            return false;
        }
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
