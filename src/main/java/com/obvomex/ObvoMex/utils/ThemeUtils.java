/*
 * Styles a button as an outlined call-to-action: a transparent rectangle whose thin border and
 * text are both in the given color.
 */
package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import androidx.core.content.ContextCompat;
import android.widget.Button;

public class ThemeUtils {

    public static void setBtnCallToActionTheme(Context context, Button button, int color) {
        GradientDrawable gradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP, new int[]{});
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(1);
        gradientDrawable.setStroke(3, color);
        // The solid transparent fill replaces the empty gradient color list, leaving only the
        // 3-pixel stroke visible.
        gradientDrawable.setColor(ContextCompat.getColor(context, android.R.color.transparent));
        button.setTextColor(color);
        button.setBackground(gradientDrawable);
    }

}
