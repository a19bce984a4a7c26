/*
 * Callback for closing a popup; it receives a single untyped Object argument.
 */
package com.sobot.callbase.widget.timePicker.listener;

/**
 * 关闭弹窗监听
 */
public interface SobotOnDismissListener {
    void onDismiss(Object object);
}
