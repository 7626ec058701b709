package com.alletix.icouse;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alletix.download.DownloadService;
import com.alletix.icouse.host.ShadowPageWebView;
import com.alletix.icouse.ui.activity.WebMainActivity;
import com.alletix.icouse.utils.ChargeUtil;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import schoolserver.Catalogue;
import tv.danmaku.ijk.media.widget.media.IjkVideoView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' host: the school server stand-in, the page side of the bridge, the network, and a
 * clean process for each test (Robolectric keeps a class's static fields between tests).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static SchoolServer server;
    protected final Gson gson = new Gson();

    @BeforeClass
    public static void startServer() throws Exception {
        server = SchoolServer.start();
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, with its clock, until the condition holds (background work is real). */
    protected void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting: " + what, System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity the app asked the system to start next, or null; permission requests aside. */
    protected Intent nextActivity() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            next = shadowOf(app()).getNextStartedActivity();
        }
        return next;
    }

    /** The last page the web view was told to load, javascript: calls aside. */
    protected String loadedPage() {
        String page = null;
        for (String url : ShadowPageWebView.loaded) {
            if (!url.startsWith("javascript:")) page = url;
        }
        return page;
    }

    protected ActivityController<WebMainActivity> mainController;

    /** The main screen, as the app opens it after the welcome or the guide. */
    protected WebMainActivity openMain() throws Exception {
        mainController = Robolectric.buildActivity(WebMainActivity.class, new Intent(app(), WebMainActivity.class)).setup();
        idle();
        return mainController.get();
    }

    /** Starts the download service that the app asked for, as the system would. */
    protected DownloadService startRequestedService() {
        Intent intent = shadowOf(app()).getNextStartedService();
        assertTrue("the app starts the download service",
                intent != null && DownloadService.class.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
    }

    /** The page sends a bridge event: the web view's client gets its jockey:// URL. */
    protected void page(WebMainActivity main, String type, Object payload) throws Exception {
        WebView webView = (WebView) main.findViewById(R.id.webView);
        String envelope = "{\"type\":" + gson.toJson(type) + ",\"payload\":" + gson.toJson(payload) + "}";
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "jockey://event/1?" + URLEncoder.encode(envelope, "utf-8"));
        idle();
    }

    /** The payloads of the events of this type that the app sent to the page, in order. */
    protected List<Map<String, Object>> sent(String type) throws Exception {
        List<Map<String, Object>> payloads = new ArrayList<>();
        String prefix = "javascript:Jockey.trigger(" + gson.toJson(type) + ", ";
        for (String url : ShadowPageWebView.loaded) {
            if (url.startsWith(prefix)) {
                String rest = url.substring(prefix.length(), url.length() - 1);
                payloads.add(gson.<Map<String, Object>>fromJson(rest.substring(rest.indexOf(", ") + 2),
                        new TypeToken<Map<String, Object>>() {}.getType()));
            }
        }
        return payloads;
    }

    /** Sets the device's network: ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, or -1 for none. */
    protected void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    protected WebMainActivity main;

    protected IjkVideoView player() {
        return (IjkVideoView) main.findViewById(R.id.ijkVideoView);
    }

    protected Catalogue.Lesson lesson(String id) {
        return server.catalogue.lesson("c1", id);
    }

    /** The page's "play" payload for a lesson of the catalogue. */
    protected Map<String, Object> play(String lessonId, long position) {
        Catalogue.Lesson lesson = lesson(lessonId);
        Map<String, Object> hls = map();
        for (int df = 1; df <= lesson.definitions; df++) hls.put("df" + df, server.playlistUrl(lesson, df));
        return map("lesson", map("type", lesson.live ? "live" : "video", "courseId", "c1", "id", lessonId,
                "title", lesson.title, "hlsUrls", hls, "roomId", "r-" + lessonId,
                "rtmpUri", lesson.live ? "rtmp://127.0.0.1/live/" + lessonId : "",
                "mediaUri", lesson.live ? server.playlistUrl(lesson, 1) : ""),
                "liveType", lesson.liveType, "lessonlearnposition", position, "coursestate", lesson.live ? "live" : "video");
    }

    protected void openAsMember(String userId) throws Exception {
        main = openMain();
        login(main, userId);
        page(main, "course_play", map("username", "小明", "userlogo", "", "courseid", "c1", "ismember", "1",
                "courseposter", "", "isfree", "1", "islogin", "1", "lessonallowchat", "1", "siteallowchat", "1"));
    }

    /** Waits, as a "play" event is refused within 2 s (of the wall clock) of the last one. */
    protected void later() throws InterruptedException {
        Thread.sleep(2100);
    }

    /** The system turns the screen; the main screen handles the change itself. */
    protected void rotate(int orientation) {
        Configuration config = new Configuration(main.getResources().getConfiguration());
        config.orientation = orientation;
        mainController.configurationChange(config, main.getResources().getDisplayMetrics(), ActivityInfo.CONFIG_ORIENTATION);
    }

    /** Logs a user in as the page does. */
    protected void login(WebMainActivity main, String userId) throws Exception {
        page(main, "get_token", map("NEEDSTOKEN", "token-" + userId, "userid", userId));
    }

    protected static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new java.util.LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** The device's traffic counters, as the bandwidth sampler reads them: 10 bytes a ms of the clock (80 kbit/s). */
    protected void traffic() throws Exception {
        if (trafficStats == null) {
            trafficStats = File.createTempFile("qtaguid", ".stats");
            trafficStats.deleteOnExit();
            java.lang.reflect.Constructor<?> parser = Class.forName(QTAG_PARSER).getDeclaredConstructor(String.class);
            parser.setAccessible(true);
            set(QTAG_PARSER, "sInstance", parser.newInstance(trafficStats.getPath()));
        }
        File next = new File(trafficStats.getPath() + ".next");
        Files.write(next.toPath(), ("idx iface acct_tag_hex uid_tag_int cnt_set rx_bytes\n2 wlan0 0x0 "
                + android.os.Process.myUid() + " 0 " + SystemClock.elapsedRealtime() * 10 + "\n").getBytes());
        Files.move(next.toPath(), trafficStats.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private File trafficStats;
    /** The sampler's reader of the device's per-app traffic counters (/proc/net/xt_qtaguid/stats on a phone). */
    private static final String QTAG_PARSER = "com.facebook.network.connectionclass.QTagParser";

    /**
     * What a test left running is stopped through the app's own calls, so that no timer, thread or
     * animation of one test acts in the next: the gift shows end by themselves, the page closes the
     * player (its timers, billing and network state), and billing stops. A bandwidth sampler still
     * running loses its loop when Robolectric clears the loopers, so it is stopped here and the next
     * test's lesson starts it afresh, with no old readings.
     */
    private void stopWhatRuns() throws Exception {
        if (mainController != null && !mainController.get().isDestroyed()) {
            WebMainActivity activity = mainController.get();
            ViewGroup gifts = (ViewGroup) activity.findViewById(R.id.gift_show_layout);
            if (gifts != null) waitUntil("the gift shows end", () -> gifts.getChildCount() == 0);
            View player = activity.findViewById(R.id.frameLayout);
            if (player != null && player.getVisibility() == View.VISIBLE) activity.hideIjkVideoView();
        }
        ChargeUtil.getInstance().stop();
        while (DeviceBandwidthSampler.getInstance().isSampling()) DeviceBandwidthSampler.getInstance().stopSampling();
        ConnectionClassManager.getInstance().reset();
        set(QTAG_PARSER, "sInstance", null);
    }

    /** Robolectric builds a new application for each test but keeps static fields: clear them. */
    @After
    public void resetProcess() throws Exception {
        stopWhatRuns();
        ShadowPageWebView.loaded.clear();
        server.requests.clear();
        server.reports.clear();
        server.orders.clear();
        server.uploads.clear();
        server.uploadNotices.clear();
        set("de.greenrobot.event.EventBus", "defaultInstance", null);
        set("com.alletix.db.CacheDbCenter", "cacheDbCenter", null);
        set("com.alletix.db.BaseHelper", "helper", null);
        set("com.alletix.download.DownloaderLessonQueue", "downloaderQueue", null);
        set("com.alletix.download.DownloaderLessonQueue", "serviceIsStart", false);
        set("com.alletix.download.DownloaderLessonQueue", "isDownloading", false);
        set("com.alletix.download.DownloaderLessonQueue", "lessonList", new ArrayList<>());
        set("com.alletix.download.DownloadService", "progressListener", null);
        set("com.alletix.download.DownloadService", "threads", new ArrayList<>());
        com.alletix.db.DownloadCache.jsonMsg.evictAll();
        set("com.alletix.icouse.ui.activity.WebMainActivity", "lastClickTime", 0L);
        set("com.alletix.icouse.ui.interactive.MeetingManager", "meetingManager", null);
        set("com.alletix.icouse.ui.interactive.STRoomService", "stRoomService", null);
        set("com.alletix.icouse.utils.LogReportUtil", "logReportUtil", null);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
        IcString.chargeLogUrl = null;
        IcString.LOG_REPORT_PATH = null;
        IcString.downloadUrl = null;
    }

    private static void set(String type, String field, Object value) throws Exception {
        Field f = Class.forName(type).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
