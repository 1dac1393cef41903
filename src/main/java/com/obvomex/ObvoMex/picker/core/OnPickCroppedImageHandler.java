package com.obvomex.ObvoMex.picker.core;

/**
 * Gets, after the picked image file, the path of the image cropped to the picker's frame.
 */
public interface OnPickCroppedImageHandler extends OnPickImageHandler {

    void onPickCroppedImageFile(String imagePath);
}
