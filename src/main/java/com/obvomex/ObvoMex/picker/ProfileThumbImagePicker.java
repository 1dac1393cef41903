package com.obvomex.ObvoMex.picker;

import android.app.Activity;
import android.content.Intent;

import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;

/**
 * Picks the picture of the profile, cropped square.
 */
public class ProfileThumbImagePicker {

    static final String NAME = "profile_thumb";
    private static final int REQUEST_CODE = 7104;

    private final ImagePicker imagePicker;

    public ProfileThumbImagePicker(Activity activity, OnPickCroppedImageHandler handler, ImagePicker.ActivityStarter starter) {
        imagePicker = new ImagePicker(activity, handler, starter, REQUEST_CODE, NAME, 512, 512);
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
