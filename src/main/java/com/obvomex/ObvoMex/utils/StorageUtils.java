package com.obvomex.ObvoMex.utils;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    /**
     * The app's own folder on the external storage (its internal files folder where there is none),
     * where shared images are downloaded before they are attached.
     */
    public static File getApplicationDirectory(Context context) {
        File directory = context.getExternalFilesDir(null);
        if (directory == null) {
            directory = context.getFilesDir();
        }
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }
}
