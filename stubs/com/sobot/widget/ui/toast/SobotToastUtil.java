// Stand-in for the widget library's toast helper (com.sobot.widget.ui.toast.SobotToastUtil): real android Toasts.
package com.sobot.widget.ui.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class SobotToastUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * 系统样式的短提示
     */
    public static void showToast(final Context context, final String text) {
        show(context, text, 0, Toast.LENGTH_SHORT, false);
    }

    /**
     * 屏幕中间的短提示
     */
    public static void showCustomToast(Context context, String text) {
        show(context, text, 0, Toast.LENGTH_SHORT, true);
    }

    /**
     * 屏幕中间带图标的短提示
     *
     * @param resId 图标 drawable
     */
    public static void showCustomToast(Context context, String text, int resId) {
        show(context, text, resId, Toast.LENGTH_SHORT, true);
    }

    /**
     * 屏幕中间的长提示
     */
    public static void showCustomLongToast(Context context, String text) {
        show(context, text, 0, Toast.LENGTH_LONG, true);
    }

    private static void show(final Context context, final String text, final int resId, final int duration, final boolean center) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    show(context, text, resId, duration, center);
                }
            });
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Toast toast;
        if (center) {
            toast = new Toast(appContext);
            toast.setView(makeView(appContext, text, resId));
            toast.setDuration(duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast = Toast.makeText(appContext, text, duration);
        }
        toast.show();
    }

    private static LinearLayout makeView(Context context, String text, int resId) {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding / 2 + padding / 4, padding, padding / 2 + padding / 4);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * density);
        layout.setBackground(bg);
        if (resId != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(resId);
            int size = (int) (30 * density);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.bottomMargin = padding / 2;
            layout.addView(icon, lp);
        }
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        layout.addView(textView);
        return layout;
    }
}
