// Stand-in for the widget library's refresh layout interface (com.sobot.widget.refresh.layout.api.RefreshLayout),
// handing on to io.github.scwang90 refresh-layout-kernel.
package com.sobot.widget.refresh.layout.api;

/**
 * 刷新布局：finishRefresh / finishLoadMore / setNoMoreData / setEnableLoadMore / ... 都来自 SmartRefreshLayout 的接口
 */
public interface RefreshLayout extends com.scwang.smart.refresh.layout.api.RefreshLayout {
}
