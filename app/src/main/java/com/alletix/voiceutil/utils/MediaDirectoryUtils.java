package com.alletix.voiceutil.utils;

import android.os.Environment;

import java.io.File;

/**
 * Where recordings are written: the provider's folder and names when it gives them, else the
 * module's own folder on external storage.
 */
public class MediaDirectoryUtils {
    private static MediaManagerProvider provider;

    public interface MediaManagerProvider {
        File getTempCacheWavFileName();

        File getTempAmrFileName();

        File getTempMp3FileName();

        File getTempAACFileName();

        File getTempCachePcmFileName();

        File getCachePath();

        String productFileName(String postfix);
    }

    public static void setMediaManagerProvider(MediaManagerProvider mediaManagerProvider) {
        provider = mediaManagerProvider;
    }

    public static File getCachePath() {
        File path = provider == null ? null : provider.getCachePath();
        return path != null ? path : new File(Environment.getExternalStorageDirectory(), "Android/data/com.alletix.icouse/record");
    }

    /** A new file in the cache folder with the given extension, e.g. "mp3". */
    public static File newFile(String postfix) {
        String name = provider == null ? null : provider.productFileName(postfix);
        if (name == null) {
            name = "record_" + System.currentTimeMillis() + "." + postfix;
        }
        File folder = getCachePath();
        folder.mkdirs();
        return new File(folder, name);
    }
}
