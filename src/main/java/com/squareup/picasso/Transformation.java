/*
 * Turns a source bitmap into another bitmap, identified by its key string.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;

public interface Transformation {

    Bitmap transform(Bitmap source);

    String key();

}
