/*
 * Draws a vertical picker column whose middle row is the selection, moved by dragging, flinging or
 * tapping, and always settling on a whole item. The only scroll state is mScrollY. onTouchEvent
 * changes it directly, smoothScrollTo animates it to index × mItemHeight, and onDraw places item i
 * at centerY + i × mItemHeight − mScrollY. When an animation ends, or is cut short by a new touch
 * or a setter, selectItem stores the index and notifies the listener only if the index changed.
 * Text size and line spacing set mItemHeight, which also sets the measured height of seven rows.
 */
package com.sobot.callbase.widget.timePicker.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.sobot.callbase.widget.timePicker.listener.SobotOnItemSelectedListener;
import com.sobot.callbase.widget.timePicker.model.SobotIPickerViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：竖向滚动的一列选项，中间一行为选中项。上下拖动、甩动或点上下的选项都会滚动，停稳后回调选中位置。
 * 选项文字：实现了 SobotIPickerViewData 的取 getPickerViewText()，其它取 toString()。
 */
public class SobotWheelView extends View {
    /**
     * Number of rows the measured height is sized for. onDraw also uses it, with one extra row on
     * each side, to choose which items to draw.
     */
    private static final int VISIBLE_ITEMS = 7;

    private final Paint mPaintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintDivider = new Paint();
    private final GestureDetector mGestureDetector;

    private List<?> mItems = new ArrayList<>();
    private String mLabel;
    private boolean mCenterLabel = true;
    private float mLineSpacingMultiplier = 1.6f;
    /**
     * Row height in pixels: (descent − ascent) of the center paint times mLineSpacingMultiplier.
     * Every scroll position and index conversion divides or multiplies by it.
     */
    private float mItemHeight;

    /** 第 0 项在中间时为 0，向上滚动一项加 mItemHeight */
    private float mScrollY;
    /**
     * Index the wheel last settled on. It changes only in setItems, setCurrentItem and selectItem,
     * so during a drag or an animation it still holds the old value.
     */
    private int mSelectedItem;
    /**
     * Non-null only while a snap animation runs. onTouchEvent checks it so a second snap is not
     * started on finger-up.
     */
    private ValueAnimator mAnimator;
    private SobotOnItemSelectedListener mListener;
    /**
     * Finger y from the previous touch event, so each ACTION_MOVE scrolls by the change since the
     * last event, not since the down.
     */
    private float mLastY;

    public SobotWheelView(Context context) {
        this(context, null);
    }

    public SobotWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaintOuter.setTextAlign(Paint.Align.CENTER);
        mPaintCenter.setTextAlign(Paint.Align.CENTER);
        mPaintOuter.setColor(0xFFA8A8A8);
        mPaintCenter.setColor(0xFF2A2A2A);
        mPaintDivider.setColor(0xFFD5D5D5);
        // At least 1 px, otherwise half a density-independent pixel; for example, density 3 gives
        // 1.5 px.
        mPaintDivider.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density * 0.5f));
        // Must run before any gesture arrives, because it computes mItemHeight, which flings and
        // taps divide by.
        setTextSize(17);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector go on to report fling and single-tap
                // for the same gesture.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // 甩动：按速度多滚一段距离后停在整项上
                float distance = -velocityY * 0.25f;
                smoothScrollTo(Math.round((mScrollY + distance) / mItemHeight), 400);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // 点中心上下的选项，滚到该项
                int rows = Math.round((e.getY() - getHeight() / 2f) / mItemHeight);
                smoothScrollTo(Math.round(mScrollY / mItemHeight) + rows, 200);
                return true;
            }
        });
    }

    /**
     * 选项列表；选中位置保持不变（超出新列表时取最后一项）
     */
    public void setItems(List<?> items) {
        // Null becomes an empty list. The caller's list is kept by reference, so later changes to
        // it appear on the next draw.
        mItems = items == null ? new ArrayList<>() : items;
        // With an empty list, size − 1 is −1; min gives −1 and max lifts it to 0, so the index is
        // 0 even though no item exists.
        int index = Math.max(0, Math.min(mSelectedItem, mItems.size() - 1));
        // Runs after the list is replaced, so the settle inside stopAnimator is clamped to the new
        // size and may notify the listener; the assignment below then overrides it without a
        // callback.
        stopAnimator();
        mSelectedItem = index;
        mScrollY = index * mItemHeight;
        invalidate();
    }

    public void setCurrentItem(int index) {
        stopAnimator();
        // Clamped like setItems. It does not notify the listener, because it bypasses selectItem.
        mSelectedItem = Math.max(0, Math.min(index, mItems.size() - 1));
        mScrollY = mSelectedItem * mItemHeight;
        invalidate();
    }

    public int getCurrentItem() {
        return mSelectedItem;
    }

    public void setOnItemSelectedListener(SobotOnItemSelectedListener listener) {
        mListener = listener;
    }

    /**
     * 文字大小（sp）
     */
    public void setTextSize(float sp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
        mPaintOuter.setTextSize(px);
        mPaintCenter.setTextSize(px);
        // Row height follows the text size, so updateItemHeight also re-measures the view.
        updateItemHeight();
    }

    public void setTextColorCenter(int color) {
        mPaintCenter.setColor(color);
        invalidate();
    }

    public void setTextColorOut(int color) {
        mPaintOuter.setColor(color);
        invalidate();
    }

    public void setDividerColor(int color) {
        mPaintDivider.setColor(color);
        invalidate();
    }

    /**
     * 行高为文字高度的倍数
     */
    public void setLineSpacingMultiplier(float multiplier) {
        // Zero and negative values are ignored, so mItemHeight never becomes zero through this
        // setter.
        if (multiplier > 0) {
            mLineSpacingMultiplier = multiplier;
            updateItemHeight();
        }
    }

    /**
     * 单位文字，例如“年”
     */
    public void setLabel(String label) {
        mLabel = label;
        invalidate();
    }

    /**
     * true：单位只在中间一行右侧显示一次；false：每个选项后都带单位
     */
    public void isCenterLabel(boolean centerLabel) {
        mCenterLabel = centerLabel;
        invalidate();
    }

    private void updateItemHeight() {
        Paint.FontMetrics fm = mPaintCenter.getFontMetrics();
        mItemHeight = (fm.descent - fm.ascent) * mLineSpacingMultiplier;
        // Keeps the current selection centered under the new row height.
        mScrollY = mSelectedItem * mItemHeight;
        requestLayout();
        invalidate();
    }

    private String getItemText(int index) {
        Object item = mItems.get(index);
        String text = item instanceof SobotIPickerViewData ? ((SobotIPickerViewData) item).getPickerViewText() : String.valueOf(item);
        if (!mCenterLabel && mLabel != null) {
            text = text + mLabel;
        }
        return text;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Seven rows plus padding, rounded up; for example, a 50.4 px row gives ceil(352.8) = 353.
        // resolveSize still respects an exact or at-most height from the parent.
        int height = (int) Math.ceil(mItemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float top = centerY - mItemHeight / 2f;
        float bottom = centerY + mItemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, mPaintDivider);
        canvas.drawLine(0, bottom, getWidth(), bottom, mPaintDivider);
        // Dividers are drawn first, so they show even when there are no items.
        if (mItems.isEmpty() || mItemHeight <= 0) {
            return;
        }
        Paint.FontMetrics fm = mPaintCenter.getFontMetrics();
        // Moves the baseline so the glyphs are centered on y. With ascent −40 and descent 10, the
        // offset is 15 and the baseline sits 15 px below the row center.
        float baselineOffset = -(fm.ascent + fm.descent) / 2f;
        float centerX = getWidth() / 2f;
        // Items near the visible window. With mScrollY 250 and 50 px rows, first = 5 − 3 − 1 = 1
        // and last = 10; the loop then clamps both ends to the list.
        int first = (int) Math.floor(mScrollY / mItemHeight) - VISIBLE_ITEMS / 2 - 1;
        int last = first + VISIBLE_ITEMS + 2;
        for (int i = Math.max(0, first); i <= Math.min(mItems.size() - 1, last); i++) {
            float y = centerY + i * mItemHeight - mScrollY;
            // Only a row whose center lies strictly between the dividers gets the center paint.
            boolean inCenter = y > top && y < bottom;
            canvas.drawText(getItemText(i), centerX, y + baselineOffset, inCenter ? mPaintCenter : mPaintOuter);
        }
        if (mCenterLabel && mLabel != null && mLabel.length() > 0) {
            // Uses mSelectedItem, not the scrolled position, so during a drag the label stays
            // placed by the width of the last settled item.
            String text = getItemText(Math.max(0, Math.min(mSelectedItem, mItems.size() - 1)));
            // Text is center-aligned, so this centers the label about 6 px after the right edge of
            // the selected text.
            float x = centerX + mPaintCenter.measureText(text) / 2f + mPaintCenter.measureText(mLabel) / 2f + 6;
            canvas.drawText(mLabel, x, centerY + baselineOffset, mPaintCenter);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on an empty list leaves the gesture to the parent views.
        if (mItems.isEmpty()) {
            return false;
        }
        // The detector sees every event first. On finger-up, handled is true when a fling or tap
        // has already started its own snap.
        boolean handled = mGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stopping a running snap here settles on the nearest whole item at the moment of
                // touch, and may notify the listener.
                stopAnimator();
                mLastY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = mLastY - event.getY();
                mLastY = event.getY();
                float max = (mItems.size() - 1) * mItemHeight;
                // The drag may pass each end by one row. For 10 items of 50 px, mScrollY stays
                // within −50 to 500, and the later snap clamps it back.
                mScrollY = Math.max(-mItemHeight, Math.min(max + mItemHeight, mScrollY + dy));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Without this plain snap, a slow drag would leave the wheel between rows.
                if (!handled && mAnimator == null) {
                    smoothScrollTo(Math.round(mScrollY / mItemHeight), 200);
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return true;
    }

    private void smoothScrollTo(int index, long duration) {
        // Clamps the target, so a flick or over-drag past either end animates back to the first or
        // last item.
        final int target = Math.max(0, Math.min(index, mItems.size() - 1));
        stopAnimator();
        // Starts from the current mScrollY, so an interrupted motion continues without a jump.
        mAnimator = ValueAnimator.ofFloat(mScrollY, target * mItemHeight);
        mAnimator.setDuration(duration);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mScrollY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // cancel() still calls onAnimationEnd afterwards. This flag stops a cancelled run from
            // clearing a newer mAnimator and selecting its old target; stopAnimator does the
            // selection instead.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canceled) {
                    return;
                }
                mAnimator = null;
                // Sets the exact row offset, so the wheel ends on the row boundary whatever float
                // value the last frame gave.
                mScrollY = target * mItemHeight;
                selectItem(target);
            }
        });
        mAnimator.start();
    }

    private void stopAnimator() {
        if (mAnimator != null) {
            ValueAnimator animator = mAnimator;
            // Cleared before cancel, so the snap is no longer seen as running while it is
            // cancelled and the nearest item is selected.
            mAnimator = null;
            animator.cancel();
            // 停在手指按下处最近的整项上
            selectItem(Math.max(0, Math.min(Math.round(mScrollY / mItemHeight), mItems.size() - 1)));
        }
    }

    private void selectItem(int index) {
        // The listener fires only on a real change; invalidate still runs so the centered label
        // follows the new index.
        boolean changed = index != mSelectedItem;
        mSelectedItem = index;
        invalidate();
        if (changed && mListener != null) {
            mListener.onItemSelected(index);
        }
    }
}
