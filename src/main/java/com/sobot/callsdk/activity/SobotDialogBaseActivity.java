/*
 * Makes subclasses show as a bottom sheet: after the base onCreate it resizes the window to full
 * width and content height, pins it to the bottom, and closes the page on an outside tap.
 */
package com.sobot.callsdk.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 从底部弹出、像对话框一样的页面的基类：铺满屏幕宽度、贴在底部，点页面外面关闭。
 * 在清单里配合主题 sobot_h2_dialog_activity_style（悬浮、透明背景、背景变暗、从底部滑入）使用。
 */
public abstract class SobotDialogBaseActivity extends SobotCallBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The window attributes are changed on this object and take effect only when written back
        // with setAttributes below.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        // A tap outside the window finishes the Activity, so subclasses need no dismiss button of
        // their own.
        setFinishOnTouchOutside(true);
    }
}
