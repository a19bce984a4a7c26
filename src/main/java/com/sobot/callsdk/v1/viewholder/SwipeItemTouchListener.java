/*
 * onInterceptTouchEvent decides each gesture: on down it records the point and row, then claims
 * the gesture when an open row must close or when a horizontal drag passes the touch slop. Once
 * claimed, onTouchEvent scrolls the row and settles it on release. The two callbacks share state
 * in fields, reset on every ACTION_DOWN, so one listener instance serves one gesture at a time.
 */
package com.sobot.callsdk.v1.viewholder;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callsdk.R;

/**
 * 列表行的左滑删除：手指横向拖动一行时，整行向左滚动，露出行内右侧的删除区（id 为 menuLayout，
 * 排在行宽以外的部分）；松手时滑过一半就停在打开位置，否则收回。
 * 有一行打开时，按在别的行上只收回这一行；在打开的行上点一下（如点删除）后它也收回。
 * 列表回收一行（如删除后刷新）时，这一行收回，免得复用时带着打开的位置。
 */
public class SwipeItemTouchListener implements RecyclerView.OnItemTouchListener {

    private static final int ANIM_DURATION = 200;

    /**
     * -1 means not read yet; it is filled from ViewConfiguration on the first event.
     */
    private int touchSlop = -1;
    private float downX;
    private float downY;
    /**
     * Each move scrolls by the distance from this x, not from downX, so scrolling is incremental.
     */
    private float lastX;
    /**
     * 手指按下的行
     */
    private View touchedView;
    /**
     * 当前停在打开位置的行
     */
    private View openedView;
    /**
     * 按下的行最多能向左滚动的距离（删除区露出的宽度）
     */
    private int maxScroll;
    private boolean dragging;
    /**
     * 本次手势只用来收回已打开的行，其余事件都吃掉
     */
    private boolean swallow;
    /**
     * The list the recycle listener was added to, so the listener is added once per list, not on
     * every touch.
     */
    private RecyclerView attachedTo;

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (touchSlop < 0) {
            touchSlop = ViewConfiguration.get(rv.getContext()).getScaledTouchSlop();
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (attachedTo != rv) {
                    attachedTo = rv;
                    rv.addRecyclerListener(new RecyclerView.RecyclerListener() {
                        @Override
                        public void onViewRecycled(RecyclerView.ViewHolder holder) {
                            // Scrolling a recycled row back to 0 keeps a reused holder from
                            // showing up half open.
                            holder.itemView.scrollTo(0, 0);
                            if (openedView == holder.itemView) {
                                openedView = null;
                            }
                        }
                    });
                }
                downX = e.getX();
                downY = e.getY();
                lastX = downX;
                dragging = false;
                swallow = false;
                // Can be null when the touch lands between rows or below the last one.
                touchedView = rv.findChildViewUnder(downX, downY);
                // A touch anywhere but the open row, empty space included, only closes that row.
                // Returning true sends the rest of the gesture to onTouchEvent, where swallow
                // drops it, so the row under the finger gets no click.
                if (openedView != null && openedView != touchedView) {
                    smoothScrollTo(openedView, 0);
                    openedView = null;
                    touchedView = null;
                    swallow = true;
                    return true;
                }
                // Measured on every down because rows can have different layouts; 0 disables
                // dragging for this gesture.
                maxScroll = touchedView == null ? 0 : getMenuScrollRange(touchedView);
                return false;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only when the horizontal distance beats both the slop and the
                // vertical distance. With a slop of 8, a move of dx -20, dy 5 starts a drag, but
                // dx -20, dy 25 leaves the gesture to vertical scrolling. A rightward dx also
                // counts, which lets an open row be dragged shut.
                if (touchedView != null && maxScroll > 0) {
                    float dx = e.getX() - downX;
                    float dy = e.getY() - downY;
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        dragging = true;
                        // lastX restarts at the current point, so the distance already moved
                        // inside the slop is not applied as a jump.
                        lastX = e.getX();
                        ViewParent parent = rv.getParent();
                        if (parent != null) {
                            // Stops an outer scrolling parent from taking over the horizontal
                            // gesture.
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                        return true;
                    }
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 在打开的行上点了一下：点击照常交给行内控件，随后收回这一行
                if (!dragging && openedView != null && openedView == touchedView) {
                    final View view = openedView;
                    // Cleared at once, so a new down during the close animation does not try to
                    // close this row again.
                    openedView = null;
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            smoothScrollTo(view, 0);
                        }
                    });
                }
                touchedView = null;
                return false;
            default:
                return false;
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        int action = e.getActionMasked();
        // Every event of a closing gesture is eaten until the finger lifts.
        if (swallow) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                swallow = false;
            }
            return;
        }
        if (touchedView == null) {
            return;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                // getScrollX grows as the content moves left, so moving the finger 30 px left adds
                // 30; the result is clamped to 0..maxScroll.
                int scroll = touchedView.getScrollX() + (int) (lastX - e.getX());
                touchedView.scrollTo(Math.max(0, Math.min(scroll, maxScroll)), 0);
                lastX = e.getX();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // The threshold is half the menu width. With maxScroll 160, a release at 81 opens
                // the row and a release at 80 closes it.
                if (touchedView.getScrollX() > maxScroll / 2) {
                    smoothScrollTo(touchedView, maxScroll);
                    openedView = touchedView;
                } else {
                    smoothScrollTo(touchedView, 0);
                    // A row dragged shut from open is no longer the open row.
                    if (openedView == touchedView) {
                        openedView = null;
                    }
                }
                dragging = false;
                touchedView = null;
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * 删除区右边缘超出行宽的部分；行内没有删除区或删除区已完全显示时为 0（不能左滑）
     */
    private int getMenuScrollRange(View itemView) {
        View menu = itemView.findViewById(R.id.menuLayout);
        if (menu == null) {
            return 0;
        }
        // getRight is relative to the menu's parent, so the left of each ancestor up to the row is
        // added to get the right edge in row coordinates. For example, a row 1080 wide with the
        // menu's right edge at 1240 gives a range of 160.
        int right = menu.getRight();
        ViewParent parent = menu.getParent();
        while (parent instanceof View && parent != itemView) {
            right += ((View) parent).getLeft();
            parent = parent.getParent();
        }
        return Math.max(0, right - itemView.getWidth());
    }

    private void smoothScrollTo(final View view, int x) {
        // Animates from the current scroll, so a release in the middle of a drag continues
        // smoothly from where the finger left the row.
        ValueAnimator animator = ValueAnimator.ofInt(view.getScrollX(), x);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.start();
    }
}
