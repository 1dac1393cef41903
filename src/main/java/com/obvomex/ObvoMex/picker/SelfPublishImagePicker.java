/*
 * Frames the photo the user publishes as a 1080 by 1080 square, under its own name and request
 * code.
 */
package com.obvomex.ObvoMex.picker;

import android.app.Activity;

import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;

/**
 * Picks the photo the user publishes, cropped square.
 */
public class SelfPublishImagePicker extends ImagePicker {

    private static final String NAME = "self_publish";
    /**
     * Kept apart from 7103 and 7104, which the other two pickers shown here use.
     */
    private static final int REQUEST_CODE = 7105;

    public SelfPublishImagePicker(Activity activity, OnPickCroppedImageHandler handler, ActivityStarter starter) {
        super(activity, handler, starter, REQUEST_CODE, NAME, 1080, 1080);
    }
}
