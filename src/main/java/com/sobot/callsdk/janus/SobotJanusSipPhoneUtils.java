/*
 * Static helpers that drive a Janus-based SIP phone. setAccount keeps the username, password and
 * server address in static fields, and login later reads them to register with the shared
 * SobotJanusClient. startService and accept start SobotJanusService, as a foreground service on
 * Android O and later, while hangUp and logoutUser go straight to the client. setAccount has to
 * run before login, because registration is skipped while any of the three values is empty.
 */
package com.sobot.callsdk.janus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.sobot.callbase.api.SobotCallBaseUrl;
import com.sobot.callbase.janus.SobotJanusClient;
import com.sobot.callsdk.service.SobotJanusService;
import com.sobot.utils.SobotLogUtils;

public class SobotJanusSipPhoneUtils {
    private static String TAG = SobotJanusSipPhoneUtils.class.getSimpleName();
    /**
     * These values are shared by every caller and read only when registering, so a later
     * setAccount takes effect only on the next login.
     */
    private static String mUsername = null, mPassword = null, mServerIp = null;

    public static void startService(Context context) {
        // The service is started only when it is not already running, so repeated calls do not
        // deliver a second start intent.
        if (!SobotJanusService.isServiceRunning()) {
            Intent intent = new Intent(context, SobotJanusService.class);
            // From Android O a background app has to use startForegroundService, and the started
            // service must then put itself in the foreground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);

            }
        }
    }

    // 服务是否正在运行
    public static boolean isServiceRun() {
        if (SobotJanusService.isServiceRunning()) {
            return true;
        } else {
            return false;
        }
    }

    public static void stopService(Context context) {
        Intent intent = new Intent(context, SobotJanusService.class);
        context.stopService(intent);
    }


    // 注册SIP需要的username / password / serverIp
    public static void setAccount(String username, String pwd, String ip) {
        mUsername = username;
        mPassword = pwd;
        mServerIp = ip;
    }

    // 注册SIP账号
    public static void login(Context context) {
        // A null context silently skips registration; otherwise the context is not used.
        if (context != null) {
            registerUser();
        }
    }

    private static void registerUser() {
        if (TextUtils.isEmpty(mUsername)) {
            SobotLogUtils.i("账号名 mUsername  不能为空  ");
            return;
        }
        if (TextUtils.isEmpty(mPassword)) {
            SobotLogUtils.i("密码 mPassword 不能为空  ");
            return;
        }
        if (TextUtils.isEmpty(mServerIp)) {
            SobotLogUtils.i("注册地址 mServerIp 不能为空 ");
            return;
        }
        SobotLogUtils.i("registerUser mUsername = " + mUsername);
        SobotLogUtils.i("registerUser mServerIp = " + mServerIp);
        // The account is registered through the configured SIP proxy; for example, username 1001
        // and server value S give the URI sip:1001@S.
        SobotJanusClient.getInstance().register(SobotCallBaseUrl.getSipProxy(), "sip:" + mUsername + "@" + mServerIp, mPassword);
    }


    public static void logoutUser() {
        SobotJanusClient.getInstance().unRegister(null, false);
    }

    //设置是否是静音状态
    public static void toggleMicro(boolean isMicMuted) {

    }

    public static void isOpenLog(boolean isOpenLog) {

    }

    public static void callRingin(Activity context) {

    }

    //接听
    public static void accept(Context context, String jsep) {
        // Unlike startService, this does not check whether the service is running; the intent
        // always reaches it, carrying the action "accept" and the jsep extra.
        Intent intent = new Intent(context, SobotJanusService.class);
        intent.setAction("accept");
        intent.putExtra("jsep", jsep);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);

        }
    }

    //挂机
    public static void hangUp() {
        SobotJanusClient.getInstance().hangUp();
    }

    /**
     * SobotRegistrationListener reads this as the bindExt value of the v6 agent login request.
     */
    public static String getmUsername() {
        return mUsername;
    }
}
