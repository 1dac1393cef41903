/*
 * Frames the profile background picture at 1280 by 720, the 16:9 ratio the class comment names,
 * under its own name and request code.
 */
package com.obvomex.ObvoMex.picker;

import android.app.Activity;

import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;

/**
 * Picks the background image of the profile, cropped 16:9.
 */
public class ProfileBackgroundImagePicker extends ImagePicker {

    static final String NAME = "profile_background";
    /**
     * Kept apart from 7104 and 7105, which the other two pickers shown here use.
     */
    private static final int REQUEST_CODE = 7103;

    public ProfileBackgroundImagePicker(Activity activity, OnPickCroppedImageHandler handler, ActivityStarter starter) {
        super(activity, handler, starter, REQUEST_CODE, NAME, 1280, 720);
    }
}
