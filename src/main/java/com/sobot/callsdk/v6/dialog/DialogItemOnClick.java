package com.sobot.callsdk.v6.dialog;

/**
 * dialog 点击事件
 */
public interface DialogItemOnClick {
    /**
     * 选择条目
     */
    public void selectItem(Object object);
}
