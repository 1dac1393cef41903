/*
 * Shows a short toast centered on screen whose view is a custom TextView with a popup background,
 * white 18sp text and padding. The resource-id overload resolves the string and delegates to the
 * text overload.
 */
package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.obvomex.ObvoMex.R;

public abstract class PopupUtils {

    public static final void showPopup(Context context, int resId) {
        showPopup(context, context.getResources().getString(resId));
    }

    public static final void showPopup(Context context, String text) {
        final Resources res = context.getResources();

        // p is 20dp in pixels; at density 2.0 that is 40px, giving 120px side padding and 40px top
        // and bottom padding.
        final int p = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, res.getDisplayMetrics());
        final TextView textView = new TextView(context);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.bg_popup);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setTextColor(res.getColor(android.R.color.white));
        textView.setPadding(p * 3, p, p * 3, p);

        // A toast built with its own view uses that TextView in place of the default layout.
        final Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(textView);
        toast.show();
    }
}
