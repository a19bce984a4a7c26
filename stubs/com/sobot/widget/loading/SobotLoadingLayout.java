// Stand-in for the widget library's loading/empty/content switcher (com.sobot.widget.loading.SobotLoadingLayout).
package com.sobot.widget.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 在"加载中"、"空数据"和内容之间切换的 FrameLayout。
 * 布局里写在它下面的子 View 就是内容；加载中和空数据的 View 在第一次显示时才加进来。
 * 空数据页可用 setEmpty(layoutId) 换成自己的布局；点空数据页会调用 setRetryListener 设置的监听重新加载。
 */
public class SobotLoadingLayout extends FrameLayout {

    private View loadingView;
    private View emptyView;
    private int emptyLayoutId = 0;
    private View.OnClickListener retryListener;

    public SobotLoadingLayout(Context context) {
        super(context);
    }

    public SobotLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SobotLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showLoading() {
        if (loadingView == null) {
            loadingView = createLoadingView();
            addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        show(loadingView);
    }

    public void showEmpty() {
        if (emptyView == null) {
            emptyView = emptyLayoutId != 0
                    ? LayoutInflater.from(getContext()).inflate(emptyLayoutId, this, false)
                    : createEmptyView();
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (retryListener != null) {
                        retryListener.onClick(v);
                    }
                }
            });
            addView(emptyView);
        }
        show(emptyView);
    }

    public void showContent() {
        show(null);
    }

    /**
     * 空数据时显示的布局
     */
    public void setEmpty(int layoutId) {
        if (emptyLayoutId == layoutId) {
            return;
        }
        emptyLayoutId = layoutId;
        if (emptyView != null) {
            boolean showing = emptyView.getVisibility() == View.VISIBLE;
            removeView(emptyView);
            emptyView = null;
            if (showing) {
                showEmpty();
            }
        }
    }

    /**
     * 点击空数据页时回调，用来重新加载
     */
    public void setRetryListener(View.OnClickListener listener) {
        retryListener = listener;
    }

    /**
     * 只显示 target；target 为 null 时显示内容
     */
    private void show(View target) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isState = child == loadingView || child == emptyView;
            boolean visible = target == null ? !isState : child == target;
            child.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private View createLoadingView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setClickable(true);
        ProgressBar progressBar = new ProgressBar(getContext());
        int size = dp(32);
        layout.addView(progressBar, new LinearLayout.LayoutParams(size, size));
        TextView textView = new TextView(getContext());
        textView.setText("加载中...");
        textView.setTextColor(0xFF8B98AD);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setPadding(0, dp(10), 0, 0);
        layout.addView(textView);
        return layout;
    }

    private View createEmptyView() {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        textView.setText("暂无数据");
        textView.setTextColor(0xFF8B98AD);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return textView;
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
