package com.obvomex.ObvoMex.utils;

import android.graphics.Bitmap;
import android.view.View;

public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * @return a view id that no other generated id (nor aapt's ids) uses
     */
    public static int generateViewId() {
        return View.generateViewId();
    }

    /**
     * @return a copy of the bitmap with every pixel of the colour fromColor painted in toColor
     * (the pixel keeps its own alpha, so soft edges stay soft)
     */
    public static Bitmap replaceColor(Bitmap source, int fromColor, int toColor) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0x00FFFFFF) == (fromColor & 0x00FFFFFF)) {
                pixels[i] = (pixels[i] & 0xFF000000) | (toColor & 0x00FFFFFF);
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
