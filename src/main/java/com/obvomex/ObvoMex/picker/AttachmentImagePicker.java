/*
 * Configures ImagePicker for chat attachments with request code 7101 and file name "attachment";
 * its zero frame width and height mean no cropped copy is made.
 */
package com.obvomex.ObvoMex.picker;

import android.app.Activity;

import com.obvomex.ObvoMex.picker.core.OnPickImageHandler;

/**
 * Picks the image attached to a chat message.
 */
public class AttachmentImagePicker extends ImagePicker {

    private static final String NAME = "attachment";
    private static final int REQUEST_CODE = 7101;

    public AttachmentImagePicker(Activity activity, OnPickImageHandler handler, ActivityStarter starter) {
        super(activity, handler, starter, REQUEST_CODE, NAME, 0, 0);
    }
}
