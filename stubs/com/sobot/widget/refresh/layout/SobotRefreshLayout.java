// Stand-in for the widget library's pull-to-refresh / load-more layout (com.sobot.widget.refresh.layout.SobotRefreshLayout),
// handing on to io.github.scwang90 refresh-layout-kernel (SmartRefreshLayout).
package com.sobot.widget.refresh.layout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sobot.widget.refresh.layout.api.RefreshLayout;
import com.sobot.widget.refresh.layout.listener.OnLoadMoreListener;
import com.sobot.widget.refresh.layout.listener.OnRefreshListener;

/**
 * 下拉刷新、上拉加载更多。布局里唯一的子 View（如 RecyclerView）是内容；
 * 头部、底部用 setRefreshHeader / setRefreshFooter 设置（任何实现 RefreshHeader / RefreshFooter 的 View）。
 * 监听回调里传回的 RefreshLayout 就是它自己。
 */
public class SobotRefreshLayout extends SmartRefreshLayout implements RefreshLayout {

    public SobotRefreshLayout(Context context) {
        super(context);
    }

    public SobotRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshLayout setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(listener == null ? null : new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                listener.onRefresh(SobotRefreshLayout.this);
            }
        });
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(final OnLoadMoreListener listener) {
        super.setOnLoadMoreListener(listener == null ? null : new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                listener.onLoadMore(SobotRefreshLayout.this);
            }
        });
        return this;
    }
}
