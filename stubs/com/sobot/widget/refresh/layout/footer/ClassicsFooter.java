// Stand-in for the widget library's classic load-more footer (com.sobot.widget.refresh.layout.footer.ClassicsFooter),
// handing on to io.github.scwang90 refresh-footer-classics.
package com.sobot.widget.refresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 经典底部加载视图（上拉加载更多 / 正在加载 / 没有更多数据了）。
 * 自定义的底部视图可以继承它，也可以是任何实现 com.scwang.smart.refresh.layout.api.RefreshFooter 的 View。
 */
public class ClassicsFooter extends com.scwang.smart.refresh.footer.ClassicsFooter {

    public ClassicsFooter(Context context) {
        super(context);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
