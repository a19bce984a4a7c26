// Stand-in for the widget library's classic refresh header (com.sobot.widget.refresh.layout.header.ClassicsHeader),
// handing on to io.github.scwang90 refresh-header-classics.
package com.sobot.widget.refresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;

public class ClassicsHeader extends com.scwang.smart.refresh.header.ClassicsHeader {

    public ClassicsHeader(Context context) {
        super(context);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
