package com.obvomex.ObvoMex.picker;

import android.app.Activity;
import android.content.Intent;

import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;

/**
 * Picks the photo the user publishes, cropped square.
 */
public class SelfPublishImagePicker {

    private static final String NAME = "self_publish";
    private static final int REQUEST_CODE = 7105;

    private final ImagePicker imagePicker;

    public SelfPublishImagePicker(Activity activity, OnPickCroppedImageHandler handler, ImagePicker.ActivityStarter starter) {
        imagePicker = new ImagePicker(activity, handler, starter, REQUEST_CODE, NAME, 1080, 1080);
    }

    public void pick() {
        imagePicker.pick();
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    public ImagePicker getImagePicker() {
        return imagePicker;
    }
}
