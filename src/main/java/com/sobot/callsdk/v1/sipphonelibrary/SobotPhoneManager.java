/*
 * Owns the single LinphoneCore of the process and keeps it running. createAndStart builds the core
 * and a daemon Timer that, every ITERATE_PERIOD, posts at most one iterate onto the main looper.
 * The static getters read the instance under the class lock. destroy stops the timer, drops any
 * queued iterate and destroys the core; after it, the getters return null until createAndStart
 * runs again.
 */
package com.sobot.callsdk.v1.sipphonelibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 管理 LinphoneCore：由 SobotPhoneService 创建和销毁，定时在主线程 iterate，
 * 核心的监听回调因此都在主线程执行。
 */
public class SobotPhoneManager {
    // iterate 间隔（毫秒）
    private static final long ITERATE_PERIOD = 20;

    private static SobotPhoneManager instance;
    private static boolean sExited;

    /**
     * volatile because the iterate runnable reads it on the main thread while destroy may clear it
     * on another thread; the runnable copies it to a local so a null set mid-run is never
     * dereferenced.
     */
    private volatile LinphoneCore mLc;
    private Timer mTimer;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // 主线程队列里最多只放一次 iterate
    private final AtomicBoolean mIteratePosted = new AtomicBoolean(false);
    private final Runnable mIterateRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared before iterating, so the timer can queue the next iterate while this one
            // runs, and no more than one ever waits in the queue.
            mIteratePosted.set(false);
            LinphoneCore lc = mLc;
            if (lc != null) {
                lc.iterate();
            }
        }
    };

    private SobotPhoneManager() {
    }

    public static synchronized SobotPhoneManager createAndStart(Context context) {
        if (instance != null) {
            SobotLogUtil.i("SobotPhoneManager is already created");
            return instance;
        }
        sExited = false;
        instance = new SobotPhoneManager();
        instance.startLibLinphone();
        return instance;
    }

    private void startLibLinphone() {
        mLc = LinphoneCoreFactory.instance().createLinphoneCore();
        mTimer = new Timer("SobotPhone scheduler", true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // compareAndSet keeps iterates from piling up. For example, if the main thread is
                // busy for 100 ms, the five ticks in that time post one runnable, not five.
                if (mIteratePosted.compareAndSet(false, true)) {
                    mHandler.post(mIterateRunnable);
                }
            }
        }, 0, ITERATE_PERIOD);
    }

    public static synchronized SobotPhoneManager getInstance() {
        return instance;
    }

    public static synchronized LinphoneCore getLc() {
        return instance != null ? instance.mLc : null;
    }

    /**
     * 管理器未创建或已销毁时为 null
     */
    public static synchronized LinphoneCore getLcIfManagerNotDestroyOrNull() {
        if (sExited || instance == null) {
            return null;
        }
        return instance.mLc;
    }

    /**
     * 接听来电
     *
     * @return 接听成功为 true
     */
    public boolean acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) {
        // Returns false instead of throwing when the core is gone or rejects the call; the failure
        // is logged only at i level, so it is silent unless showI is on.
        if (mLc == null) {
            return false;
        }
        try {
            mLc.acceptCallWithParams(call, params);
            return true;
        } catch (LinphoneCoreException e) {
            SobotLogUtil.i("acceptCallWithParams 失败: " + e.getMessage());
            return false;
        }
    }

    public static synchronized void destroy() {
        if (instance == null) {
            return;
        }
        sExited = true;
        instance.doDestroy();
        instance = null;
    }

    private void doDestroy() {
        if (mTimer != null) {
            // The timer is cancelled first so no new posts happen; removeCallbacks then drops an
            // iterate already queued before the core is destroyed.
            mTimer.cancel();
            mTimer = null;
        }
        mHandler.removeCallbacks(mIterateRunnable);
        if (mLc != null) {
            mLc.destroy();
            mLc = null;
        }
    }
}
