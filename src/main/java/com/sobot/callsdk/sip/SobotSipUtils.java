/*
 * Sends every SIP phone operation to one of two backends, chosen on each call by the isV6 flag, so
 * one session must pass the same flag to every method. Nothing is stored here: the flag is the
 * only thing that links startService, setAccount, login, accept, hangUp, logoutUser and
 * stopService to the same backend. isOpenLog is the one method that ignores the flag and
 * configures both backends at once.
 */
package com.sobot.callsdk.sip;

import android.content.Context;

import com.sobot.callsdk.janus.SobotJanusSipPhoneUtils;
import com.sobot.callsdk.sip.callback.SobotPhoneCallback;
import com.sobot.callsdk.sip.callback.SobotRegistrationCallback;
import com.sobot.callsdk.v1.sipphonelibrary.SobotPhoneUtils;

/**
 * SIP 电话入口：isV6 为 true（callV6Flag == 1）走 Janus WebRTC（SobotJanusSipPhoneUtils），
 * 否则走 linphone（SobotPhoneUtils）。
 */
public class SobotSipUtils {
    // v1 注册使用的传输协议 1:UDP
    private static final int V1_TRANSPORT_TYPE = 1;

    public static void startService(boolean isV6, Context context) {
        if (isV6) {
            SobotJanusSipPhoneUtils.startService(context);
        } else {
            SobotPhoneUtils.startService(context);
        }
    }

    public static void stopService(boolean isV6, Context context) {
        if (isV6) {
            SobotJanusSipPhoneUtils.stopService(context);
        } else {
            SobotPhoneUtils.stopService(context);
        }
    }

    /**
     * Checks only the backend that isV6 selects, so a false result does not mean the other backend
     * is stopped.
     */
    public static boolean isServiceRun(boolean isV6) {
        if (isV6) {
            return SobotJanusSipPhoneUtils.isServiceRun();
        } else {
            return SobotPhoneUtils.isServiceRun();
        }
    }

    /**
     * 设置注册和通话回调。v6 的 SobotJanusService 直接回调 SobotRegistrationListener 和
     * SobotPhoneStatusListener，不需要设置。
     */
    public static void addPhoneCallStatesback(boolean isV6, SobotRegistrationCallback registrationCallback, SobotPhoneCallback phoneCallback) {
        // Only the non-v6 backend gets these callbacks. With isV6 true the call does nothing, so
        // passing callbacks there has no effect.
        if (!isV6) {
            SobotPhoneUtils.addPhoneCallStatesback(registrationCallback, phoneCallback);
        }
    }

    public static void setAccount(boolean isV6, String userName, String password, String serverIP) {
        if (isV6) {
            SobotJanusSipPhoneUtils.setAccount(userName, password, serverIP);
        } else {
            // Only the non-v6 backend takes a transport type, and here it is always
            // V1_TRANSPORT_TYPE, so this class cannot register a v1 account over any other
            // transport.
            SobotPhoneUtils.setAccount(userName, password, serverIP, V1_TRANSPORT_TYPE);
        }
    }

    /**
     * The v6 login needs a Context, but the v1 login takes none, so context is ignored when isV6
     * is false.
     */
    public static void login(boolean isV6, Context context) {
        if (isV6) {
            SobotJanusSipPhoneUtils.login(context);
        } else {
            SobotPhoneUtils.login();
        }
    }

    public static void logoutUser(boolean isV6) {
        if (isV6) {
            SobotJanusSipPhoneUtils.logoutUser();
        } else {
            SobotPhoneUtils.logoutUser();
        }
    }

    /**
     * 接听。jsep 是 v6 来电的 SDP offer，v1 不用。
     */
    public static void accept(boolean isV6, Context context, String jsep) {
        // jsep is passed only to the v6 backend. With isV6 false it is not read, so the caller may
        // pass null.
        if (isV6) {
            SobotJanusSipPhoneUtils.accept(context, jsep);
        } else {
            SobotPhoneUtils.accept(context);
        }
    }

    public static void hangUp(boolean isV6) {
        if (isV6) {
            SobotJanusSipPhoneUtils.hangUp();
        } else {
            SobotPhoneUtils.hangUp();
        }
    }

    /**
     * Takes no isV6 flag because logging is set on both backends, whichever one is in use.
     */
    public static void isOpenLog(boolean isOpenLog) {
        SobotPhoneUtils.isOpenLog(isOpenLog);
        SobotJanusSipPhoneUtils.isOpenLog(isOpenLog);
    }
}
