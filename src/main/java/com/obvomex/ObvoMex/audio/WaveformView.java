/*
 * Draws the latest sample buffer as one line across the view's width, with each 16-bit sample
 * scaled so that full scale reaches the top or bottom edge. setSamples may run on any thread: it
 * stores a copy and posts an invalidate, and onDraw then reads that copy on the UI thread.
 */
package com.obvomex.ObvoMex.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.obvomex.ObvoMex.R;

/**
 * Draws the last samples it was given (16-bit PCM) as a waveform, redrawn as the recording goes on.
 */
public class WaveformView extends View {

    private final Paint strokePaint;
    private final Path path = new Path();
    /**
     * Volatile because it is written by the recording thread and read in onDraw on the UI thread.
     */
    private volatile short[] samples;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        strokePaint.setColor(ContextCompat.getColor(context, R.color.obvomex_primary_color));
    }

    /**
     * Shows these samples; may be called from the recording thread.
     */
    public void setSamples(short[] samples) {
        // The copy keeps the drawing stable when the caller reuses its array for the next read. A
        // null argument throws here.
        this.samples = samples.clone();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reads the field once, so a concurrent setSamples cannot swap arrays partway through the
        // loop.
        short[] current = samples;
        int width = getWidth();
        if (current == null || current.length == 0 || width == 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        path.reset();
        path.moveTo(0, centerY);
        for (int x = 0; x < width; x++) {
            // Each pixel column takes one sample, at index x × length / width, computed as a long
            // to avoid int overflow; with 1792 samples and width 1080, x = 540 picks index 896.
            short sample = current[(int) ((long) x * current.length / width)];
            // Sample −32768 maps to 2 × centerY (the bottom edge) and 0 maps to the centre line.
            path.lineTo(x, centerY - sample / 32768f * centerY);
        }
        canvas.drawPath(path, strokePaint);
    }
}
