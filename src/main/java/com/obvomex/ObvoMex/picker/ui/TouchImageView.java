/*
 * Draws the image through one matrix: a fit scale that shows the whole image, times a clamped
 * zoom, centred in the view and then shifted by a pan offset. A pinch changes the zoom through the
 * scale detector. A one-finger drag moves the image only while it is zoomed past 1. Zoom, pan and
 * the last touch point are shared between the touch handling and updateMatrix. updateMatrix runs
 * again when the drawable or the view size changes, because the fit scale needs both.
 */
package com.obvomex.ObvoMex.picker.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image fits the view and can be zoomed (pinch, between the min and max zoom) and moved.
 */
public class TouchImageView extends ImageView {

    private final Matrix mMatrix = new Matrix();
    private final PointF mLastTouch = new PointF();
    private final ScaleGestureDetector mScaleDetector;
    private float mMinZoom = 1f;
    private float mMaxZoom = 3f;
    private float mZoom = 1f;
    private float mTranslateX;
    private float mTranslateY;
    private boolean mDragging;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // ImageView applies setImageMatrix only with the MATRIX scale type, so updateMatrix would
        // have no effect without this.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factor is relative to the previous scale event, so it multiplies the
                // current zoom; setZoom then clamps the product.
                setZoom(mZoom * detector.getScaleFactor());
                return true;
            }
        });
    }

    /**
     * Does not redraw or re-clamp the current zoom; the new bound takes effect at the next
     * setZoom.
     */
    public void setMaxZoom(float maxZoom) {
        mMaxZoom = maxZoom;
    }

    public void setMinZoom(float minZoom) {
        mMinZoom = minZoom;
    }

    /**
     * @param zoom 1 shows the whole image in the view
     */
    public void setZoom(float zoom) {
        // With the default bounds 1 and 3, a request of 4 gives 3 and a request of 0.5 gives 1.
        mZoom = Math.max(mMinZoom, Math.min(mMaxZoom, zoom));
        updateMatrix();
    }

    public void resetZoom() {
        // The pan is cleared before the zoom is set, so the single updateMatrix call recentres the
        // image.
        mTranslateX = 0;
        mTranslateY = 0;
        setZoom(1f);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event before the switch, so it can track both pointers of a
        // pinch while single-finger handling still runs.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouch.set(event.getX(), event.getY());
                mDragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // At zoom 1 or less the whole image already fits, so there is nothing to pan; no
                // panning happens during a pinch either.
                if (mDragging && !mScaleDetector.isInProgress() && mZoom > 1f) {
                    mTranslateX += event.getX() - mLastTouch.x;
                    mTranslateY += event.getY() - mLastTouch.y;
                    updateMatrix();
                }
                // Updated even when nothing moved, so a drag that follows a pinch starts from the
                // current finger and the image does not jump.
                mLastTouch.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // A tap counts as a click only at zoom 1 or less; at higher zoom the same gesture
                // is a drag.
                if (mDragging && mZoom <= 1f) {
                    performClick();
                }
                mDragging = false;
                break;
            // Lifting one finger of a pinch ends the drag, so the final ACTION_UP of that gesture
            // does not fire a click.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
            default:
                break;
        }
        // Consuming ACTION_DOWN is what makes the view receive the rest of the gesture.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // With no size yet or no intrinsic size, the fit ratio below would divide by zero;
        // onSizeChanged and setImageDrawable call this again later.
        if (drawable == null || viewWidth == 0 || viewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float imageWidth = drawable.getIntrinsicWidth();
        float imageHeight = drawable.getIntrinsicHeight();
        // Example: a 1080x1920 view and a 2000x1000 image give fit = min(0.54, 1.92) = 0.54; at
        // zoom 2 the scale is 1.08, so the image is drawn at 2160x1080.
        float fit = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
        float scale = fit * mZoom;
        float scaledWidth = imageWidth * scale;
        float scaledHeight = imageHeight * scale;

        // keep the image over the view: no empty border beyond the centred position
        float maxX = Math.max(0, (scaledWidth - viewWidth) / 2);
        // In that example maxX = (2160 - 1080) / 2 = 540 and maxY = max(0, -420) = 0, so the image
        // can pan 540 px each way horizontally and not at all vertically.
        float maxY = Math.max(0, (scaledHeight - viewHeight) / 2);
        // The clamped values are written back to the fields, so later drags add to the clamped
        // offset, not to an overshoot.
        mTranslateX = Math.max(-maxX, Math.min(maxX, mTranslateX));
        mTranslateY = Math.max(-maxY, Math.min(maxY, mTranslateY));

        mMatrix.reset();
        mMatrix.postScale(scale, scale);
        // The first term centres the scaled image, which is negative when it is larger than the
        // view; the clamped pan is then added to it.
        mMatrix.postTranslate((viewWidth - scaledWidth) / 2 + mTranslateX, (viewHeight - scaledHeight) / 2 + mTranslateY);
        setImageMatrix(mMatrix);
    }
}
