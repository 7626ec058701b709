/*
 * Turns Base64 image text into a Bitmap through the app's Base64 wrapper. It also builds Universal
 * Image Loader display options that cache in memory and on disk, one plain and one that draws the
 * image as a circle.
 */
package com.alletix.icouse.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * Image decoding and the image loader's display options.
 */
public class ImageUtil {

    /** Decodes Base64 image data, with or without a "data:...;base64," prefix. */
    public static Bitmap base64ToPicture(String base64) {
        // With no comma, indexOf gives -1, so +1 yields 0 and the whole string is kept;
        // "data:image/png;base64,AAA" keeps "AAA".
        String data = base64.substring(base64.indexOf(',') + 1);
        byte[] bytes = Base64.decode(data);
        // decodeByteArray returns null when the bytes do not form an image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static DisplayImageOptions getDefaultOptions() {
        // RGB_565 stores two bytes per pixel instead of four and has no alpha.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public static DisplayImageOptions getCircleOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
    }
}
