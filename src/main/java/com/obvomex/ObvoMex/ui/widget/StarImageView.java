/*
 * Image view that draws its bitmap through a shader clipped to a regular five-sided polygon around
 * the view centre. When no bitmap is known, it falls back to normal ImageView drawing. The bitmap
 * comes from setImageBitmap or, on the first draw, from the current drawable.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class StarImageView extends ImageView {


    public StarImageView(Context context) {
        super(context);
    }

    public StarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private Bitmap bitmap;

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Cached after the first lookup, so while a bitmap is held, a drawable set later through
        // other setters is not read again.
        if (bitmap == null && getDrawable() != null) {
            bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
        }
        if (bitmap == null) {
            super.onDraw(canvas);
        } else {

            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            Paint fillPaint = new Paint();
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);
            fillPaint.setShader(shader);

            Path path = new Path();

            float centerX = getWidth() / 2;
            float centerY = getHeight() / 2;

            float radius = Math.min(getWidth(), getHeight());
            final int sides = 5;
            final double startAngle = Math.toRadians(45);
            final double step = Math.PI * 2 / sides;

            // Circumradius derived from a side length of half the shorter view dimension: R = (min
            // / 2) / sin(36°), e.g. min 200 gives R ≈ 170.
            double R = radius / 2f / Math.sin(step / 2);
            double x = centerX + R * Math.cos(startAngle);
            double y = centerY + R * Math.sin(startAngle);

            path.moveTo((float) x, (float) y);
            // Runs up to i = 5, which returns to the starting vertex at 45° before the path is
            // closed.
            for (int i = 1; i <= sides; i++) {
                x = centerX + R * Math.cos(startAngle + step * i);
                y = centerY + R * Math.sin(startAngle + step * i);
                path.lineTo((float) x, (float) y);
            }

            path.close();
            canvas.drawPath(path, fillPaint);
        }

    }

}
