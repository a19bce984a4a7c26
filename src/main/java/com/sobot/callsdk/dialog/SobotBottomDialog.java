/*
 * Gives every bottom sheet a window as wide as the screen and anchored to the bottom, plus a fixed
 * setup order: set the subclass layout, then initView, then initData. Touches that the dialog's
 * views do not consume reach onTouchEvent. It dismisses the sheet when a press starts outside the
 * container view that the subclass supplies.
 */
package com.sobot.callsdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sobot.callsdk.R;

/**
 * 底部弹窗的基类：铺满屏幕宽度、贴在屏幕底部。子类给出布局（getLayout）和内容区域
 * （getDialogContainer），在 onCreate 里先 initView 找控件，再 initData 填数据；
 * 点在内容区域以外时弹窗关闭。
 */
public abstract class SobotBottomDialog extends Dialog {

    public SobotBottomDialog(Activity context) {
        super(context, R.style.sobot_bottm_dialog_style);
        // Window attributes are set in the constructor, before onCreate, so the width and gravity
        // already apply on the first show.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            // 宽度取屏幕宽
            DisplayMetrics dm = new DisplayMetrics();
            Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            d.getMetrics(dm);
            // Width of the default display taken once at construction; a later rotation does not
            // update it.
            lp.width = dm.widthPixels;
            window.setAttributes(lp);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        initView();
        initData();
    }

    /**
     * 点击弹窗内容区域以外的地方，弹窗消失
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the start of a press is tested, so a drag that leaves the container does not close
        // the sheet. Example: with the container at window y 1200 and height 600, a press at y 800
        // is outside it and dismisses the sheet.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View container = getDialogContainer();
            if (container != null && !isInside(container, event)) {
                dismiss();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private boolean isInside(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        float x = event.getX();
        float y = event.getY();
        // Edges count as inside. The press coordinates and the container's window location are
        // compared directly, so both must be measured from the same window origin.
        return x >= location[0] && x <= location[0] + view.getWidth()
                && y >= location[1] && y <= location[1] + view.getHeight();
    }

    /**
     * 弹窗的布局
     */
    protected abstract int getLayout();

    /**
     * 弹窗的内容区域，点在它以外时关闭弹窗
     */
    protected abstract View getDialogContainer();

    /**
     * 找控件、设置点击事件；在 initData 之前调用
     */
    protected abstract void initView();

    /**
     * 填充数据
     */
    protected abstract void initData();
}
