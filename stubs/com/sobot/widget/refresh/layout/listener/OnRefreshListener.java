// Stand-in for the widget library's pull-to-refresh listener (com.sobot.widget.refresh.layout.listener.OnRefreshListener).
package com.sobot.widget.refresh.layout.listener;

import androidx.annotation.NonNull;

import com.sobot.widget.refresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
