/*
 * Plain holder for one popup-menu entry, filled by whichever constructor suits the menu: title and
 * checked state, optionally with a generic payload; a title, type and icon; or a title, icon,
 * checked state and state code. Fields the chosen constructor does not set stay null or false.
 */
package com.sobot.callbase.dialog;

import android.graphics.drawable.Drawable;

/**
 * 弹出菜单的一项：标题、图标、是否选中，以及菜单用到的附加值
 * （状态编码 dicId、类型 type 或任意对象 obj）。
 */
public class SobotActionItem<T> {

    public String mTitle;
    public Drawable mDrawable;
    public boolean isChecked;
    // 附加对象，例如倍速菜单的倍速值
    public T obj;
    // 状态编码
    private String dicId;
    // 菜单类型，按它分发点击
    private String type;

    public SobotActionItem(String title, boolean isChecked) {
        this.mTitle = title;
        this.isChecked = isChecked;
    }

    public SobotActionItem(String title, boolean isChecked, T obj) {
        this.mTitle = title;
        this.isChecked = isChecked;
        this.obj = obj;
    }

    public SobotActionItem(String title, String type, Drawable drawable) {
        this.mTitle = title;
        this.type = type;
        this.mDrawable = drawable;
    }

    public SobotActionItem(String title, Drawable drawable, boolean isChecked, String dicId) {
        this.mTitle = title;
        this.mDrawable = drawable;
        this.isChecked = isChecked;
        this.dicId = dicId;
    }

    public String getmTitle() {
        return mTitle;
    }

    public Drawable getmDrawable() {
        return mDrawable;
    }

    /**
     * Title, icon and obj are public and can also be assigned directly; dicId and type are fixed
     * after construction.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getDicId() {
        return dicId;
    }

    public String getType() {
        return type;
    }
}
