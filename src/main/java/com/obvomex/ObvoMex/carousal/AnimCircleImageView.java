/*
 * An ImageView that draws a white outline arc over its image, growing counterclockwise from the
 * top until it forms a full circle. startAnimation resets the sweep and sets the flag that onDraw
 * checks. Each onDraw call then draws the arc, advances the sweep and invalidates the view to
 * request the next frame. The oval's bounds come from onSizeChanged.
 */
package com.obvomex.ObvoMex.carousal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AnimCircleImageView extends ImageView {

    private final int STROKE_WIDTH = 2;
    /**
     * The padding of 1 equals half of the 2 px stroke, so the stroke, which is centered on the
     * oval, stays inside the view.
     */
    private final int WALL_PADDING = 1;
    /**
     * A negative increment makes the arc sweep counterclockwise from mStart, -90 degrees, which is
     * the top of the oval.
     */
    private static final float SWEEP_INC = -8f;
    private Paint mPaint;
    private RectF mBigOval;
    private float mSweep;
    private float mStart = -90f;
    private int width;
    private int height;
    private boolean shouldStartAnimation;
    /**
     * With this false, drawArc draws only the curve, with no lines to the center.
     */
    private boolean use_centre = false;

    public AnimCircleImageView(Context context) {
        super(context);
        init();
    }

    public AnimCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnimCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(ContextCompat.getColor(getContext(), android.R.color.white));
        mPaint.setStrokeWidth(STROKE_WIDTH);
        mPaint.setStyle(Paint.Style.STROKE);
        // width and height are still 0 here, so right and bottom start at -1 until onSizeChanged
        // sets them.
        mBigOval = new RectF(WALL_PADDING, WALL_PADDING, width - WALL_PADDING, height - WALL_PADDING);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        // The spec sizes are recorded only when a drawable is set.
        if (d != null) {
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        mBigOval.right = width - WALL_PADDING;
        mBigOval.bottom = height - WALL_PADDING;
    }

    public void startAnimation() {
        shouldStartAnimation = true;
        mSweep = 0f;
        invalidate();
    }

    public void removeCircle() {
        shouldStartAnimation = true;
        mSweep = 0f;
        invalidate();
        // invalidate only schedules a redraw, and the flag is false again before that redraw runs,
        // so onDraw draws no arc and the old one disappears.
        shouldStartAnimation = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shouldStartAnimation) {
            canvas.drawArc(mBigOval, mStart, mSweep, use_centre, mPaint);
            // The sweep reaches -360 after 45 steps. The test still passes at -360, so the sweep
            // steps once more to -368, the next frame draws a full circle, and the redraws then
            // stop.
            if (mSweep >= -360.0f) {
                mSweep += SWEEP_INC;
                invalidate();
            }
        }
    }
}
