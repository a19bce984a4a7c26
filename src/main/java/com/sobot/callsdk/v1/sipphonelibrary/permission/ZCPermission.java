/*
 * Reports whether the running process holds every permission in a list, checking against its own
 * pid and uid.
 */
package com.sobot.callsdk.v1.sipphonelibrary.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * 权限检查
 */
public class ZCPermission {

    /**
     * @return 全部权限都已授予时为 true
     */
    public static boolean checkPermissions(Context context, String[] permissions) {
        // A null context or array gives false. An empty array gives true because no permission
        // fails. The loop stops at the first permission that is not granted.
        if (context == null || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
