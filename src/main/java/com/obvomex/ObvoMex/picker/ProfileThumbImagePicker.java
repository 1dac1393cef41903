/*
 * Frames the profile picture as a 512 by 512 square, under its own name and request code.
 */
package com.obvomex.ObvoMex.picker;

import android.app.Activity;

import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;

/**
 * Picks the picture of the profile, cropped square.
 */
public class ProfileThumbImagePicker extends ImagePicker {

    static final String NAME = "profile_thumb";
    /**
     * Kept apart from 7103 and 7105, which the other two pickers shown here use.
     */
    private static final int REQUEST_CODE = 7104;

    public ProfileThumbImagePicker(Activity activity, OnPickCroppedImageHandler handler, ActivityStarter starter) {
        super(activity, handler, starter, REQUEST_CODE, NAME, 512, 512);
    }
}
