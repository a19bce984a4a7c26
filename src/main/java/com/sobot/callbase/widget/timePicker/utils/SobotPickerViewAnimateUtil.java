/*
 * Maps a gravity value to a pop-up or collapse animation resource, choosing the slide-in or
 * slide-out variant by the boolean flag.
 */
package com.sobot.callbase.widget.timePicker.utils;

import android.content.Context;
import android.view.Gravity;

import com.sobot.callbase.R;

/**
 * Pickerview 弹出/收起动画资源
 */
public class SobotPickerViewAnimateUtil {
    private static final int INVALID = -1;

    public static int getAnimationResource(Context context,int gravity, boolean isInAnimation) {
        switch (gravity) {
            case Gravity.BOTTOM:
                return isInAnimation ? R.anim.sobot_pickerview_slide_in_bottom : R.anim.sobot_pickerview_slide_out_bottom;
            // Any gravity other than Gravity.BOTTOM, such as Gravity.TOP, returns -1 instead of a
            // resource ID.
            default:
                return INVALID;
        }
    }
}
