/*
 * Records a video through whatever camera app handles the capture intent, then passes it on to
 * publishing. On the first creation only, it asks for a capture limited to the "RecordTime"
 * seconds. When the recording comes back, it copies the video into the app's files and starts
 * PublishActivity with the copied path and the caller's extras. The activity finishes after every
 * capture result, so it never stays on screen after a recording.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.utils.IoUtils;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.logs.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records the video of a self-publish post (at most "RecordTime" seconds) with the device's camera app,
 * then hands it with "Type" and "AccessLevel" to PublishActivity.
 */
public class VideoCaptureActivity extends BaseActivity {

    private static final String TAG = "VideoCaptureActivity: %s";
    private static final int REQUEST_VIDEO_CAPTURE = 31;

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skipped when the activity is re-created, so a capture already running is not started a
        // second time.
        if (savedInstanceState == null) {
            Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // Defaults to 30 seconds; camera apps treat this limit as a request.
            capture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, getIntent().getIntExtra("RecordTime", 30));
            // With no app to handle the capture, the user is warned and the activity closes
            // without a result.
            if (capture.resolveActivity(getPackageManager()) == null) {
                showWarning(R.string.video_capture_no_camera);
                finish();
            } else {
                startActivityForResult(capture, REQUEST_VIDEO_CAPTURE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VIDEO_CAPTURE) {
            // A cancel, or a result without a content URI, skips publishing but still reaches
            // `finish` below.
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                String filePath = copyVideo(data);
                if (filePath != null) {
                    Intent publish = new Intent(this, PublishActivity.class);
                    // "RecordTime", "Type" (default 0) and "AccessLevel" are passed on from this
                    // activity's own intent.
                    publish.putExtra("RecordTime", getIntent().getIntExtra("RecordTime", 30));
                    publish.putExtra("File_path", filePath);
                    publish.putExtra("Type", getIntent().getIntExtra("Type", 0));
                    publish.putExtra("AccessLevel", getIntent().getStringArrayListExtra("AccessLevel"));
                    startActivity(publish);
                }
            }
            finish();
        }
    }

    /**
     * Copies the recorded video into the app's files.
     */
    private String copyVideo(Intent data) {
        // Uses a fixed name in the app's files, so each recording overwrites the one before.
        File file = new File(getFilesDir(), "self_publish_video.mp4");
        try {
            // The recording is read through the content resolver, because the camera app returns a
            // content URI rather than a file path. A missing source throws an IOException and is
            // handled below.
            InputStream in = getContentResolver().openInputStream(data.getData());
            OutputStream out = new FileOutputStream(file);
            try {
                // No progress listener is given. Both streams are closed quietly in `finally`, so
                // a close error never hides the copy result.
                IoUtils.copyStream(in, out, null);
            } finally {
                IoUtils.closeSilently(in);
                IoUtils.closeSilently(out);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            L.w(TAG, e);
            // Null tells `onActivityResult` to skip publishing.
            return null;
        }
    }
}
