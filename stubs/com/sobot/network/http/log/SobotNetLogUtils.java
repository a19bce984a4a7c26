// Stand-in for the maker's com.sobot.network.http.log.SobotNetLogUtils (network log), written from its callers.
package com.sobot.network.http.log;

import android.util.Log;

public class SobotNetLogUtils {
    private static final String TAG = "sobot_net";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
