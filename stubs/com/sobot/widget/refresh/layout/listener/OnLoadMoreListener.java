// Stand-in for the widget library's load-more listener (com.sobot.widget.refresh.layout.listener.OnLoadMoreListener).
package com.sobot.widget.refresh.layout.listener;

import androidx.annotation.NonNull;

import com.sobot.widget.refresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(@NonNull RefreshLayout refreshLayout);
}
