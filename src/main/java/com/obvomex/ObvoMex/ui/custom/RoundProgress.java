/*
 * Draws a circular progress indicator. A full track, either a bitmap scaled to the content area or
 * a light grey ring, is drawn first. Over it goes the progress, starting at the top and running
 * clockwise through a share of 360 degrees equal to progress over max. The progress is either a
 * second bitmap clipped to a pie wedge or a dark grey arc. Every setter only stores its value and
 * invalidates, so all the geometry is worked out again in `onDraw`.
 */
package com.obvomex.ObvoMex.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress: the track image (or a grey ring) with the progress image (or a colored ring)
 * shown over it from the top, clockwise, as far as progress / max.
 */
public class RoundProgress extends View {

    /**
     * The filter flag smooths bitmaps when they are scaled to fit the destination rectangle.
     */
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final Rect mDest = new Rect();
    private final Path mClip = new Path();
    private Bitmap mTrackBitmap;
    private Bitmap mProgressBitmap;
    /**
     * Defaults to 100. A max of zero or less draws only the track.
     */
    private long mMax = 100;
    private long mProgress;

    public RoundProgress(Context context) {
        this(context, null);
    }

    public RoundProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both rings are 3 dp wide. For example, at density 2 that is 6 px.
        float width = 3 * context.getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(width);
        mTrackPaint.setColor(Color.LTGRAY);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(width);
        mProgressPaint.setColor(Color.DKGRAY);
    }

    public void setBackgroundDrawableTrack(Bitmap bitmap) {
        mTrackBitmap = bitmap;
        invalidate();
    }

    public void setDrawableBitmap(Bitmap bitmap) {
        mProgressBitmap = bitmap;
        invalidate();
    }

    public long getMax() {
        return mMax;
    }

    public void setMax(long max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(long progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 64 dp in each direction unless the parent's measure specs set or limit the
        // size.
        int desired = (int) (64 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(desired, widthMeasureSpec), resolveSize(desired, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is inset by half the stroke width so the stroke stays inside the padded area.
        // Example: with a 6 px stroke, the oval sits 3 px inside the content rectangle.
        float inset = mTrackPaint.getStrokeWidth() / 2;
        mDest.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        mOval.set(mDest.left + inset, mDest.top + inset, mDest.right - inset, mDest.bottom - inset);
        // Progress above max is clamped to a full circle. Example: progress 25 with max 100 gives
        // 360 × 25 / 100 = 90 degrees, a quarter turn.
        float sweep = mMax > 0 ? 360f * Math.min(mProgress, mMax) / mMax : 0;

        if (mTrackBitmap != null) {
            canvas.drawBitmap(mTrackBitmap, null, mDest, mBitmapPaint);
        } else {
            canvas.drawArc(mOval, 0, 360, false, mTrackPaint);
        }
        // Also stops here for negative progress, because its sweep is below zero.
        if (sweep <= 0) {
            return;
        }
        if (mProgressBitmap != null) {
            mClip.reset();
            mClip.moveTo(mDest.exactCenterX(), mDest.exactCenterY());
            // The wedge's radius is the larger side of the content area. That is more than half
            // its diagonal, so the wedge reaches the corners and the clipped bitmap is not cut
            // short.
            float radius = Math.max(mDest.width(), mDest.height());
            mClip.arcTo(new RectF(mDest.exactCenterX() - radius, mDest.exactCenterY() - radius,
                    mDest.exactCenterX() + radius, mDest.exactCenterY() + radius), -90, sweep);
            mClip.close();
            // Save and restore keep the wedge clip from affecting later drawing on this canvas.
            canvas.save();
            canvas.clipPath(mClip);
            canvas.drawBitmap(mProgressBitmap, null, mDest, mBitmapPaint);
            canvas.restore();
        } else {
            // Without a progress bitmap, a dark grey arc of the same sweep is drawn over the track
            // ring.
            canvas.drawArc(mOval, -90, sweep, false, mProgressPaint);
        }
    }
}
