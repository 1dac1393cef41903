/*
 * Shows a picked image that the user can turn in steps of 90 degrees, then returns a path to it.
 * The image is decoded at a reduced size once in `onCreate`. Each turn replaces `bitmap` with a
 * turned copy and marks it edited. On done, the bitmap is written as a JPEG only when it was
 * turned or a copy was asked for, either over the original file or to a new file in the picker's
 * directory. The result is always OK and carries the path under the same extra it came in on.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.picker.ImagePicker;
import com.obvomex.ObvoMex.utils.ImageUtils;
import com.obvomex.ObvoMex.utils.logs.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Edits (turns) the picked image of "imagePath'" and returns its path under the same extra: the image itself,
 * or with "doCopyImage" a copy of it in the app's images.
 */
public class PhotoEditingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PhotoEditingActivity: %s";
    // the callers' extra, written with the quote
    private static final String EXTRA_IMAGE_PATH = "imagePath'";
    /**
     * Upper bound in pixels, passed to the sample-size calculation for both width and height.
     */
    private static final int MAX_SIZE = 1280;

    private String imagePath;
    private boolean doCopyImage;
    private Bitmap bitmap;
    private boolean edited;
    private ImageView ivPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editing);
        imagePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        doCopyImage = getIntent().getBooleanExtra("doCopyImage", false);

        // Two passes: the first decode reads only the image's bounds, the sample size is worked
        // out from them, and the second decode loads pixels reduced by that factor. The size
        // therefore depends on `ImageUtils.calculateInSampleSize`.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inSampleSize = ImageUtils.calculateInSampleSize(options, MAX_SIZE, MAX_SIZE);
        options.inJustDecodeBounds = false;
        // Null when the file cannot be decoded. Turning then does nothing, and done returns the
        // original path unchanged.
        bitmap = BitmapFactory.decodeFile(imagePath, options);

        ivPhoto = (ImageView) findViewById(R.id.photo_editing_image);
        ivPhoto.setImageBitmap(bitmap);
        findViewById(R.id.photo_editing_rotate).setOnClickListener(this);
        findViewById(R.id.photo_editing_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.photo_editing_rotate) {
            if (bitmap != null) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                // Each click turns the current bitmap a further 90 degrees, so four clicks bring
                // it back upright. Width and height swap on each turn.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                ivPhoto.setImageBitmap(bitmap);
                edited = true;
            }
        } else if (v.getId() == R.id.photo_editing_done) {
            String path = imagePath;
            // Nothing is written when the image was neither turned nor to be copied. Example: the
            // user taps done straight away without `doCopyImage`, and the original path comes back
            // untouched.
            if (bitmap != null && (edited || doCopyImage)) {
                // With a copy, the file name carries the current time in milliseconds so that
                // successive copies get separate names. Without one, the original file is
                // overwritten with the re-encoded, size-reduced image.
                File target = doCopyImage
                        ? new File(ImagePicker.directory(this), "edited_" + System.currentTimeMillis() + ".jpg")
                        : new File(imagePath);
                // When writing fails, the caller still gets the original path.
                path = save(target) ? target.getAbsolutePath() : imagePath;
            }
            Intent data = new Intent();
            data.putExtra(EXTRA_IMAGE_PATH, path);
            // Always OK, also when the save failed; callers only see the path.
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    private boolean save(File target) {
        try {
            FileOutputStream out = new FileOutputStream(target);
            try {
                // Re-encodes as JPEG at quality 90, whatever the source format was.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            // A file that cannot be opened for writing also ends here, since its exception is an
            // IOException, and the method reports false.
            L.w(TAG, e);
            return false;
        }
    }
}
