/*
 * Callback that hands the View of a custom layout to the implementer so it can set that layout up.
 */
package com.sobot.callbase.widget.timePicker.listener;

import android.view.View;

/**
 * 自定义布局监听
 */
public interface SobotCustomListener {
    void customLayout(View v);
}
