package com.obvomex.ObvoMex.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.utils.IoUtils;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;
import com.obvomex.ObvoMex.picker.core.OnPickImageHandler;
import com.obvomex.ObvoMex.utils.ImageUtils;
import com.obvomex.ObvoMex.utils.logs.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick an image from the gallery or take one with the camera, copies it into the app's image
 * {@link #directory(Context)} as "name.jpg" and hands its path to the {@link OnPickImageHandler}; for an
 * {@link OnPickCroppedImageHandler}, then also the image cut to the picker's frame ("name_cropped.jpg").
 */
public class ImagePicker {

    private static final String TAG = "ImagePicker: %s";

    /**
     * What starts the picking activity and gets its result back (a fragment).
     */
    public interface ActivityStarter {
        void startActivityForResult(Intent intent, int requestCode);
    }

    private final Activity activity;
    private final OnPickImageHandler handler;
    private final ActivityStarter starter;
    private final int requestCode;
    private final String name;
    private final int cropWidth;
    private final int cropHeight;
    private String cameraFilePath;

    /**
     * @param cropWidth  width of the frame of the cropped image (0: no cropping)
     * @param cropHeight height of the frame of the cropped image
     */
    ImagePicker(Activity activity, OnPickImageHandler handler, ActivityStarter starter, int requestCode,
                String name, int cropWidth, int cropHeight) {
        this.activity = activity;
        this.handler = handler;
        this.starter = starter;
        this.requestCode = requestCode;
        this.name = name;
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
    }

    /**
     * The result comes to the fragment.
     */
    public static ActivityStarter fromFragment(final Fragment fragment) {
        return new ActivityStarter() {
            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                fragment.startActivityForResult(intent, requestCode);
            }
        };
    }

    /**
     * The result comes to the fragment's parent (which hands it to its top child), or to the fragment.
     */
    public static ActivityStarter fromParentFragment(final Fragment fragment) {
        return new ActivityStarter() {
            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                Fragment parent = fragment.getParentFragment();
                (parent != null ? parent : fragment).startActivityForResult(intent, requestCode);
            }
        };
    }

    /**
     * The directory of the app's picked and made images.
     */
    public static File directory(Context context) {
        File directory = new File(context.getFilesDir(), "images");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }

    public static boolean isProfileBackground(String filePath) {
        return filePath != null && new File(filePath).getName().startsWith(ProfileBackgroundImagePicker.NAME);
    }

    public static boolean isProfileThumb(String filePath) {
        return filePath != null && new File(filePath).getName().startsWith(ProfileThumbImagePicker.NAME);
    }

    /**
     * The picker itself, whose state its holder saves and restores.
     */
    public ImagePicker getImagePicker() {
        return this;
    }

    public void pick() {
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");
        gallery.addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooser = Intent.createChooser(gallery, activity.getString(R.string.image_picker_title));

        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File cameraFile = new File(directory(activity), name + "_camera.jpg");
        if (camera.resolveActivity(activity.getPackageManager()) != null) {
            cameraFilePath = cameraFile.getAbsolutePath();
            camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        }
        try {
            starter.startActivityForResult(chooser, requestCode);
        } catch (RuntimeException e) {
            // the camera's file uri may be refused: pick from the gallery only
            L.w(TAG, e);
            cameraFilePath = null;
            starter.startActivityForResult(Intent.createChooser(gallery,
                    activity.getString(R.string.image_picker_title)), requestCode);
        }
    }

    /**
     * @return true when the result was the one of this picker
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            return true;
        }
        String imagePath = null;
        if (data != null && data.getData() != null) {
            imagePath = copyToDirectory(data.getData());
        } else if (cameraFilePath != null && new File(cameraFilePath).length() > 0) {
            imagePath = cameraFilePath;
        }
        if (imagePath == null) {
            handler.onPickError(activity.getString(R.string.image_picker_error));
            return true;
        }
        handler.onPickImageFile(imagePath);
        if (handler instanceof OnPickCroppedImageHandler && cropWidth > 0 && cropHeight > 0) {
            String croppedPath = crop(imagePath);
            if (croppedPath == null) {
                handler.onPickError(activity.getString(R.string.image_picker_error));
            } else {
                ((OnPickCroppedImageHandler) handler).onPickCroppedImageFile(croppedPath);
            }
        }
        return true;
    }

    private String copyToDirectory(Uri uri) {
        File file = new File(directory(activity), name + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            IoUtils.copyStream(in, out, null);
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            L.w(TAG, e);
            return null;
        } finally {
            IoUtils.closeSilently(in);
            IoUtils.closeSilently(out);
        }
    }

    /**
     * Cuts the middle of the image to the frame's proportions and scales it down to the frame.
     */
    private String crop(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = ImageUtils.calculateInSampleSize(options, cropWidth, cropHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int frameWidth = width;
        int frameHeight = width * cropHeight / cropWidth;
        if (frameHeight > height) {
            frameHeight = height;
            frameWidth = height * cropWidth / cropHeight;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (width - frameWidth) / 2, (height - frameHeight) / 2,
                Math.max(1, frameWidth), Math.max(1, frameHeight));
        if (frameWidth > cropWidth) {
            cropped = Bitmap.createScaledBitmap(cropped, cropWidth, cropHeight, true);
        }
        return ImageUtils.saveBitmap(cropped, directory(activity), name + "_cropped");
    }

    public void saveState(Bundle state) {
        if (state != null) {
            state.putString(name + "_camera_file", cameraFilePath);
        }
    }

    public void restoreState(Bundle state) {
        if (state != null && state.containsKey(name + "_camera_file")) {
            cameraFilePath = state.getString(name + "_camera_file");
        }
    }
}
