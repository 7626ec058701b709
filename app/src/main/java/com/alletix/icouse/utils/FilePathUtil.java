package com.alletix.icouse.utils;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders on external storage.
 */
public class FilePathUtil {
    private static final File ROOT = new File(Environment.getExternalStorageDirectory(), "Android/data/com.alletix.icouse");

    public static File Web_CAche = getFileDir("webCache");

    /** The folder at the given path under the app's root, created when missing. */
    public static File getFileDir(String relative) {
        File dir = new File(ROOT, relative);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
