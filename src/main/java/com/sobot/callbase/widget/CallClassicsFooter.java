/*
 * Subclass that only changes the inherited footer's texts, accent color and title size in its
 * constructor; all refresh state handling stays in the parent class.
 */
package com.sobot.callbase.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.sobot.callbase.R;
import com.sobot.widget.refresh.layout.footer.ClassicsFooter;

/**
 * 呼叫列表的上拉加载更多底部视图：经典底部视图，文字用中文、浅灰色小字，
 * 没有更多数据时显示“没有更多了”。用法：refreshLayout.setRefreshFooter(new CallClassicsFooter(context), 宽, 高)。
 */
public class CallClassicsFooter extends ClassicsFooter {

    public CallClassicsFooter(Context context) {
        this(context, null);
    }

    public CallClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These replace inherited fields before any state change, so every state the parent later
        // shows uses these string resources.
        mTextPulling = context.getString(R.string.sobot_h1_footer_pulling);
        mTextRelease = context.getString(R.string.sobot_h1_footer_release);
        mTextLoading = context.getString(R.string.sobot_h1_footer_loading);
        mTextRefreshing = context.getString(R.string.sobot_h1_footer_refreshing);
        mTextFinish = context.getString(R.string.sobot_h1_footer_finish);
        mTextFailed = context.getString(R.string.sobot_h1_footer_failed);
        mTextNothing = context.getString(R.string.sobot_h1_footer_nothing);
        // Setting the title here makes the footer show the new pulling text before the first state
        // change.
        mTitleText.setText(mTextPulling);
        setAccentColor(context.getResources().getColor(R.color.call_wenzi_gray2));
        setTextSizeTitle(13);
    }
}
