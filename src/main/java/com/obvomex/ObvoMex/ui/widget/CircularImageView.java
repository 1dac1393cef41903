/*
 * Draws the drawable as a circle centred in the view, with an optional white ring around it. Each
 * draw replaces the ImageView's own drawing: the drawable is rendered into a square bitmap, and
 * that bitmap becomes the shader of the circle.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image in a circle, inside a white border.
 */
public class CircularImageView extends ImageView {

    private final Paint mImagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mBorderWidth;

    public CircularImageView(Context context) {
        this(context, null);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Border of 2 dp, which is 4 px at density 2.
        mBorderWidth = (int) (2 * context.getResources().getDisplayMetrics().density);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.WHITE);
    }

    public void setBorderWidth(int borderWidth) {
        mBorderWidth = borderWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        if (drawable == null || width == 0 || height == 0) {
            return;
        }
        int size = Math.min(width, height);
        // A new bitmap for each draw, as wide as the smaller side. The drawable is stretched to
        // fill it, and the scale type is not used.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, size, size);
        drawable.draw(bitmapCanvas);

        mImagePaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float center = size / 2f;
        canvas.save();
        canvas.translate((width - size) / 2f, (height - size) / 2f);
        // With size 100 and a 4 px border, the image circle has a radius of 46.
        canvas.drawCircle(center, center, center - mBorderWidth, mImagePaint);
        if (mBorderWidth > 0) {
            mBorderPaint.setStrokeWidth(mBorderWidth);
            // The stroke is centred on its radius, so a radius of 48 with a width of 4 covers 46
            // to 50. The ring sits just inside the square's edge and borders the image.
            canvas.drawCircle(center, center, center - mBorderWidth / 2f, mBorderPaint);
        }
        canvas.restore();
    }
}
