// Stand-in for the widget library's rounded image view (com.sobot.widget.ui.image.SobotRCImageView).
package com.sobot.widget.ui.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可裁成圆形的 ImageView
 */
public class SobotRCImageView extends ImageView {

    private boolean roundAsCircle;
    private final Path clipPath = new Path();

    public SobotRCImageView(Context context) {
        super(context);
    }

    public SobotRCImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SobotRCImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param roundAsCircle true:按宽高中较小的一边裁成圆形
     */
    public void setRoundAsCircle(boolean roundAsCircle) {
        this.roundAsCircle = roundAsCircle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (roundAsCircle && getWidth() > 0 && getHeight() > 0) {
            clipPath.reset();
            clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
            int save = canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restoreToCount(save);
        } else {
            super.onDraw(canvas);
        }
    }
}
