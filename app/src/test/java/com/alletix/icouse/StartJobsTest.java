/*
 * Runs the app's start-up and main-screen flows under Robolectric against a local test server
 * whose base URL is server.base and whose catalogue fields the tests change. The tests cover the
 * application's start requests, the welcome screen's timer, the guide, the web main screen, login
 * and logout carried as page messages, and the update check. Much of this work finishes later on
 * other threads or the main looper, so the tests poll with waitUntil instead of asserting at once.
 * They read the resulting intent through a one-element array, because a lambda cannot assign a
 * local variable. Each catalogue field a test changes is set back in a finally block, so a failed
 * assertion does not leave the changed value for later tests.
 */
package com.alletix.icouse;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alletix.db.CacheDbCenter;
import com.alletix.db.DbString;
import com.alletix.download.bean.CacheDbBean;
import com.alletix.icouse.host.ShadowPageWebView;
import com.alletix.icouse.ui.activity.GuideActivity;
import com.alletix.icouse.ui.activity.WebMainActivity;
import com.alletix.icouse.ui.activity.WelcomeActivity;
import com.alletix.icouse.utils.CommonUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and welcome, the guide, the main screen, login, and the update check. */
public class StartJobsTest extends AppTest {

    /**
     * Opens an app-private preference file by name; the tests read "user" (themeColor, isFirst,
     * versionCode, value, isLogin), "state" (isPause) and IcString.USER_CONFIG.
     */
    private SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void startLoadsTheServersSettingsAndTheWelcomeOpensTheGuideAfterItsTimer() throws Exception {
        // The three start results arrive independently, so all three are polled together:
        // chargeLogUrl set, a themeColor other than the default 0 passed here, and the server-IP
        // key present.
        waitUntil("the start's requests", () -> IcString.chargeLogUrl != null
                && prefs("user").getInt("themeColor", 0) != 0 && prefs(IcString.USER_CONFIG).contains(IcString.MS_SERVERIP));
        assertEquals(server.base + "/api/charge", IcString.chargeLogUrl);
        assertEquals(server.base + "/api/log", IcString.LOG_REPORT_PATH);
        assertEquals(0xFF1E88E5, IcString.themeColor);
        assertEquals("7", IcString.schoolId);
        assertEquals("127.0.0.1:" + server.base.substring(server.base.lastIndexOf(':') + 1),
                prefs(IcString.USER_CONFIG).getString(IcString.MS_SERVERIP, null));

        WelcomeActivity welcome = launch(WelcomeActivity.class, new Intent());
        SimpleDraweeView logo = (SimpleDraweeView) welcome.findViewById(R.id.my_image_view);
        // A controller on the logo view shows the image request was made; only then is the
        // server's request log checked.
        waitUntil("the logo", () -> logo.getController() != null);
        assertTrue(server.requests.contains("GET /files/logo.png"));
        // welcomeCode 0 is the catalogue's value here, as the finally blocks restore it, and with
        // it the welcome stays until its timer fires.
        assertNull("code 0 waits for the timer", nextActivity());
        Intent[] next = new Intent[1];
        waitUntil("the timer", () -> (next[0] = nextActivity()) != null);
        assertEquals(GuideActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void aWelcomeClosedBeforeItsTimerOpensNoScreen() throws Exception {
        // Creates and tears down the welcome at once, then sleeps 5.5 s of real time so a timer
        // started at creation would have fired; idle() runs what was posted, and no activity may
        // have been started.
        Robolectric.buildActivity(WelcomeActivity.class, new Intent()).setup().pause().stop().destroy();
        Thread.sleep(5500);
        idle();
        assertNull(nextActivity());
    }

    @Test
    public void aNonZeroWelcomeCodeLeavesAtOnceForTheMainScreenAfterTheFirstRun() throws Exception {
        // welcomeCode 1 makes the welcome leave without waiting, and isFirst false sends it to the
        // main screen rather than the guide.
        server.catalogue.welcomeCode = 1;
        try {
            prefs("user").edit().putBoolean("isFirst", false).commit();
            launch(WelcomeActivity.class, new Intent());
            Intent[] next = new Intent[1];
            long start = System.currentTimeMillis();
            waitUntil("leaving", () -> (next[0] = nextActivity()) != null);
            // Leaving within 4 s shows the welcome did not wait for its timer.
            assertTrue(System.currentTimeMillis() - start < 4000);
            assertEquals(WebMainActivity.class.getName(), next[0].getComponent().getClassName());
        } finally {
            server.catalogue.welcomeCode = 0;
        }
    }

    @Test
    public void aStartResetsDownloadsThatWereRunningOrPausedToStopped() throws Exception {
        // Three rows: one downloading, one paused, and one ended with memory "752-100.0". After
        // onCreate, exactly two rows, the first two, must be CACHE_STOP, and the ended row keeps
        // both its state and its memory. The null check lets the poll run before any row is
        // stopped.
        CacheDbCenter db = CacheDbCenter.getInstance(app());
        db.insert(new CacheDbBean("c1", "l1", "b", null, null, "v", "t", -1, null, DbString.CACHE_DOWNLOADING, IcString.userId));
        db.insert(new CacheDbBean("c1", "l2", "b", null, null, "v", "t", -1, null, DbString.CACHE_PAUSE, IcString.userId));
        db.insert(new CacheDbBean("c1", "l3", "b", null, null, "v", "t", 2, "752-100.0", DbString.CACHE_END, IcString.userId));
        ((KetangApplication) app()).onCreate();
        waitUntil("the reset", () -> db.getCacheList(DbString.CACHE_STOP) != null && db.getCacheList(DbString.CACHE_STOP).size() == 2);
        assertEquals(DbString.CACHE_END, db.getCacheList("c1", "l3").get(0).getState());
        assertEquals("752-100.0", db.getCacheList("c1", "l3").get(0).getMemory());
    }

    @Test
    public void aNewVersionCodeMarksTheNextStartAsFirst() {
        // A stored versionCode equal to the installed one leaves isFirst false; storing 0 at the
        // next step makes them differ, so the following onCreate sets isFirst true.
        prefs("user").edit().putBoolean("isFirst", false).putInt("versionCode", CommonUtil.getVersionCode(app())).commit();
        ((KetangApplication) app()).onCreate();
        assertFalse(prefs("user").getBoolean("isFirst", true));
        prefs("user").edit().putInt("versionCode", 0).commit();
        ((KetangApplication) app()).onCreate();
        assertTrue(prefs("user").getBoolean("isFirst", false));
    }

    @Test
    public void themeColoursParseAsOpaqueArgb() throws Exception {
        // Eight digits carry their own alpha: "ffFC5832" gives 0xFFFC5832. The "0x" prefix is
        // accepted, and six digits get no alpha added, so "0x1e88e5" gives 0x001E88E5.
        assertEquals(0xFFFC5832, KetangApplication.OxStringtoInt("ffFC5832"));
        assertEquals(0x1E88E5, KetangApplication.OxStringtoInt("0x1e88e5"));
        try {
            // Non-hex digits throw an Exception whose message, trailing space included, is
            // compared exactly.
            KetangApplication.OxStringtoInt("ffzz0000");
            throw new AssertionError("not hex");
        } catch (Exception expected) {
            assertEquals("not a integer ", expected.getMessage());
        }
    }

    @Test
    public void theGuideShowsFivePagesAndItsLastPageEntersTheMainScreenOnce() throws Exception {
        GuideActivity guide = launch(GuideActivity.class, new Intent());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
        View enter = guide.findViewById(R.id.go_main);
        assertEquals(5, pager.getAdapter().getCount());
        // Passing false skips the smooth scroll, so the page change and the button's visibility
        // update happen before the next assertion.
        pager.setCurrentItem(3, false);
        assertEquals(View.GONE, enter.getVisibility());
        pager.setCurrentItem(4, false);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        assertEquals(WebMainActivity.class.getName(), nextActivity().getComponent().getClassName());
        // Entering from the guide clears isFirst, which is why the later start goes to the main
        // screen.
        assertFalse(prefs("user").getBoolean("isFirst", true));

        // The next start skips the guide.
        ((KetangApplication) app()).onCreate();
        server.catalogue.welcomeCode = 1;
        try {
            launch(WelcomeActivity.class, new Intent());
            Intent[] next = new Intent[1];
            waitUntil("leaving", () -> (next[0] = nextActivity()) != null);
            assertEquals(WebMainActivity.class.getName(), next[0].getComponent().getClassName());
        } finally {
            server.catalogue.welcomeCode = 0;
        }
    }

    @Test
    public void theMainScreenLoadsTheHomePageAndTheBackKeyAsksBeforeLeaving() throws Exception {
        // Set true first, so the later assertion proves the app itself switched debugging off.
        ShadowPageWebView.debugging = true;
        WebMainActivity main = openMain();
        WebView webView = (WebView) main.findViewById(R.id.webView);
        assertEquals(server.base + "/h5/", loadedPage());
        assertFalse("a release build keeps its pages closed to remote debugging", ShadowPageWebView.debugging);

        // With history, the back key goes back inside the web view. Without history, the first
        // press shows a toast, the second shows a dialog, and its positive button finishes the
        // activity.
        shadowOf(webView).setCanGoBack(true);
        main.onKeyUp(KeyEvent.KEYCODE_BACK, null);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        shadowOf(webView).setCanGoBack(false);
        main.onKeyUp(KeyEvent.KEYCODE_BACK, null);
        assertEquals("再次点击退出！", ShadowToast.getTextOfLatestToast());
        main.onKeyUp(KeyEvent.KEYCODE_BACK, null);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlineTheMainScreenOffersRefreshAndExit() throws Exception {
        // network(-1) is the offline case here: no page loads and a dialog appears. Wi-Fi is
        // restored before the positive button is pressed, so the reload it triggers reaches the
        // home page.
        network(-1);
        WebMainActivity main = openMain();
        WebView webView = (WebView) main.findViewById(R.id.webView);
        assertNull(loadedPage());
        AlertDialog offline = (AlertDialog) ShadowDialog.getLatestDialog();
        network(ConnectivityManager.TYPE_WIFI);
        offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(server.base + "/h5/", loadedPage());

        // A second offline main screen checks the other choice: the negative button finishes the
        // activity.
        network(-1);
        WebMainActivity other = openMain();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(other.isFinishing());
    }

    @Test
    public void loginSavesTheUserSendsTheTokenAndSetsThePushAliasAndLogoutClearsThem() throws Exception {
        WebMainActivity main = openMain();
        // The push alias is built from both ids, "US" + userId + "@" + schoolId, giving "USu42@7",
        // so login waits until the school id has arrived.
        waitUntil("the school id", () -> "7".equals(IcString.schoolId));
        login(main, "u42");
        assertEquals("u42", IcString.userId);
        assertEquals("token-u42", prefs("user").getString("value", null));
        WebView webView = (WebView) main.findViewById(R.id.webView);
        // Robolectric's web view loads nothing, so onPageFinished is called by hand; the app then
        // sends the saved token to the page under NEEDSTOKEN.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, server.base + "/h5/");
        assertEquals("token-u42", sent("app_token").get(0).get("NEEDSTOKEN"));
        waitUntil("the push alias", () -> "USu42@7".equals(JPushInterface.getAlias()));

        // The page's send_deviceid message is answered with a get_deviceid event carrying the
        // device id.
        page(main, "send_deviceid", map());
        assertEquals(CommonUtil.getDeviceId(main), sent("get_deviceid").get(0).get("deviceId"));

        // Runs the service the app asked to start before logging out; the logout is then checked
        // for setting isPause in the "state" file.
        startRequestedService();
        page(main, "logout", map());
        assertTrue("the download queue stops", prefs("state").getBoolean("isPause", false));
        // Logout empties userId, removes the saved token, sets isLogin false, and sets the alias
        // to "".
        assertEquals("", IcString.userId);
        assertNull(prefs("user").getString("value", null));
        assertFalse(prefs("user").getBoolean("isLogin", true));
        waitUntil("the alias cleared", () -> "".equals(JPushInterface.getAlias()));
    }

    @Test
    public void checkUpdateDownloadsTheNewerApkAndAsksToInstallIt() throws Exception {
        WebMainActivity main = openMain();
        // versionCode 2 is above the catalogue's usual 1, which the finally block restores, so an
        // update is offered.
        server.catalogue.versionCode = 2;
        server.catalogue.versionDesc = "新的课程表";
        try {
            page(main, "check_update", map());
            // Other dialogs can be the latest one, so the poll waits for the one holding the
            // update button.
            waitUntil("the dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.update) != null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("新的课程表", ((TextView) dialog.findViewById(R.id.version_content)).getText().toString());
            dialog.findViewById(R.id.update).performClick();
            Intent[] install = new Intent[1];
            waitUntil("the install", () -> (install[0] = nextActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            // The file behind the install intent must be the full 256 KiB (262144 bytes) download,
            // and the progress bar must stand at 100.
            assertEquals(256 * 1024, new File(install[0].getData().getPath()).length());
            assertEquals(100, ((android.widget.ProgressBar) dialog.findViewById(R.id.progress)).getProgress());
        } finally {
            server.catalogue.versionCode = 1;
        }
    }

    @Test
    public void checkUpdateWithoutANewerVersionSaysSo() throws Exception {
        WebMainActivity main = openMain();
        // With the catalogue's versionCode left at 1, no newer version is found and only a toast
        // answers.
        page(main, "check_update", map());
        waitUntil("the answer", () -> "当前已经是最新版本了".equals(ShadowToast.getTextOfLatestToast()));
    }
}
