package com.alletix.icouse;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import schoolserver.SchoolServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: runs the app in its host, Robolectric, against the school server stand-in
 * on this machine. It opens the launcher activity that the manifest names, lets the welcome timer
 * run, and follows each screen that the app starts (first run: welcome, guide, main screen after
 * the guide's enter button), saving a screenshot of each to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final File SCREENS = new File("target/screens");

    @BeforeClass
    public static void startServer() throws Exception {
        SchoolServer.start();
    }

    @Test
    public void start() throws Exception {
        System.out.println("school server stand-in: " + SchoolServer.start().base);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Intent next = launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        while (next != null) {
            Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            next = follow(activity);
        }
    }

    /** Shows the screen until it starts the next one (or settles), saving its screenshot. */
    private Intent follow(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        long deadline = System.currentTimeMillis() + 15000;
        boolean saved = false;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (!saved && System.currentTimeMillis() > deadline - 12500) {
                screenshot(activity, name);
                saved = true;
                ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
                if (pager != null) {
                    // The guide: turn to its last page and press the enter button.
                    for (int page = 0; page < pager.getAdapter().getCount(); page++) pager.setCurrentItem(page, false);
                    shadowOf(Looper.getMainLooper()).idle();
                    screenshot(activity, name + "-last-page");
                    activity.findViewById(R.id.go_main).performClick();
                }
            }
            if (started != null && started.getComponent() != null) {
                if (!saved) screenshot(activity, name);
                return started;
            }
            if (saved && name.equals("WebMainActivity")) {
                return null;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int width = Math.max(decor.getWidth(), 1), height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Robolectric runs no frame loop: a first frame starts the views' fades, and the frame
        // drawn once they have run is the one saved.
        decor.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        decor.draw(new Canvas(bitmap));
        SCREENS.mkdirs();
        File file = new File(SCREENS, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen: " + name + " -> " + file.getPath());
    }
}
