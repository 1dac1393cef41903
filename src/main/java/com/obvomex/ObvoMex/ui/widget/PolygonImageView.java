/*
 * Image view that draws its image clipped to a regular polygon, or to a polygon ring when the fill
 * percentage is below 100. Attributes set the side count, rotation and fill percentage.
 * setImageDrawable, setImageResource and setImageBitmap turn a bitmap into a shader on fillPaint,
 * or fall back to a black fill when no bitmap is available. onDraw builds the polygon path around
 * the view centre and gives the shader the inverse of the canvas transform, so the image stays
 * aligned with the view's own coordinates.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obvomex.ObvoMex.R;

public class PolygonImageView extends ImageView {

    /**
     * The default of 2 draws nothing, since onDraw needs at least three sides; the count normally
     * comes from the polygon_sides attribute.
     */
    private int sides = 2;
    /**
     * In degrees; -90 turns the first vertex, which the path places on the positive x axis, to
     * point straight up.
     */
    private float startAngle = -90;
    /**
     * Fraction of the radius that is filled, from 0 to 1; 1 draws a solid polygon.
     */
    private float fillPercent = 1;

    private Path polyPath;
    private Paint fillPaint;
    private Paint fillPaintDefault;

    private boolean drawDefault = false;
    private final Matrix shaderMatrix = new Matrix();


    public PolygonImageView(Context context) {
        super(context);
        init(null);
    }

    public PolygonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PolygonImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray polyAttributes = getContext().obtainStyledAttributes(attrs,
                R.styleable.Polygon);

        sides = polyAttributes.getInt(R.styleable.Polygon_polygon_sides, sides);

        startAngle = polyAttributes.getFloat(R.styleable.Polygon_polygon_start_angle, startAngle);

        // Read as a percentage and converted below, e.g. 40 becomes 0.4; values of 100 or more
        // leave fillPercent at 1.
        float fillPct = polyAttributes.getFloat(R.styleable.Polygon_polygon_fill_percent, 100f);

        polyAttributes.recycle();

        fillPaintDefault = new Paint();
        fillPaintDefault.setStyle(Paint.Style.FILL);
        fillPaintDefault.setAntiAlias(true);
        fillPaintDefault.setColor(Color.BLACK);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        polyPath = new Path();
        polyPath.setFillType(Path.FillType.WINDING);

        if (fillPct < 100) {
            fillPercent = fillPct / 100f;
        }
        if (fillPercent < 0 || fillPercent > 100) {
            fillPercent = 1;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size comes only from the specs, never from the image, so an AT_MOST parent gives the
        // polygon all the room it offers.
        int measuredWidth = measureWidth(widthMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case MeasureSpec.EXACTLY:
                // exactly = use this value!
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:
                // at most = use a value up to the maximum that we would like
                result = specSize;
                break;
            default:
                // Let it = 500
                result = 500;
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case MeasureSpec.EXACTLY:
                // exactly = use this value!
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:
                // at most = use a value up to the maximum that we would like
                result = specSize;
                break;
            default:
                // Let it = 500
                result = 500;
        }
        return result;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {

        // Drawables that are not bitmaps cannot become a BitmapShader, so the black default shape
        // is drawn instead; the previous shader stays on fillPaint but is not used.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            fillPaint.setShader(shader);
            drawDefault = false;
        } else {
            drawDefault = true;
        }

        invalidate();
    }

    @Override
    public void setImageResource(int resId) {
        // decodeResource returns null for resources that are not decodable bitmaps, which switches
        // drawing to the default fill.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        if (bitmap != null) {
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            fillPaint.setShader(shader);
        }
        drawDefault = bitmap == null;

        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        BitmapShader shader = new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        fillPaint.setShader(shader);
        drawDefault = false;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // The radius is half the shorter side, e.g. a 200x100 view gives centre (100, 50) and
        // radius 50.
        int xc = width / 2;
        int yc = height / 2;

        int radius = Math.min(xc, yc);

        if (sides >= 3) {
            float angle = (float) (Math.PI * 2) / sides;
            int rd = radius;
            polyPath.reset();

            // One pass draws a solid polygon; with fillPercent below 1, a second, smaller polygon
            // is added in the reverse winding, which cuts a hole under the WINDING fill rule.
            // Example: radius 50 and fillPercent 0.4 give an outer polygon of radius 50 and an
            // inner one of radius 30.
            for (int j = 0; j < ((fillPercent < 1) ? 2 : 1); j++) {
                // Vertices are placed around the origin, starting on the x axis; the canvas
                // translate and rotate below move them into place.
                polyPath.moveTo(rd, 0);

                for (int i = 1; i < sides; i++) {
                    polyPath.lineTo((float) (rd * Math.cos(i * angle)),
                            (float) (rd * Math.sin(i * angle)));
                }

                polyPath.close();
                rd -= radius * fillPercent;
                angle = -angle;
            }

            canvas.save();
            canvas.translate(xc, yc);
            canvas.rotate(startAngle);

            if (drawDefault) {
                canvas.drawPath(polyPath, fillPaintDefault);
            } else {
                Shader fillShader = fillPaint.getShader();
                if (fillShader != null) {
                    // Undoes the canvas translate and rotate for the shader, so the bitmap maps to
                    // view coordinates with its top-left at the view's top-left and does not turn
                    // with startAngle.
                    shaderMatrix.setTranslate(-xc, -yc);
                    shaderMatrix.postRotate(-startAngle);
                    fillShader.setLocalMatrix(shaderMatrix);
                }
                canvas.drawPath(polyPath, fillPaint);
            }

            canvas.restore();
        }
    }
}
