/*
 * Callback for a selection, which receives the selected item's position as an int index.
 */
package com.sobot.callbase.widget.timePicker.listener;

/**
 * 选中监听
 */
public interface SobotOnItemSelectedListener {
    void onItemSelected(int index);
}
