/*
 * Draws its own white rounded card in onDraw, under its children, with a painted shadow. It pads
 * itself so the children stay inside the card and the shadow has room around it.
 */
package com.sobot.callbase.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 带阴影的圆角卡片容器：在四周留出阴影的空间，画一张白色圆角底板和它的阴影，子 View 放在底板上。
 */
public class SobotShadowLayout extends FrameLayout {
    private static final int SHADOW_COLOR = 0x1A000000;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mShadowRadius;
    private final float mCornerRadius;

    public SobotShadowLayout(Context context) {
        this(context, null);
    }

    public SobotShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Example at density 2: shadow radius 12 px, corner radius 16 px, shadow offset 4 px down,
        // and 12 px of extra padding on every side.
        mShadowRadius = 6 * density;
        mCornerRadius = 8 * density;
        // Needed because FrameLayout otherwise skips onDraw, and the card would not be painted.
        setWillNotDraw(false);
        // setShadowLayer 需要软件绘制
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mPaint.setColor(Color.WHITE);
        mPaint.setShadowLayer(mShadowRadius, 0, mShadowRadius / 3, SHADOW_COLOR);
        int pad = (int) mShadowRadius;
        // Added to any padding set in the layout, so the children sit within the card's inset
        // bounds.
        setPadding(getPaddingLeft() + pad, getPaddingTop() + pad, getPaddingRight() + pad, getPaddingBottom() + pad);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The card is inset by the shadow radius on every side, matching the padding added in the
        // constructor.
        mRect.set(mShadowRadius, mShadowRadius, getWidth() - mShadowRadius, getHeight() - mShadowRadius);
        canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
        super.onDraw(canvas);
    }
}
