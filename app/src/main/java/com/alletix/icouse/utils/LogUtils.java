/*
 * Passes error, debug and warning messages unchanged to android.util.Log under the caller's tag.
 */
package com.alletix.icouse.utils;

import android.util.Log;

/**
 * The app's log calls.
 */
public class LogUtils {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
