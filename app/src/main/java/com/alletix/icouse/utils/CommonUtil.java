/*
 * Reads the app's version from its own package info and the device's Android ID. It also keeps the
 * interactive class's pending messages in a private SharedPreferences file. Each setter writes one
 * key there and commits at once, and clearInteractMsg removes every key in a single commit.
 */
package com.alletix.icouse.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * The app's version and device id, and the interactive class's messages that arrive before the
 * player is ready.
 */
public class CommonUtil {
    /**
     * Name of the preferences file used by all the interactive-message setters and by the clear.
     */
    private static final String INTERACT_MSG = "interactMsg";

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup gives 0, and getNewestVersion would then send versionCode=0.
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup gives an empty name instead of null.
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        // Returned as read from Settings.Secure on each call; nothing is cached.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static SharedPreferences interactMsg(Context context) {
        return context.getSharedPreferences(INTERACT_MSG, Context.MODE_PRIVATE);
    }

    public static void clearInteractMsg(Context context) {
        // commit writes synchronously on the calling thread and returns a success flag that is not
        // checked here.
        interactMsg(context).edit().clear().commit();
    }

    public static void setInteractMsgRollUserId(Context context, String userId) {
        interactMsg(context).edit().putString("rollUserId", userId).commit();
    }

    public static void setInteractMsgVoiceincentiveStatus(Context context, int status) {
        interactMsg(context).edit().putInt("voiceincentiveStatus", status).commit();
    }

    public static void setInteractMsgRollswitchedStatus(Context context, int status) {
        interactMsg(context).edit().putInt("rollswitchedStatus", status).commit();
    }
}
