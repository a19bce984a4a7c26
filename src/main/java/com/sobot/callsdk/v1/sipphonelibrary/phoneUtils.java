/*
 * Two stateless helpers: one copies the core's current calls into a new list, the other classifies
 * the active network by its type and mobile subtype.
 */
package com.sobot.callsdk.v1.sipphonelibrary;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SobotPhoneUtils 接听时用到的工具方法
 */
public class phoneUtils {

    /**
     * 核心当前的全部通话
     */
    public static List<LinphoneCall> getLinphoneCalls(LinphoneCore lc) {
        // A null core gives an empty list, never null, so callers can loop without a check.
        if (lc == null) {
            return new ArrayList<>();
        }
        // Copied into a new ArrayList because Arrays.asList is fixed-size; changing the returned
        // list does not touch the core's array.
        return new ArrayList<>(Arrays.asList(lc.getCalls()));
    }

    /**
     * 当前网络是否为高带宽：已连接，且不是 2G 移动网络
     */
    public static boolean isHighBandwidthConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        // Any connected non-mobile network, such as Wi-Fi, counts as high bandwidth.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        // Only these 2G subtypes count as low; any other mobile subtype, including an unknown one,
        // returns true.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            default:
                return true;
        }
    }
}
