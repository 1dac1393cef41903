/*
 * Shows a round-cropped photo centred over a square background inside a FrameLayout, with both
 * child views stacked at the centre. Bitmap sizes come from the intrinsic size of
 * img_transparent_bg, less a margin of one fifth of its width, and are fixed once in initLayout.
 * Both children start invisible; setImage shows the front view with a placeholder, then swaps in
 * the loaded photo once ImageLoader delivers it, scaled and masked to a circle. doRotate attaches
 * a single two-second full turn to the back view, and startAnimation only makes the whole view
 * visible.
 */
package com.obvomex.ObvoMex.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * Photos scroll feed custom view
 *
 */
public class FeedImageView extends FrameLayout {

    /**
     * Front view, added after the back view, so the FrameLayout draws it on top; it holds the
     * placeholder or the circular photo.
     */
    private ImageView mFrontImageView;
    private ImageView mBackImageView;
    /**
     * Intrinsic height and width of img_transparent_bg, the reference size for every bitmap built
     * here.
     */
    private int mHeight;
    private int mWidth;
    /**
     * One fifth of the width; for a 100 px wide background this is 20, so bitmaps are 80 px wide.
     */
    private int mMargin;

    public FeedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    public FeedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public FeedImageView(Context context) {
        super(context);
        initLayout();
    }

    private void initLayout() {
        //set default height and width for bitmaps
        Drawable d = getResources().getDrawable(R.drawable.img_transparent_bg);
        mHeight = d.getIntrinsicHeight();
        mWidth = d.getIntrinsicWidth();
        mMargin = mWidth / 5;

        // Back view forced square on its larger measured side, so a 120x90 measurement becomes
        // 120x120 and the background is never squashed.
        mBackImageView = new ImageView(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                int size = getMeasuredWidth() > getMeasuredHeight() ? getMeasuredWidth() : getMeasuredHeight();
                setMeasuredDimension(size, size);
            }
        };

        // ---- layout settings: centered in the parent ----
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Centre gravity on both children makes the front photo sit exactly over the back
        // background.
        layoutParams.gravity = Gravity.CENTER;
        mBackImageView.setLayoutParams(layoutParams);

        // ---- settings ----
        mBackImageView.setBackgroundResource(R.drawable.img_transparent_bg);
        // Hidden until the parent decides to show it; no code here makes it visible again.
        mBackImageView.setVisibility(View.INVISIBLE);
        addView(mBackImageView);

        mFrontImageView = new ImageView(getContext());
        mFrontImageView.setVisibility(View.INVISIBLE);
        layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        mFrontImageView.setLayoutParams(layoutParams);
        addView(mFrontImageView);
    }

    public void startAnimation(int offset) {
        setVisibility(VISIBLE);
    }

    /**
     * A blank path is ignored and leaves the current image as it is. Otherwise the placeholder is
     * set first, so the previous photo is cleared while the asynchronous load runs.
     */
    public void setImage(String imagePath) {
        if (!StringUtils.isBlank(imagePath)) {
            //clear last photo and set default
            mFrontImageView.setImageResource(R.drawable.img_wheel_avatar);
            mFrontImageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(imagePath, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // Failure, cancellation or a null bitmap all leave the placeholder in place.
                    if (bitmap != null)
                        mFrontImageView.setImageBitmap(getDefaultImage(bitmap));
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
    }

    public void doRotate() {
        rotateAnimation(mBackImageView);
    }

    /**
     * Builds a transparent ARGB_8888 canvas of (width - margin) by (height - margin) and draws an
     * opaque circle in its centre. The source bitmap is then drawn with SRC_IN, so only pixels
     * inside the circle survive. With a 100x80 background and a margin of 20, the canvas is 80x60,
     * the radius is 30 and the centre is (40, 30). If allocation fails, null is returned.
     */
    private Bitmap getRoundedRectBitmap(Bitmap bitmap) {
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(mWidth - mMargin, mHeight - mMargin, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);

            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, mWidth - mMargin, mHeight - mMargin);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            // The smaller side is used so the circle always fits inside the canvas.
            int diameter = mWidth - mMargin < mHeight - mMargin ?
                    mWidth - mMargin : mHeight - mMargin;
            int radius = diameter / 2;
            int cx = (mWidth - mMargin) / 2;
            int cy = (mHeight - mMargin) / 2;

            canvas.drawCircle(cx,
                    cy,
                    radius, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // The same rect serves as source and destination, which relies on getDefaultImage
            // having already scaled the bitmap to exactly this size.
            canvas.drawBitmap(bitmap, rect, rect, paint);
        } catch (NullPointerException | OutOfMemoryError e){};
        return result;
    }

    /**
     * Scaling goes straight to the target size without keeping the aspect ratio, so a non-square
     * photo is stretched before it is cropped to a circle.
     */
    private Bitmap getDefaultImage(Bitmap result) {
        result = Bitmap.createScaledBitmap(result, mWidth - mMargin, mHeight - mMargin, true);
        return getRoundedRectBitmap(result);
    }

    private Bitmap getWhiteBitmap() {
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(mWidth - mMargin, mHeight - mMargin, Bitmap.Config.ARGB_8888);
            result.eraseColor(Color.WHITE);
            Canvas canvas = new Canvas(result);

            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, mWidth - mMargin, mHeight - mMargin);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            int diameter = mWidth - mMargin < mHeight - mMargin ?
                    mWidth - mMargin : mHeight - mMargin;
            int radius = diameter / 2;
            int cx = (mWidth - mMargin) / 2;
            int cy = (mHeight - mMargin) / 2;

            canvas.drawCircle(cx,
                    cy,
                    radius, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        } catch (NullPointerException | OutOfMemoryError e){}

        return result;
    }

    /**
     * One full turn about the view's own centre, run once over 2000 ms; fillAfter keeps the end
     * state after the animation finishes.
     */
    private void rotateAnimation(View v) {
        Animation r = new RotateAnimation(0f,
                360f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        r.setDuration(2000);
        r.setRepeatCount(0);
        r.setFillAfter(true);
        v.setAnimation(r);
    }
}
