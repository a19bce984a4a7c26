/*
 * Places a content view inside a draggable frame and adds that frame as its own window. When
 * desktop display is requested and overlay permission is granted, the window is a system overlay;
 * otherwise it is an application window on the currently resumed activity. show records that the
 * window should be visible, and SobotFloatWindow forwards activity resume and pause events so an
 * activity-hosted window leaves with its host and returns on the next resumed activity. One
 * LayoutParams object holds the position and is shared by dragging, updateX and the edge-slide
 * animation, each pushing changes through updateLayout.
 */
package com.sobot.callbase.widget.floatwindow;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 一个悬浮窗的实现：内容 View 放在可拖动的容器里，用 WindowManager 加到屏幕上
 */
class FloatWindowImpl implements IFloatWindow {
    /**
     * Move types other than these two still allow free dragging; only FIXED disables dragging and
     * only SLIDE snaps to an edge after release.
     */
    static final int MOVE_TYPE_FIXED = 1;
    static final int MOVE_TYPE_SLIDE = 3;

    private final Context mContext;
    private final View mView;
    private final DragContainer mContainer;
    /**
     * Single params instance reused across every attach and every position change; because of the
     * TOP|START gravity, x and y are offsets from the screen's top-left corner.
     */
    private final WindowManager.LayoutParams mParams;
    private final int mMoveType;
    private final long mDuration;
    private final TimeInterpolator mInterpolator;
    private final boolean mDesktopShow;

    /** 当前加入窗口所用的 WindowManager，未加入时为 null */
    private WindowManager mAttachedWm;
    /** 挂在 Activity 上时的宿主 Activity */
    private Activity mHostActivity;
    /** 调用过 show，且尚未被移除 */
    private boolean mWanted;
    /**
     * Edge-slide animation in progress, or null. It is cancelled whenever something else sets the
     * position, so the two never fight over mParams.x.
     */
    private ValueAnimator mAnimator;

    FloatWindowImpl(Context context, View view, int width, int x, int y, int moveType, long duration,
                    TimeInterpolator interpolator, boolean desktopShow) {
        mContext = context;
        mView = view;
        mMoveType = moveType;
        mDuration = duration;
        mInterpolator = interpolator;
        mDesktopShow = desktopShow;
        mContainer = new DragContainer(context);
        // Width -2 is WRAP_CONTENT, so the content wraps; for any other window width (fixed pixels
        // or MATCH_PARENT) the content fills the window horizontally.
        mContainer.addView(view, new FrameLayout.LayoutParams(width == -2 ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mParams = new WindowManager.LayoutParams();
        mParams.width = width;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.gravity = Gravity.TOP | Gravity.START;
        mParams.x = x;
        mParams.y = y;
        mParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so keys and the input method stay with the window below; not touch-modal,
        // so touches outside the frame pass through; layout-in-screen, so offsets count from the
        // screen edge.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
    }

    /**
     * screenType 0 gives the display width in pixels; any other value gives the height.
     */
    static int screenSize(Context context, int screenType) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return screenType == 0 ? dm.widthPixels : dm.heightPixels;
    }

    @Override
    public void show() {
        // Set before attaching so that, when no activity is resumed yet, onActivityResumed can
        // attach later.
        mWanted = true;
        if (mAttachedWm == null) {
            attach();
        }
    }

    @Override
    public boolean isShowing() {
        // True only while added to a window manager; after show without a resumed activity, or
        // while the host activity is paused, this is false.
        return mAttachedWm != null;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public int getX() {
        return mParams.x;
    }

    @Override
    public void updateX(int screenType, float ratio) {
        cancelAnimator();
        // Example: screenType 0, width 1080, ratio 0.73 gives x = 788 (truncated). When not
        // attached, only mParams changes and the next attach uses it.
        mParams.x = (int) (screenSize(mContext, screenType) * ratio);
        updateLayout();
    }

    void dismiss() {
        // Cleared first so later activity resumes don't attach the window again.
        mWanted = false;
        cancelAnimator();
        detach();
    }

    /**
     * 有权限时加为系统悬浮窗，否则挂到前台 Activity 上（没有前台 Activity 时等下一个 Activity 进入前台）
     */
    private void attach() {
        // The desktop path uses the window manager from mContext, which SobotFloatWindow passes as
        // the application context; TYPE_APPLICATION_OVERLAY is required from Android O, TYPE_PHONE
        // before it.
        if (mDesktopShow && FloatingWindowPermissionUtil.hasSuspendedWindowPermission(mContext)) {
            mParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            // mParams is reused between attaches, so any token left from an earlier host is
            // cleared here.
            mParams.token = null;
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            wm.addView(mContainer, mParams);
            mAttachedWm = wm;
            mHostActivity = null;
            return;
        }
        Activity activity = SobotFloatWindow.getResumedActivity();
        // With nothing resumed the window stays detached while mWanted remains set, and the
        // tracker's next resume callback retries.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mParams.token = null;
        WindowManager wm = activity.getWindowManager();
        wm.addView(mContainer, mParams);
        mAttachedWm = wm;
        // Remembered so that only this activity's pause detaches the window.
        mHostActivity = activity;
    }

    private void detach() {
        if (mAttachedWm != null) {
            try {
                // Removes synchronously, so the frame can be added to another window manager right
                // afterwards.
                mAttachedWm.removeViewImmediate(mContainer);
            } catch (IllegalArgumentException ignored) {
                // 窗口已随宿主 Activity 一起被系统移除
            }
            mAttachedWm = null;
            mHostActivity = null;
        }
    }

    void onActivityResumed(Activity activity) {
        if (mWanted && mAttachedWm == null) {
            attach();
        }
    }

    void onActivityPaused(Activity activity) {
        // Overlay windows have no host activity, so they survive pauses; an activity-hosted window
        // leaves with its host and comes back through onActivityResumed.
        if (mHostActivity == activity) {
            detach();
        }
    }

    private void updateLayout() {
        if (mAttachedWm != null) {
            // Changes made while detached stay in mParams and take effect at the next addView.
            mAttachedWm.updateViewLayout(mContainer, mParams);
        }
    }

    private void cancelAnimator() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    /**
     * 松手后贴到最近的左边或右边
     */
    private void slideToEdge() {
        int screenWidth = screenSize(mContext, 0);
        // Picks the edge nearer the frame's centre. Example: screen 1080, frame 200 wide, x 300
        // gives centre 400 < 540, so target 0; x 700 gives centre 800, so target 880.
        int center = mParams.x + mContainer.getWidth() / 2;
        int target = center < screenWidth / 2 ? 0 : Math.max(0, screenWidth - mContainer.getWidth());
        cancelAnimator();
        mAnimator = ValueAnimator.ofInt(mParams.x, target);
        mAnimator.setDuration(mDuration);
        if (mInterpolator != null) {
            mAnimator.setInterpolator(mInterpolator);
        }
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the animated x into the shared params and pushes it to the
                // window.
                mParams.x = (Integer) animation.getAnimatedValue();
                updateLayout();
            }
        });
        mAnimator.start();
    }

    /**
     * 内容的容器：移动超过触摸阈值时接管触摸并拖动窗口，未移动时点击照常交给内容
     */
    private class DragContainer extends FrameLayout {
        private final int mTouchSlop;
        private float mDownRawX;
        private float mDownRawY;
        private int mDownX;
        private int mDownY;
        private boolean mDragging;

        DragContainer(Context context) {
            super(context);
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Fixed windows never intercept, so every touch reaches the content.
            if (mMoveType == MOVE_TYPE_FIXED) {
                return false;
            }
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startTouch(ev);
                    // Down is left to the content so taps still work; the start position is
                    // recorded here in case a drag follows.
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (!mDragging && (Math.abs(ev.getRawX() - mDownRawX) > mTouchSlop
                            || Math.abs(ev.getRawY() - mDownRawY) > mTouchSlop)) {
                        mDragging = true;
                    }
                    // Once movement passes the slop, returning true takes the gesture from the
                    // content, which receives a cancel, and the rest of the gesture goes to
                    // onTouchEvent.
                    return mDragging;
                default:
                    return false;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (mMoveType == MOVE_TYPE_FIXED) {
                return super.onTouchEvent(ev);
            }
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Reached when no child takes the down event, for example a touch on empty
                    // frame area; returning true keeps the gesture coming here.
                    startTouch(ev);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!mDragging && (Math.abs(ev.getRawX() - mDownRawX) > mTouchSlop
                            || Math.abs(ev.getRawY() - mDownRawY) > mTouchSlop)) {
                        mDragging = true;
                    }
                    if (mDragging) {
                        moveTo(ev);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A release that never passed the slop is not a drag, so the window neither
                    // moves nor slides.
                    if (mDragging) {
                        moveTo(ev);
                        mDragging = false;
                        if (mMoveType == MOVE_TYPE_SLIDE) {
                            slideToEdge();
                        }
                    }
                    return true;
                default:
                    return true;
            }
        }

        private void startTouch(MotionEvent ev) {
            // A new touch stops a running edge slide, so the drag starts from where the window is
            // now.
            cancelAnimator();
            mDownRawX = ev.getRawX();
            mDownRawY = ev.getRawY();
            // Window position at touch-down; moveTo adds the raw finger delta to it.
            mDownX = mParams.x;
            mDownY = mParams.y;
            mDragging = false;
        }

        /**
         * 跟随手指移动，位置限制在屏幕内
         */
        private void moveTo(MotionEvent ev) {
            // Clamped so the whole frame stays on screen. Example: screen 1080 and frame 200 wide
            // give maxX 880; a down at x 100 with a finger delta of -150 gives -50, clamped to 0.
            int maxX = Math.max(0, screenSize(mContext, 0) - getWidth());
            int maxY = Math.max(0, screenSize(mContext, 1) - getHeight());
            mParams.x = Math.min(maxX, Math.max(0, mDownX + (int) (ev.getRawX() - mDownRawX)));
            mParams.y = Math.min(maxY, Math.max(0, mDownY + (int) (ev.getRawY() - mDownRawY)));
            updateLayout();
        }
    }
}
