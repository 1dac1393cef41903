package com.obvomex.ObvoMex.picker;

import android.app.Activity;
import android.content.Intent;

import com.obvomex.ObvoMex.picker.core.OnPickImageHandler;

/**
 * Picks the image attached to a chat message.
 */
public class AttachmentImagePicker {

    private static final String NAME = "attachment";
    private static final int REQUEST_CODE = 7101;

    private final ImagePicker imagePicker;

    public AttachmentImagePicker(Activity activity, OnPickImageHandler handler, ImagePicker.ActivityStarter starter) {
        imagePicker = new ImagePicker(activity, handler, starter, REQUEST_CODE, NAME, 0, 0);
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
