/*
 * Configures ImagePicker with request code 7102 and name "group", cropping to a 640 by 640 frame
 * delivered after the full image.
 */
package com.obvomex.ObvoMex.picker;

import android.app.Activity;

import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;

/**
 * Picks the image of a new discussion, cropped square.
 */
public class GroupImagePicker extends ImagePicker {

    private static final String NAME = "group";
    private static final int REQUEST_CODE = 7102;

    public GroupImagePicker(Activity activity, OnPickCroppedImageHandler handler, ActivityStarter starter) {
        super(activity, handler, starter, REQUEST_CODE, NAME, 640, 640);
    }
}
