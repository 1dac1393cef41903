/*
 * Draws a grey ring, and while spinning, a darker quarter arc that moves round it. Each draw that
 * spins schedules the next frame, so spin starts a self-repeating redraw and stopSpinning ends it.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A wheel with an arc that turns while the view spins ({@link #spin()}, {@link #stopSpinning()}).
 */
public class ProgressWheel extends View {

    /**
     * At 8 degrees per frame, a full turn takes 45 frames.
     */
    private static final int DEGREES_PER_FRAME = 8;
    private static final int ARC_LENGTH = 90;

    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private boolean mSpinning;
    private int mProgress;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float width = 4 * context.getResources().getDisplayMetrics().density;
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(width);
        mRimPaint.setColor(Color.LTGRAY);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeWidth(width);
        mBarPaint.setColor(Color.DKGRAY);
    }

    public void spin() {
        mSpinning = true;
        invalidate();
    }

    public void stopSpinning() {
        mSpinning = false;
        // Resetting the angle makes the next spin start at the top.
        mProgress = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 48 dp, which is 96 px at density 2, and does not add padding.
        int desired = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(desired, widthMeasureSpec), resolveSize(desired, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Strokes are centred on the oval, so an inset of a full stroke width keeps half a width
        // of margin inside the square.
        float inset = mBarPaint.getStrokeWidth();
        int size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        mBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        // Sweeping 360 degrees draws the whole ring.
        canvas.drawArc(mBounds, 360, 360, false, mRimPaint);
        if (mSpinning) {
            // Minus 90 degrees moves the start from the 3 o'clock position to 12 o'clock.
            canvas.drawArc(mBounds, mProgress - 90, ARC_LENGTH, false, mBarPaint);
            mProgress = (mProgress + DEGREES_PER_FRAME) % 360;
            // Requests the next frame. It stops once mSpinning is false, because nothing else
            // posts a redraw.
            postInvalidateOnAnimation();
        }
    }
}
