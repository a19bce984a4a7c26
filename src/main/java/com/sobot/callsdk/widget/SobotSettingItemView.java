/*
 * Builds one horizontal settings row by inflating a layout into itself and keeping its left label,
 * right value and right arrow views. The two-argument constructor sets orientation and vertical
 * centering, adds a default background only when none came from XML, adds 16dp horizontal padding
 * and then reads the XML attributes. The setters change the texts and the arrow afterwards, and
 * getTextByTrim reads the right value back.
 */
package com.sobot.callsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sobot.callsdk.R;

/**
 * 设置页的一行：左侧名称、右侧内容、右侧箭头。
 * 布局里可用 app:sitLeftText、app:sitRightText、app:sitRightImgShow（默认显示箭头）设置初值。
 */
public class SobotSettingItemView extends LinearLayout {

    private TextView tv_left;
    private TextView tv_right;
    private ImageView iv_right;

    public SobotSettingItemView(Context context) {
        this(context, null);
    }

    public SobotSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // A background set in XML has already been applied by the super constructor, so it is kept
        // and the white default is only a fallback.
        if (getBackground() == null) {
            setBackgroundColor(getResources().getColor(R.color.sobot_call_wenzi_white));
        }
        // Converts 16 dp to pixels, e.g. a density of 3.0 gives 48 px; the cast truncates any
        // fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        // Must run before the findViewById calls below; attachToRoot true makes the layout's views
        // direct children of this row.
        LayoutInflater.from(context).inflate(R.layout.sobot_h9_view_setting_item, this, true);
        tv_left = findViewById(R.id.sobot_h9_tv_setting_left);
        tv_right = findViewById(R.id.sobot_h9_tv_setting_right);
        iv_right = findViewById(R.id.sobot_h9_iv_setting_right);

        // Without attributes (the one-argument constructor), both texts and the arrow keep
        // whatever the inflated layout gives them.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SobotSettingItemView);
            tv_left.setText(ta.getString(R.styleable.SobotSettingItemView_sitLeftText));
            tv_right.setText(ta.getString(R.styleable.SobotSettingItemView_sitRightText));
            // When the attribute is absent the default true applies, so the arrow shows unless XML
            // turns it off.
            setRightImgShow(ta.getBoolean(R.styleable.SobotSettingItemView_sitRightImgShow, true));
            // The TypedArray is released here, so every read from it must come before this line.
            ta.recycle();
        }
    }

    public void setLeftText(String text) {
        tv_left.setText(text);
    }

    /**
     * 右侧内容
     */
    public void setText(String text) {
        tv_right.setText(text);
    }

    /**
     * 右侧内容去掉首尾空白后的文字
     */
    public String getTextByTrim() {
        return tv_right.getText().toString().trim();
    }

    public void setRightImgShow(boolean show) {
        // GONE rather than INVISIBLE, so a hidden arrow also gives up its space to the right text.
        iv_right.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
