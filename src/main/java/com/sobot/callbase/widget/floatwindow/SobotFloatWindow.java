/*
 * Keeps a static registry of float windows by tag, plus one activity lifecycle tracker that
 * records the resumed activity and forwards resume and pause events to every registered window.
 * with obtains the application context, registers the tracker once and returns a Builder. build
 * replaces any window under the same tag; get and destroy look up and remove windows.
 * Activity-hosted windows attach to whatever activity the tracker last recorded as resumed.
 */
package com.sobot.callbase.widget.floatwindow;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 悬浮窗管理：用 with(context) 的构建器建立悬浮窗并按 tag 登记，get(tag) 取得，destroy(tag) 移除。
 * 有悬浮窗权限时悬浮窗是显示在所有应用上层的窗口；没有权限（或 setDesktopShow(false)）时挂在应用当前前台的
 * Activity 上，随前台 Activity 切换。
 */
public class SobotFloatWindow {
    private static final String DEFAULT_TAG = "default_float_window_tag";
    /**
     * One window per tag: build puts, destroy removes, and the tracker iterates the map on every
     * resume and pause.
     */
    private static final Map<String, FloatWindowImpl> sWindows = new HashMap<>();
    private static ActivityTracker sTracker;

    private SobotFloatWindow() {
    }

    public static Builder with(Context context) {
        // Falls back to the given context when it has no application context; the tracker is
        // registered only if this ends up being an Application.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        registerTracker(appContext);
        // Seeding happens only when nothing is recorded, so an activity already recorded through a
        // callback is not overwritten.
        if (sTracker != null && sTracker.getResumed() == null && context instanceof Activity) {
            // 第一次调用时前台 Activity 已经 resumed，没有经过回调
            sTracker.resumed = new WeakReference<>((Activity) context);
        }
        return new Builder(appContext);
    }

    /**
     * tag 对应的悬浮窗，没有时为 null
     */
    public static IFloatWindow get(String tag) {
        return sWindows.get(tag);
    }

    /**
     * 从屏幕上移除 tag 对应的悬浮窗并注销
     */
    public static void destroy(String tag) {
        // Removing from the map first means later lifecycle events no longer reach the window;
        // dismiss then takes it off screen.
        FloatWindowImpl window = sWindows.remove(tag);
        if (window != null) {
            window.dismiss();
        }
    }

    static Activity getResumedActivity() {
        return sTracker == null ? null : sTracker.getResumed();
    }

    private static void registerTracker(Context appContext) {
        // Guarded by sTracker, so callbacks are registered on only the first Application seen.
        if (sTracker == null && appContext instanceof Application) {
            sTracker = new ActivityTracker();
            ((Application) appContext).registerActivityLifecycleCallbacks(sTracker);
        }
    }

    public static class Builder {
        private final Context mContext;
        private View mView;
        private String mTag = DEFAULT_TAG;
        /**
         * -2 is WRAP_CONTENT, so the window sizes to its content unless setWidth is called.
         */
        private int mWidth = -2;
        private int mX;
        private int mY;
        private int mMoveType = FloatWindowImpl.MOVE_TYPE_SLIDE;
        private long mDuration = 300;
        private TimeInterpolator mInterpolator;
        private boolean mDesktopShow = true;

        Builder(Context context) {
            mContext = context;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setView(int layoutId) {
            // Inflated with a null parent, so the layout root's own layout params are not applied;
            // FloatWindowImpl gives the view new ones.
            mView = LayoutInflater.from(mContext).inflate(layoutId, null);
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        /**
         * 宽度为屏幕宽（screenType 0）或高（1）乘以 ratio
         */
        public Builder setWidth(int screenType, float ratio) {
            // Example: screenType 0 on a screen 1080 pixels wide with ratio 0.5 gives 540 pixels.
            // The size is read when this is called, not when the window is shown.
            mWidth = (int) (FloatWindowImpl.screenSize(mContext, screenType) * ratio);
            return this;
        }

        /**
         * 初始横向位置为屏幕宽（screenType 0）或高（1）乘以 ratio
         */
        public Builder setX(int screenType, float ratio) {
            mX = (int) (FloatWindowImpl.screenSize(mContext, screenType) * ratio);
            return this;
        }

        /**
         * 初始纵向位置为屏幕宽（screenType 0）或高（1）乘以 ratio
         */
        public Builder setY(int screenType, float ratio) {
            mY = (int) (FloatWindowImpl.screenSize(mContext, screenType) * ratio);
            return this;
        }

        /**
         * 拖动方式：1 固定不可拖动；2 可拖到任意位置；3 可拖动，松手后贴到最近的左右边
         */
        public Builder setMoveType(int moveType) {
            mMoveType = moveType;
            return this;
        }

        /**
         * 贴边动画的时长（毫秒）与插值器
         */
        public Builder setMoveStyle(long duration, TimeInterpolator interpolator) {
            mDuration = duration;
            mInterpolator = interpolator;
            return this;
        }

        /**
         * true：有悬浮窗权限时作为系统悬浮窗显示，应用退到后台（桌面）时仍可见；
         * false：只挂在应用前台的 Activity 上显示
         */
        public Builder setDesktopShow(boolean show) {
            mDesktopShow = show;
            return this;
        }

        /**
         * 建立并按 tag 登记悬浮窗（尚未显示，需调用 show）；没有设置 View 时不登记。
         * 同 tag 已有悬浮窗时先移除旧的。
         */
        public void build() {
            if (mView == null) {
                return;
            }
            // An existing window with the same tag is dismissed and dropped before the new one
            // takes its place.
            destroy(mTag);
            sWindows.put(mTag, new FloatWindowImpl(mContext, mView, mWidth, mX, mY, mMoveType, mDuration, mInterpolator, mDesktopShow));
        }
    }

    private static class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        /**
         * Weak so a recorded activity can still be garbage collected; getResumed then returns
         * null.
         */
        private WeakReference<Activity> resumed;

        Activity getResumed() {
            return resumed == null ? null : resumed.get();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Recorded before notifying windows, because attach reads the resumed activity through
            // getResumedActivity.
            resumed = new WeakReference<>(activity);
            // A copy is iterated, so changes to sWindows during the loop don't disturb it.
            for (FloatWindowImpl window : new ArrayList<>(sWindows.values())) {
                window.onActivityResumed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Cleared only if the paused activity is still the recorded one, so a newer record is
            // kept.
            if (getResumed() == activity) {
                resumed = null;
            }
            for (FloatWindowImpl window : new ArrayList<>(sWindows.values())) {
                window.onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
