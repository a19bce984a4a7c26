/*
 * Builds one TextView tab per page of a ViewPager's adapter inside a horizontal LinearLayout and
 * keeps it in step with the pager through its own page listener. That listener also forwards every
 * event to an optional delegate. Page scrolling stores the current position and fraction, scrolls
 * the strip and triggers a redraw; onDraw uses the stored values to slide the indicator between
 * tab centres. mSelectedPosition drives the text styles and changes on page selection, or when
 * scrolling settles on the pager's current page.
 */
package com.sobot.callbase.widget.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sobot.callbase.R;

/**
 * 与 ViewPager 绑定的横向标签栏：标签文字取自适配器的 getPageTitle，点击标签切换页面，
 * 选中标签文字变色并在下方画指示线，指示线随页面滑动移动。标签总宽不足一屏时平分宽度，超出时可横向滚动。
 */
public class SobotCallSlidingTab extends HorizontalScrollView {
    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mIndicatorHeight;
    private final int mIndicatorWidth;
    private final int mTabPadding;
    private final int mSelectedColor;
    private final int mNormalColor;

    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    /**
     * Page at the left of the current scroll; together with the next field (how far, 0 to 1,
     * toward the following page) it is read by onDraw.
     */
    private int mCurrentPosition;
    private float mCurrentPositionOffset;
    private int mSelectedPosition;
    /**
     * Last value passed to scrollTo, used to skip repeated scrolls to the same spot.
     */
    private int mLastScrollX;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            if (position < mTabsContainer.getChildCount()) {
                View tab = mTabsContainer.getChildAt(position);
                // Scrolls by the same fraction of the tab's width. Example: offset 0.5 on a
                // 200-pixel tab scrolls 100 pixels past that tab's left.
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            }
            // Redraws so onDraw moves the indicator with the new fraction.
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            mSelectedPosition = position;
            updateTabStyles();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE && mPager != null) {
                // When scrolling stops, settles on the pager's page with no offset, which also
                // fixes the selection styles.
                scrollToChild(mPager.getCurrentItem(), 0);
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }
    };

    public SobotCallSlidingTab(Context context) {
        this(context, null);
    }

    public SobotCallSlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport so the tab row stretches to the full width when tabs are narrow; the tab
        // weights then share the extra space.
        setFillViewport(true);
        // ViewGroups skip onDraw by default, and the indicator is drawn there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounded to nearest: at density 3, 2 dp gives 6 and 20 dp gives
        // 60.
        mIndicatorHeight = (int) (2 * density + 0.5f);
        mIndicatorWidth = (int) (20 * density + 0.5f);
        mTabPadding = (int) (16 * density + 0.5f);
        mSelectedColor = context.getResources().getColor(R.color.sobot_call_theme_color);
        mNormalColor = context.getResources().getColor(R.color.call_wenzi_gray2);
        mIndicatorPaint.setColor(mSelectedColor);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 绑定 ViewPager（须已设置适配器），按适配器的页标题建立标签
     */
    public void setViewPager(ViewPager pager) {
        if (mPager != null) {
            // Stops the previous pager from driving this strip.
            mPager.removeOnPageChangeListener(mPageListener);
        }
        mPager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager 还没有设置适配器");
        }
        pager.addOnPageChangeListener(mPageListener);
        mCurrentPosition = pager.getCurrentItem();
        mSelectedPosition = mCurrentPosition;
        mCurrentPositionOffset = 0;
        // Tabs are rebuilt from the adapter's current count only here, so call setViewPager again
        // after the page count changes.
        notifyDataSetChanged();
    }

    /**
     * 页面切换的回调（ViewPager 的回调由本控件转发）
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    /**
     * 当前选中的标签位置
     */
    public int getCurrentPosition() {
        return mSelectedPosition;
    }

    /**
     * 适配器的页标题变化后，刷新标签文字
     */
    public void updateTabText() {
        if (mPager == null || mPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = mPager.getAdapter();
        // Only updates the text of existing tabs; bounded by both counts, so a changed page count
        // neither adds tabs nor reads past the adapter.
        for (int i = 0; i < mTabsContainer.getChildCount() && i < adapter.getCount(); i++) {
            ((TextView) mTabsContainer.getChildAt(i)).setText(adapter.getPageTitle(i));
        }
    }

    /**
     * 把 position 处的标签（再偏移 offset 像素）滚到可见位置，并让指示线停在该标签下
     */
    public void scrollToChild(int position, int offset) {
        if (position < 0 || position >= mTabsContainer.getChildCount()) {
            return;
        }
        // Offset 0 means resting on a tab: the fraction is reset and, if the pager is on that
        // page, the selection moves there.
        if (offset == 0) {
            mCurrentPosition = position;
            mCurrentPositionOffset = 0;
            if (mSelectedPosition != position && (mPager == null || mPager.getCurrentItem() == position)) {
                mSelectedPosition = position;
                updateTabStyles();
            }
            invalidate();
        }
        View tab = mTabsContainer.getChildAt(position);
        int newScrollX = tab.getLeft() + offset;
        // Centres the tab. Example: view 1080 wide, tab at left 400 and 200 wide gives 400 - (540
        // - 100) = -40, which HorizontalScrollView clamps to 0. The first tab at rest keeps its
        // left edge at 0.
        if (position > 0 || offset > 0) {
            // 让选中标签停在中间
            newScrollX -= getWidth() / 2 - tab.getWidth() / 2;
        }
        if (newScrollX != mLastScrollX) {
            mLastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    private void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting a page goes through the pager, whose listener then updates the tab
                    // styles.
                    if (mPager.getCurrentItem() != position) {
                        mPager.setCurrentItem(position);
                    }
                }
            });
            // 宽度按权重平分；标签文字更宽时由 HorizontalScrollView 滚动
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        }
        updateTabStyles();
        // Posted because tab positions and widths are only known after layout; before that every
        // tab's left is 0.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToChild(mCurrentPosition, 0);
            }
        });
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            // Styles follow mSelectedPosition, not mCurrentPosition, so they change on page
            // selection rather than mid-swipe.
            boolean selected = i == mSelectedPosition;
            tab.setTextColor(selected ? mSelectedColor : mNormalColor);
            tab.getPaint().setFakeBoldText(selected);
            tab.setSelected(selected);
            tab.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mTabsContainer.getChildCount();
        // Nothing is drawn when there are no tabs or the stored position has no tab.
        if (isInEditMode() || count == 0 || mCurrentPosition >= count) {
            return;
        }
        View current = mTabsContainer.getChildAt(mCurrentPosition);
        float center = (current.getLeft() + current.getRight()) / 2f;
        // Interpolates between tab centres. Example: current centre 100, next 300 and fraction
        // 0.25 give 150. The last tab has no next tab, so its fraction is ignored.
        if (mCurrentPositionOffset > 0f && mCurrentPosition < count - 1) {
            View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
            float nextCenter = (next.getLeft() + next.getRight()) / 2f;
            center = center + (nextCenter - center) * mCurrentPositionOffset;
        }
        int height = getHeight();
        // The indicator sits flush with the bottom edge, mIndicatorWidth wide and centred on that
        // point.
        canvas.drawRect(center - mIndicatorWidth / 2f, height - mIndicatorHeight,
                center + mIndicatorWidth / 2f, height, mIndicatorPaint);
    }
}
