/*
 * Reads the system brightness mode and level through Settings.System and writes them back.
 * setBrightness clamps a level, applies it to the activity's own window as a fraction and also
 * stores it as the system level. The writes go through Settings.System.putInt, which needs the
 * WRITE_SETTINGS permission.
 */
package com.alletix.icouse.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Reads and sets the screen brightness, 0 to 255.
 */
public class BrightnessTools {

    public static boolean isAutoBrightness(ContentResolver resolver) {
        // When the mode setting is absent, manual is assumed, so the result is false.
        return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    public static void stopAutoBrightness(Activity activity) {
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    public static int getScreenBrightness(Activity activity) {
        // Falls back to 255, full brightness, when the setting is missing.
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /** Applies the level to the window and the system setting; returns the level applied. */
    public static int setBrightness(Activity activity, int brightness) {
        // Clamps first: 300 becomes 255 and -5 becomes 0, so the window fraction stays within
        // 0..1.
        brightness = Math.max(0, Math.min(255, brightness));
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The window takes a fraction rather than a level: 128 gives 128 / 255, about 0.502.
        lp.screenBrightness = brightness / 255f;
        activity.getWindow().setAttributes(lp);
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        return brightness;
    }
}
