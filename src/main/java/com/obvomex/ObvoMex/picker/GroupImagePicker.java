package com.obvomex.ObvoMex.picker;

import android.app.Activity;
import android.content.Intent;

import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;

/**
 * Picks the image of a new discussion, cropped square.
 */
public class GroupImagePicker {

    private static final String NAME = "group";
    private static final int REQUEST_CODE = 7102;

    private final ImagePicker imagePicker;

    public GroupImagePicker(Activity activity, OnPickCroppedImageHandler handler, ImagePicker.ActivityStarter starter) {
        imagePicker = new ImagePicker(activity, handler, starter, REQUEST_CODE, NAME, 640, 640);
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
