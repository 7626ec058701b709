package com.alletix.icouse.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Window;

import com.alletix.icouse.IcString;

/**
 * Tints the status bar with the theme colour while the screen is upright, and gives the colour
 * back when the player goes full screen.
 */
public class TopBarUtils {
    private Window window;
    private int oldColor;

    public void addView(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && window == null) {
            window = activity.getWindow();
            oldColor = window.getStatusBarColor();
            window.setStatusBarColor(IcString.themeColor);
        }
    }

    public void removeView() {
        if (window != null) {
            window.setStatusBarColor(oldColor);
            window = null;
        }
    }
}
