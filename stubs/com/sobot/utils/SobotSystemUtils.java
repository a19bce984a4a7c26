// Stand-in for the maker's com.sobot.utils.SobotSystemUtils (app/system info), written from its callers.
package com.sobot.utils;

import android.content.Context;

public class SobotSystemUtils {

    /**
     * 应用清单里的 targetSdkVersion
     */
    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }
}
