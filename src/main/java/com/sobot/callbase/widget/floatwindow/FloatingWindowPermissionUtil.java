/*
 * Reports whether the app may draw over other apps, using Settings.canDrawOverlays from Android
 * 6.0 and assuming it is granted on older versions.
 */
package com.sobot.callbase.widget.floatwindow;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * 悬浮窗（在其他应用上层显示）权限
 */
public class FloatingWindowPermissionUtil {

    /**
     * 是否已有悬浮窗权限；Android 6.0 以下安装即有
     */
    public static boolean hasSuspendedWindowPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }
}
