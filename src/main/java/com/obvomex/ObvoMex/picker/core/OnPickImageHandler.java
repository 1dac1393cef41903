package com.obvomex.ObvoMex.picker.core;

/**
 * Gets what an image picker picked: the path of the image file, or an error to show.
 */
public interface OnPickImageHandler {

    void onPickImageFile(String imagePath);

    void onPickError(String message);
}
