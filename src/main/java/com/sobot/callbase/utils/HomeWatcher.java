/*
 * Turns the system's close-system-dialogs broadcast into home-key callbacks. startWatch registers
 * an inner receiver on the given context, the receiver reads the reason extra and calls the
 * listener, and stopWatch unregisters it. The receiver field doubles as the "registered" flag, so
 * start and stop can be called repeatedly and in either order.
 */
package com.sobot.callbase.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * 监听 Home 键：系统关闭对话框的广播中 reason 为 homekey 时是按下 Home，为 recentapps 时是长按 Home
 */
public class HomeWatcher {

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private final Context mContext;
    private final IntentFilter mFilter;
    /**
     * Read when each broadcast arrives, so a listener set after startWatch still gets later
     * presses; while it is null, broadcasts are ignored.
     */
    private OnHomePressedListener mListener;
    /**
     * Non-null exactly while the receiver is registered; stopWatch clears it so a later startWatch
     * registers a fresh one.
     */
    private InnerReceiver mReceiver;

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    public HomeWatcher(Context context) {
        mContext = context;
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    /**
     * 开始监听，重复调用只注册一次
     */
    public void startWatch() {
        if (mReceiver != null) {
            return;
        }
        mReceiver = new InnerReceiver();
        // The three-argument overload with an export flag exists only from API 33, so older
        // versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, mFilter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, mFilter);
        }
    }

    public void stopWatch() {
        if (mReceiver != null) {
            try {
                mContext.unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            mReceiver = null;
        }
    }

    private class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction()) || mListener == null) {
                return;
            }
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // Any reason other than the two constants, including a missing extra, triggers no
            // callback.
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                mListener.onHomePressed();
            } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                mListener.onHomeLongPressed();
            }
        }
    }
}
