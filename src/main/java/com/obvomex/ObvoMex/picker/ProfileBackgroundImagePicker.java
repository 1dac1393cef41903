package com.obvomex.ObvoMex.picker;

import android.app.Activity;
import android.content.Intent;

import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;

/**
 * Picks the background image of the profile, cropped 16:9.
 */
public class ProfileBackgroundImagePicker {

    static final String NAME = "profile_background";
    private static final int REQUEST_CODE = 7103;

    private final ImagePicker imagePicker;

    public ProfileBackgroundImagePicker(Activity activity, OnPickCroppedImageHandler handler, ImagePicker.ActivityStarter starter) {
        imagePicker = new ImagePicker(activity, handler, starter, REQUEST_CODE, NAME, 1280, 720);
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
