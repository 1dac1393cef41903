package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvomex.ObvoMex.utils.logs.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageUtils {
    private static final String TAG = "ImageUtils: %s";
    private static final int JPEG_QUALITY = 90;
    private static final float BLUR_SCALE = 0.4f;
    private static final int BLUR_RADIUS = 8;
    private static final float SOCIAL_BLUR_SCALE = 0.2f;
    private static final int SOCIAL_BLUR_RADIUS = 12;

    private ImageUtils() {
    }

    /**
     * Writes the bitmap as a JPEG file "name.jpg" in the directory.
     *
     * @return the path of the file, or null when there is no bitmap or the file could not be written
     */
    public static String saveBitmap(Bitmap bitmap, File directory, String name) {
        if (bitmap == null) {
            return null;
        }
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(directory, name + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            L.w(TAG, e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    L.w(TAG, e);
                }
            }
        }
    }

    /**
     * Scales the bitmap to width x height and writes it as "name.jpg" in the app's cache directory.
     *
     * @return the path of the file, or null
     */
    public static String scaleBitmapToFile(Context context, Bitmap bitmap, String name, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        String path = saveBitmap(scaled, context.getCacheDir(), name);
        if (scaled != bitmap) {
            scaled.recycle();
        }
        return path;
    }

    /**
     * @return the largest power of two that keeps the decoded image at least reqWidth x reqHeight
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * @return a blurred, smaller copy of the image (shown scaled up behind locked content)
     */
    public static Bitmap blur(Context context, Bitmap image) {
        return blur(image, BLUR_SCALE, BLUR_RADIUS);
    }

    /**
     * @return a strongly blurred copy of a social post's image, for the background behind it
     */
    public static Bitmap blurSocialImage(Context context, Bitmap image) {
        return blur(image, SOCIAL_BLUR_SCALE, SOCIAL_BLUR_RADIUS);
    }

    private static Bitmap blur(Bitmap image, float scale, int radius) {
        if (image == null) {
            return null;
        }
        int width = Math.max(1, Math.round(image.getWidth() * scale));
        int height = Math.max(1, Math.round(image.getHeight() * scale));
        Bitmap small = Bitmap.createScaledBitmap(image, width, height, true);
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        // two passes of a box blur in each direction come close to a gaussian blur
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        if (small != image) {
            small.recycle();
        }
        return result;
    }

    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        int size = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * width : line;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
                int leaving = in[start + clamp(i - radius, length) * step];
                int entering = in[start + clamp(i + radius + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                g += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                b += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
