/*
 * Tracks, as a single shared instance fed by activity lifecycle callbacks, whether the app is in
 * the foreground and which activity was last created or resumed. A start counter drives the
 * switch. Reaching one marks the foreground and may show a pending tip. Falling to zero while
 * paused marks the background and removes that tip. The tip is a floating window when overlay
 * permission is granted, otherwise a long toast. The showTipFloat shared-preference flag makes it
 * appear once, on the next return to the foreground.
 */
package com.sobot.callsdk.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sobot.callbase.R;
import com.sobot.callbase.widget.floatwindow.FloatingWindowPermissionUtil;
import com.sobot.callbase.widget.floatwindow.IFloatWindow;
import com.sobot.callbase.widget.floatwindow.SobotFloatWindow;
import com.sobot.utils.SobotLogUtils;
import com.sobot.utils.SobotStringUtils;
import com.sobot.widget.ui.toast.SobotToastUtil;

import java.lang.ref.WeakReference;

/**
 * 用来监听应用程序前后台切换
 */
public class MyActivityLifeCycle implements Application.ActivityLifecycleCallbacks {

    /**
     * Created lazily by getInstance. The private constructor keeps this the only instance.
     */
    private static MyActivityLifeCycle sInstance;
    protected final String TAG = "MyActivityLifeCycle";
    /**
     * Held weakly so a finished activity can be collected. getCurrentActivity then returns null.
     */
    private WeakReference<Activity> mActivityReference;
    private Handler mHandler;
    private Runnable mCheckForegroundRunnable;
    // 应用程序是否进入后台（暂停）
    private boolean mPaused;
    //应用程序是否在前台
    private boolean mForeground;
    private int activityStartCount;

    private MyActivityLifeCycle() {
        // Bound to the main looper, so anything posted runs on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        // Starts paused and in the background until the first activity starts and resumes.
        mPaused = true;
        mForeground = false;
        activityStartCount = 0;
    }

    public static synchronized MyActivityLifeCycle getInstance() {
        if (sInstance == null) {
            sInstance = new MyActivityLifeCycle();
        }
        return sInstance;
    }

    /**
     * 获取当前Activity
     */
    public Activity getCurrentActivity() {
        return mActivityReference != null ? mActivityReference.get() : null;
    }

    /**
     * 应用程序是否在前台
     */
    public boolean isForground() {
        // Changes only when activityStartCount reaches one or falls to zero, not on every resume
        // or pause.
        return mForeground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The new activity becomes the current one before it resumes. onActivityResumed sets it
        // again.
        Log.d(TAG, activity.getLocalClassName() + " onActivityCreated");
        /**
         * 涉及频繁使用的对象，用弱引用保存
         */
        mActivityReference = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(final Activity activity) {
        Log.d(TAG, activity.getLocalClassName() + " onActivityStarted");
        // Counts started activities: the step from 0 to 1 means the app came to the foreground,
        // and onActivityStopped returning to 0 with no activity resumed means it went to the
        // background (an activity started before registration is not counted).
        activityStartCount = activityStartCount + 1;
        // Only the first start after the count was zero shows the tip. Starts while another
        // activity is already visible skip it.
        if (activityStartCount == 1) {
            mForeground = true;
            SobotLogUtils.i("从后台切到前台");

            // The flag is cleared right after the tip is shown, so the tip appears once per time
            // the flag is set to true.
            if (CallSharedPreferencesUtils.getInstance(activity).get("showTipFloat", false)) {
                showTipFloat(activity, activity.getResources().getString(R.string.call_str_system_Lock), activity.getResources().getString(R.string.call_str_system_Lock_tip));
                CallSharedPreferencesUtils.getInstance(activity).put("showTipFloat", false);
            }
        }
    }

    /**
     * With overlay permission, reuses or builds the window tagged call_tip_float, fills in its
     * title and message, and wires its close button. Without permission, falls back to a long
     * toast of mMessage, or of mMessageTop when mMessage is empty. When both texts are empty,
     * nothing is shown.
     */
    private void showTipFloat(Activity activity, String mMessageTop, String mMessage) {

        if (FloatingWindowPermissionUtil.hasSuspendedWindowPermission(activity.getApplicationContext())) {
            IFloatWindow window = SobotFloatWindow.get("call_tip_float");
            if (window != null) {
                window.show();
            } else {
                SobotFloatWindow.with(activity.getApplicationContext())
                        .setView(R.layout.call_dialog_common_tip)
                        .setTag("call_tip_float")  //设置悬浮控件tag，可通过tag移除指定悬浮控件
                        .setX(0, 0.1f)      //设置控件初始位置
                        .setY(1, 0.36f)
                        .setWidth(0, 0.8f)
                        .setMoveType(1)
                        .setDesktopShow(true)                        //桌面显示
                        .build();
                // The built window is fetched by its tag and shown only if found.
                if (SobotFloatWindow.get("call_tip_float") != null) {
                    SobotFloatWindow.get("call_tip_float").show();
                }
            }
            // The view is refilled on every call, so a reused window shows the latest title and
            // message.
            View view = SobotFloatWindow.get("call_tip_float").getView();
            final TextView tvTitle = view.findViewById(R.id.tv_message_top);
            final TextView tvMessage = view.findViewById(R.id.tv_message);
            tvTitle.setText(SobotStringUtils.checkStringIsNull(mMessageTop));
            tvMessage.setText(SobotStringUtils.checkStringIsNull(mMessage));
            Button ibRefuse = view.findViewById(R.id.btn_cancel);
            // 关闭提示浮窗
            ibRefuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SobotFloatWindow.get("call_tip_float") != null) {
                        SobotFloatWindow.destroy("call_tip_float");
                    }
                }
            });
            // Removes any click listener left on the root view, so only the close button reacts.
            view.setOnClickListener(null);
        } else {
            if (!SobotStringUtils.isEmpty(mMessageTop) || !SobotStringUtils.isEmpty(mMessage)) {
                String tip = "";
                if (!SobotStringUtils.isEmpty(mMessage)) {
                    tip = tip + SobotStringUtils.checkStringIsNull(mMessage);
                } else if (!SobotStringUtils.isEmpty(mMessageTop)) {
                    tip = tip + SobotStringUtils.checkStringIsNull(mMessageTop);
                }
                if (!SobotStringUtils.isEmpty(tip)) {
                    SobotToastUtil.showCustomLongToast(activity, tip);
                }
            }
        }
    }

    private void BackToFrontChanged() {
    }

    @Override
    public void onActivityResumed(Activity activity) {

        String name = activity.getClass().getName();
        // Cleared on every resume. During a switch between activities, the next one resumes before
        // the previous one stops, so that stop is not taken as going to the background.
        mPaused = false;
        if (mCheckForegroundRunnable != null) {
            mHandler.removeCallbacks(mCheckForegroundRunnable);
        }
        mActivityReference = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mPaused = true;
        if (mCheckForegroundRunnable != null) {
            mHandler.removeCallbacks(mCheckForegroundRunnable);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(TAG, activity.getLocalClassName() + " onActivityStopped");
        // Math.max keeps the counter at zero when an activity whose start was never counted stops.
        activityStartCount = Math.max(0, activityStartCount - 1);
        // Example: opening B from A runs A paused, B started (count 2), B resumed, then A stopped
        // (count 1). The count is not zero and mPaused is false, so the app stays in the
        // foreground.
        if (activityStartCount == 0 && mPaused) {
            mForeground = false;
            SobotLogUtils.i("从前台切到后台");
            // Any tip window is removed when the app leaves the foreground.
            if (SobotFloatWindow.get("call_tip_float") != null) {
                SobotFloatWindow.destroy("call_tip_float");
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, activity.getLocalClassName() + " onActivityDestroyed");
    }

}
