package com.sobot.callbase.widget.floatwindow;

import android.view.View;

/**
 * 一个悬浮窗，由 SobotFloatWindow.with(...).build() 建立，按 tag 用 SobotFloatWindow.get(tag) 取得
 */
public interface IFloatWindow {

    /**
     * 显示悬浮窗（第一次调用时把它加到屏幕上）
     */
    void show();

    /**
     * 悬浮窗是否在屏幕上且可见
     */
    boolean isShowing();

    /**
     * 悬浮窗的内容 View（setView 给出的 View 或布局）
     */
    View getView();

    /**
     * 悬浮窗左边距屏幕左边的像素
     */
    int getX();

    /**
     * 按屏幕尺寸的比例移动悬浮窗的横向位置
     *
     * @param screenType 0 以屏幕宽度为基准，1 以屏幕高度为基准
     * @param ratio      比例，例如 0.73f
     */
    void updateX(int screenType, float ratio);
}
