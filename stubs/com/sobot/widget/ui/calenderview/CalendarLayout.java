// Stand-in for the widget library's calendar container (com.sobot.widget.ui.calenderview.CalendarLayout).
package com.sobot.widget.ui.calenderview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 包住 CalendarView（及其下方内容）的竖直容器
 */
public class CalendarLayout extends LinearLayout {

    public CalendarLayout(Context context) {
        this(context, null);
    }

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
