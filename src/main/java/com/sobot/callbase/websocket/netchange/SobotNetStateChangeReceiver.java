/*
 * Fans connectivity broadcasts out to a static observer list. registerReceiver installs one shared
 * receiver instance, and each broadcast is classified once by getNetworkType. Every observer then
 * gets either onNetDisconnected or onNetConnected with that type. Observers and the receiver are
 * registered independently, so observers added before or after the receiver all get later events.
 */
package com.sobot.callbase.websocket.netchange;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sobot.callbase.websocket.util.PermissionUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 监听系统的网络变化广播，通知已登记的观察者
 */
public class SobotNetStateChangeReceiver extends BroadcastReceiver {

    /**
     * Copy-on-write so observers can be added or removed while a broadcast is being delivered.
     */
    private static final List<NetStateChangeObserver> observers = new CopyOnWriteArrayList<>();

    /**
     * Single shared instance; a second registerReceiver call, even with another context, does
     * nothing until unRegisterReceiver clears it.
     */
    private static SobotNetStateChangeReceiver receiver;

    public static synchronized void registerReceiver(Context context) {
        if (receiver == null) {
            receiver = new SobotNetStateChangeReceiver();
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static synchronized void unRegisterReceiver(Context context) {
        if (receiver != null) {
            try {
                // Unregister with a context that shares the one used for registering; otherwise
                // Android throws the exception caught below.
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
                // 已经注销
            }
            // Cleared even when unregistering failed, so registerReceiver can install a new
            // receiver.
            receiver = null;
        }
    }

    public static void registerObserver(NetStateChangeObserver observer) {
        // Duplicates are detected with equals, so one observer is never notified twice for a
        // broadcast.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public static void unRegisterObserver(NetStateChangeObserver observer) {
        if (observer != null) {
            observers.remove(observer);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        // Computed once per broadcast, so all observers see the same type.
        NetworkType networkType = getNetworkType(context);
        for (NetStateChangeObserver observer : observers) {
            if (networkType == NetworkType.NETWORK_NO) {
                observer.onNetDisconnected();
            } else {
                observer.onNetConnected(networkType);
            }
        }
    }

    private static NetworkType getNetworkType(Context context) {
        // Without the permission the state cannot be read, so observers get
        // onNetConnected(NETWORK_UNKNOWN) rather than a disconnect.
        if (!PermissionUtil.checkPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            return NetworkType.NETWORK_UNKNOWN;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return NetworkType.NETWORK_UNKNOWN;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as offline.
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORK_NO;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.NETWORK_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.NETWORK_MOBILE;
        }
        // Any other transport type is reported as connected but unknown.
        return NetworkType.NETWORK_UNKNOWN;
    }
}
