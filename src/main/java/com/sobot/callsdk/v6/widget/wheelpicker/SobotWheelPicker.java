/*
 * Draws a vertical text wheel on a Canvas and turns touches into a scroll offset, mScrollY,
 * measured in pixels from the first item. onTouchEvent moves the offset while dragging. On release
 * it starts the Scroller with a fling or a snap that always ends on a multiple of mItemHeight.
 * computeScroll then drives the animation frame by frame and, when it finishes, fixes
 * mCurrentPosition and reports it. Row height is only known after onSizeChanged, so a position set
 * earlier is stored and turned into an offset once the size arrives.
 */
package com.sobot.callsdk.v6.widget.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.sobot.callsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖向列出文字，中间一行为选中项，上下拖动或甩动后停在最近的一项上。
 * 离中间越远的文字越小、越淡。
 */
public class SobotWheelPicker extends View {

    /**
     * 静止
     */
    public static final int SCROLL_STATE_IDLE = 0;
    /**
     * 手指拖动中
     */
    public static final int SCROLL_STATE_DRAGGING = 1;
    /**
     * 松手后惯性滚动或归位中
     */
    public static final int SCROLL_STATE_SCROLLING = 2;

    /**
     * 同时可见的行数（奇数，中间一行为选中项）
     */
    private static final int VISIBLE_ITEM_COUNT = 5;

    /**
     * The picker holds its own copy of the items; setData replaces the contents rather than
     * keeping the caller's list.
     */
    private final List<String> mData = new ArrayList<>();
    private OnWheelChangeListener mListener;

    private final Paint mTextPaint;
    private final Paint mLinePaint;
    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;

    private final float mTextSize;
    private final int mSelectedTextColor;
    private final int mTextColor;

    /**
     * This is the height of one row in pixels: the content height divided by VISIBLE_ITEM_COUNT.
     * It stays zero until the first size change, and drawing and touch handling both check for
     * that.
     */
    private int mItemHeight;
    /**
     * 列表滚过的距离：第 i 项在 i * mItemHeight 处居中
     */
    private int mScrollY;
    /**
     * The selected index changes only when a scroll settles, through setData, or through a
     * non-animated setSelectedItemPosition.
     */
    private int mCurrentPosition;
    private int mScrollState = SCROLL_STATE_IDLE;
    private float mLastY;
    private float mDownY;
    private boolean mIsDragging;

    public SobotWheelPicker(Context context) {
        this(context, null);
    }

    public SobotWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text size is 17sp in pixels, for example 51 at density 3 with the default font
        // scale.
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, getResources().getDisplayMetrics());
        mSelectedTextColor = getResources().getColor(R.color.sobot_call_wenzi_gray1);
        mTextColor = getResources().getColor(R.color.sobot_call_wenzi_gray2);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(mTextSize);
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(getResources().getColor(R.color.sobot_call_line_color));
        mLinePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density * 0.5f));

        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * 设置显示的文字；原来的选中位置超出新数据时改为最后一项
     */
    public void setData(List<String> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        if (!mScroller.isFinished()) {
            mScroller.forceFinished(true);
        }
        // Clamping keeps the old selection when it still fits. Position 7 with 5 new items becomes
        // 4, and any position with no items becomes 0. Before layout mItemHeight is 0, so the
        // offset stays 0 until onSizeChanged.
        mCurrentPosition = clampPosition(mCurrentPosition);
        mScrollY = mCurrentPosition * mItemHeight;
        setScrollState(SCROLL_STATE_IDLE);
        invalidate();
    }

    /**
     * 选中某一项；animated 为 true 且已布局时滚动过去，否则直接跳到该项。直接跳转不回调 onWheelSelected
     */
    public void setSelectedItemPosition(int position, boolean animated) {
        position = clampPosition(position);
        // Without a size there is no row height to animate over, so the call falls back to a
        // direct jump.
        if (animated && mItemHeight > 0) {
            if (!mScroller.isFinished()) {
                mScroller.forceFinished(true);
            }
            // The Scroller runs from the current offset to the target row. computeScroll finishes
            // the move and reports onWheelSelected if the position changed.
            mScroller.startScroll(0, mScrollY, 0, position * mItemHeight - mScrollY);
            setScrollState(SCROLL_STATE_SCROLLING);
            postInvalidateOnAnimation();
        } else {
            if (!mScroller.isFinished()) {
                mScroller.forceFinished(true);
            }
            mCurrentPosition = position;
            mScrollY = position * mItemHeight;
            setScrollState(SCROLL_STATE_IDLE);
            invalidate();
        }
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.mListener = listener;
    }

    private int clampPosition(int position) {
        if (mData.isEmpty() || position < 0) {
            return 0;
        }
        return Math.min(position, mData.size() - 1);
    }

    private int getMaxScrollY() {
        // With no items the product is negative, so the bound stays 0 and nothing can scroll.
        return Math.max(0, (mData.size() - 1) * mItemHeight);
    }

    private void setScrollState(int state) {
        // The listener hears only real changes, so repeated calls with the same state stay silent.
        if (mScrollState != state) {
            mScrollState = state;
            if (mListener != null) {
                mListener.onWheelScrollStateChanged(state);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default row is 2.6 times the text size. For example, 51px text gives 132px rows and
        // a wanted height of 660px plus padding for five rows; the parent's measure spec may
        // override this.
        int defaultItemHeight = (int) (mTextSize * 2.6f);
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(defaultItemHeight * VISIBLE_ITEM_COUNT + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The row height is at least 1, so the divisions by mItemHeight never divide by zero. The
        // offset is rebuilt from the selected position, so a selection made before layout lands in
        // the right place.
        mItemHeight = Math.max(1, (h - getPaddingTop() - getPaddingBottom()) / VISIBLE_ITEM_COUNT);
        mScrollY = mCurrentPosition * mItemHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mItemHeight <= 0) {
            return;
        }
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        // 选中行上下的分割线
        float top = centerY - mItemHeight / 2f;
        float bottom = centerY + mItemHeight / 2f;
        canvas.drawLine(getPaddingLeft(), top, getWidth() - getPaddingRight(), top, mLinePaint);
        canvas.drawLine(getPaddingLeft(), bottom, getWidth() - getPaddingRight(), bottom, mLinePaint);

        if (mData.isEmpty()) {
            return;
        }
        // One row beyond the two visible on each side is drawn, so rows sliding in at the edges
        // appear while scrolling.
        int half = VISIBLE_ITEM_COUNT / 2 + 1;
        // middle is the row nearest the center; for example, offset 260 with 100px rows gives row
        // 3.
        int middle = Math.round(mScrollY / (float) mItemHeight);
        for (int i = middle - half; i <= middle + half; i++) {
            if (i < 0 || i >= mData.size()) {
                continue;
            }
            float itemCenterY = centerY + i * mItemHeight - mScrollY;
            // The distance is scaled so that 1 means two and a half rows from the center. One row
            // away gives 0.4, two rows give 0.8, and three rows give 1.2, which is skipped.
            float distance = Math.abs(itemCenterY - centerY) / (mItemHeight * (VISIBLE_ITEM_COUNT / 2f + 0.5f));
            if (distance >= 1f) {
                continue;
            }
            // At distance 0.4 the text is drawn at 90% size with alpha 193; at 0.8 it is drawn at
            // 80% size with alpha 132.
            float scale = 1f - 0.25f * distance;
            mTextPaint.setTextSize(mTextSize * scale);
            mTextPaint.setColor(Math.abs(itemCenterY - centerY) < mItemHeight / 2f ? mSelectedTextColor : mTextColor);
            // Alpha is set after the color because setColor also replaces the alpha.
            mTextPaint.setAlpha((int) (255 * (1f - 0.6f * distance)));
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // Shifting by half of ascent plus descent centers the glyphs vertically on
            // itemCenterY.
            float baseline = itemCenterY - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(mData.get(i), centerX, baseline, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without items or a size, the event goes to the default View handling and no tracker is
        // created.
        if (!isEnabled() || mData.isEmpty() || mItemHeight <= 0) {
            return super.onTouchEvent(event);
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.forceFinished(true);
                }
                mDownY = event.getY();
                mLastY = mDownY;
                mIsDragging = false;
                if (getParent() != null) {
                    // The parent is asked not to intercept, so a scrolling container around the
                    // wheel cannot take over a vertical drag. Returning true on down keeps the
                    // following events coming here.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                float y = event.getY();
                // Movement must exceed the touch slop before it counts as a drag, so a tap does
                // not scroll.
                if (!mIsDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    mIsDragging = true;
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                if (mIsDragging) {
                    // Moving the finger up lowers y and raises the offset, bringing later items to
                    // the center.
                    scrollToY(mScrollY + (int) (mLastY - y));
                }
                // mLastY follows every move. Once dragging starts, the first step therefore covers
                // only the distance since the previous event, not the slop already travelled.
                mLastY = y;
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Velocity is measured in pixels per second and capped at the system maximum; the
                // tracker is recycled right after.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                int velocityY = (int) mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (mIsDragging && Math.abs(velocityY) > mMinFlingVelocity) {
                    // The velocity is negated because the offset grows opposite to the finger, and
                    // the fling is limited to the offset range. Its end is then rounded to a row;
                    // for example, 347 with 100px rows ends at 300.
                    mScroller.fling(0, mScrollY, 0, -velocityY, 0, 0, 0, getMaxScrollY());
                    // 停在最近的一项上
                    mScroller.setFinalY(Math.round(mScroller.getFinalY() / (float) mItemHeight) * mItemHeight);
                } else {
                    // A slow release or a tap snaps to the nearest row; for example, offset 160
                    // with 100px rows goes to 200. Even a zero distance passes through
                    // computeScroll, which settles the state.
                    int target = Math.round(mScrollY / (float) mItemHeight) * mItemHeight;
                    mScroller.startScroll(0, mScrollY, 0, target - mScrollY);
                }
                mIsDragging = false;
                setScrollState(SCROLL_STATE_SCROLLING);
                postInvalidateOnAnimation();
                return true;
            }
            default:
                return true;
        }
    }

    private void scrollToY(int y) {
        // The offset is clamped between 0 and the last row, and only a real change notifies
        // onWheelScrolled and redraws.
        int newY = Math.max(0, Math.min(y, getMaxScrollY()));
        if (newY != mScrollY) {
            mScrollY = newY;
            if (mListener != null) {
                mListener.onWheelScrolled(mScrollY);
            }
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // Only animations started by a touch release or an animated selection run here; other
        // redraws pass straight through.
        if (mScrollState != SCROLL_STATE_SCROLLING) {
            return;
        }
        if (mScroller.computeScrollOffset()) {
            scrollToY(mScroller.getCurrY());
            postInvalidateOnAnimation();
        } else {
            // The final offset is rounded and clamped onto a row, so mScrollY and mCurrentPosition
            // agree again.
            int position = clampPosition(Math.round(mScrollY / (float) mItemHeight));
            mScrollY = position * mItemHeight;
            invalidate();
            boolean changed = position != mCurrentPosition;
            mCurrentPosition = position;
            // The state turns idle before onWheelSelected is called, so the listener sees a
            // settled wheel; an unchanged position reports nothing.
            setScrollState(SCROLL_STATE_IDLE);
            if (changed && mListener != null) {
                mListener.onWheelSelected(position);
            }
        }
    }

    public interface OnWheelChangeListener {
        /**
         * 滚动中，offset 为列表滚过的距离
         */
        void onWheelScrolled(int offset);

        /**
         * 停下后选中了新的一项
         */
        void onWheelSelected(int position);

        /**
         * 滚动状态变化：SCROLL_STATE_IDLE、SCROLL_STATE_DRAGGING、SCROLL_STATE_SCROLLING
         */
        void onWheelScrollStateChanged(int state);
    }
}
