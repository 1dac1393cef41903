package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * For loads that go to something other than an ImageView; Picasso keeps only a weak reference, so
 * the caller must hold the target.
 */
public interface Target {

    /**
     * Callback when an image has been successfully loaded.
     * <p/>
     * <strong>Note:</strong> You must not recycle the bitmap.
     */
    void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from);

    /**
     * Callback indicating the image could not be successfully loaded.
     */
    void onBitmapFailed(Drawable errorDrawable);

    /**
     * Callback invoked right before your request is submitted.
     */
    void onPrepareLoad(Drawable placeHolderDrawable);
}
