/*
 * Loads a drawable with Context.getDrawable on API 21 and up, and with the older
 * Resources.getDrawable below that.
 */
package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class ResourceUtils {

    public static Drawable getDrawable(Context context, int resourceId) {
        return (Build.VERSION.SDK_INT >= 21) ? context.getDrawable(resourceId) : context.getResources().getDrawable(resourceId);
    }
}
