/*
 * Drives the app's lesson caching end to end through page messages, the download queue, the
 * download manager screen, offline playback, the settings screen and connectivity broadcasts. Each
 * test opens the main screen as a logged-in user on a simulated network, asks the page to cache
 * lessons of course c1, and polls the cache database until a row reaches CACHE_END. Helpers share
 * the `main` activity and the local test server, whose request log shows which playlists and
 * segments were fetched. The mobile-data rule is read per user from the `setting_<userId>`
 * preferences, so tests write that flag before caching or resuming.
 */
package com.alletix.icouse;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alletix.db.CacheDbCenter;
import com.alletix.db.DbString;
import com.alletix.download.ConnectionChangeReceiver;
import com.alletix.download.DownloadService;
import com.alletix.download.DownloadTestUtil;
import com.alletix.download.NetWorkState;
import com.alletix.download.bean.CacheDbBean;
import com.alletix.download.bean.StartQueueEvent;
import com.alletix.icouse.ui.activity.DownloadActivity;
import com.alletix.icouse.ui.activity.FullActivity;
import com.alletix.icouse.host.ShadowPageWebView;
import com.alletix.icouse.ui.activity.SetActivity;
import com.alletix.icouse.widget.DownloadCompeteItem;
import com.alletix.icouse.widget.DownloadCourseTitleItem;
import com.alletix.icouse.widget.DownloadShowItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import de.greenrobot.event.EventBus;

import schoolserver.Catalogue;
import tv.danmaku.ijk.media.widget.VideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Caching lessons, the download manager, offline play, settings and network changes. */
public class DownloadJobsTest extends AppTest {

    private CacheDbCenter db() {
        return CacheDbCenter.getInstance(app());
    }

    private CacheDbBean row(String lessonId) {
        // A null list from the database means no row for that lesson, so callers can poll for the
        // row's appearance or removal by testing for null.
        List<CacheDbBean> rows = db().getCacheList("c1", lessonId);
        return rows == null ? null : rows.get(0);
    }

    private File playlist(String lessonId) {
        // The local playlist sits in the video directory and is named from course, lesson and vid,
        // so l1 gives courseId=c1&lessonId=l1&vid=v-l1.m3u8.
        return new File(IcString.getVideoPath(), "courseId=c1&lessonId=" + lessonId + "&vid=v-" + lessonId + ".m3u8");
    }

    /** The main screen of a logged-in user, with the download service the app asked for. */
    private DownloadService start(String userId, int network) throws Exception {
        // The simulated network is set before the main screen opens and before judgeNetState reads
        // it, so the service starts with the intended network state.
        network(network);
        main = openMain();
        login(main, userId);
        NetWorkState.judgeNetState(app());
        return startRequestedService();
    }

    private void cache(String lessonId) throws Exception {
        // Builds the cache request the page would send, taking title and vid from the catalogue
        // and the HLS URLs from the lesson's play data at offset 0.
        page(main, "record_cache", map("data", map("type", "video", "courseId", "c1", "id", lessonId,
                "title", lesson(lessonId).title, "vid", lesson(lessonId).vid, "hlsUrls", ((Map<?, ?>) play(lessonId, 0).get("lesson")).get("hlsUrls")),
                "coursestate", "video"));
    }

    private void waitForEnd(String lessonId) throws Exception {
        // Polls the database, so it only returns once the row exists and its state is CACHE_END.
        waitUntil(lessonId + " cached", () -> row(lessonId) != null && row(lessonId).getState() == DbString.CACHE_END);
    }

    private void connectivity(int type, NetworkInfo.State state) {
        // A disconnected state leaves the device with no active network (-1), so the receiver's
        // own network check agrees with the broadcast.
        network(state == NetworkInfo.State.CONNECTED ? type : -1);
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, state));
        // The receiver is called directly with the built intent, so no system broadcast dispatch
        // is involved.
        new ConnectionChangeReceiver().onReceive(app(), intent);
    }

    @Test
    public void aLessonCachedOnWifiIsOnDiskInTheDatabaseAndReportedToThePage() throws Exception {
        start("u11", ConnectivityManager.TYPE_WIFI);
        page(main, "course_play", map("courseid", "c1", "ismember", "1"));
        cache("l1");
        waitForEnd("l1");
        CacheDbBean row = row("l1");
        assertEquals(playlist("l1").getAbsolutePath(), row.getM3u8Path());
        // Definition 3 is what the settings return when the user has stored none, and it matches
        // the df3 playlist request checked below.
        assertEquals(3, row.getDefinition());
        // The integrity check counts the segments listed in a finished playlist, so l1 has four,
        // seg0 to seg3.
        assertEquals(4, DownloadTestUtil.completeTest(playlist("l1"), null, null, null, "3", false));
        // The stored size string is the product 4 × 188 × 20 × 3 = 45120 joined to "-100.0",
        // giving "45120-100.0".
        assertEquals(4 * 188 * 20 * 3 + "-100.0", row.getMemory());
        assertTrue(server.requests.contains("GET /video/c1/l1/df3/index.m3u8"));
        waitUntil("the page's progress", () -> sent("download_progress").stream()
                .anyMatch(p -> "l1".equals(p.get("lessonId")) && ((Double) p.get("progress")) == 100));
        // Caching also keeps the course title under the course id, for use when the course is
        // shown without the page.
        assertEquals("初二数学", app().getSharedPreferences("courseTitle", 0).getString("c1", null));

        cache("l2");
        waitForEnd("l2");
        page(main, "course_play", map("courseid", "c1", "ismember", "1"));
        List<Map<String, Object>> numbers = sent("cache_number");
        // Only the latest cache_number counts, sent when the course page reopens after both
        // lessons finished.
        assertEquals("2", numbers.get(numbers.size() - 1).get("number"));
    }

    @Test
    public void onMobileDataALessonWaitsUnlessSettingsAllowItAndOfflineItIsStoredPaused() throws Exception {
        start("u12", ConnectivityManager.TYPE_MOBILE);
        cache("l1");
        // On mobile data with the user's download flag unset, the row is stored paused and no
        // download request goes out.
        assertEquals(DbString.CACHE_PAUSE, row("l1").getState());
        assertEquals("您设置了禁止移动网络缓存视频,当前为移动网络,待wifi连接时会自动下载。", ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests.stream().anyMatch(r -> r.contains("lessonId=l1") && r.contains("lesson/download")));

        // With no network at all the lesson is still queued paused, but the toast differs from the
        // mobile-data one.
        network(-1);
        cache("l3");
        assertEquals(DbString.CACHE_PAUSE, row("l3").getState());
        assertEquals("已加入队列请连接网络再下载", ShadowToast.getTextOfLatestToast());

        network(ConnectivityManager.TYPE_MOBILE);
        // Setting the user's download flag lets the next lesson download over mobile data to the
        // end.
        app().getSharedPreferences("setting_u12", Context.MODE_PRIVATE).edit().putBoolean("download", true).commit();
        cache("l2");
        waitForEnd("l2");
    }

    @Test
    public void theQueueFetchesALessonOnceAndALostSegmentFailsItsLesson() throws Exception {
        start("u20", ConnectivityManager.TYPE_WIFI);
        // A row inserted straight into the database in CACHE_STOP state is what the queue picks up
        // when told to start.
        db().insert(new CacheDbBean("c1", "l2", IcString.HOME_PAGE + IcString.DOWNLOAD_BASE_PATH, null, null, "v-l2", "第二课", -1, null, DbString.CACHE_STOP, "u20"));
        EventBus.getDefault().post(new StartQueueEvent());
        // The start event is posted twice on purpose; the count below shows the lesson's first
        // segment is fetched only once.
        EventBus.getDefault().post(new StartQueueEvent());
        waitForEnd("l2");
        assertEquals(1, server.requests.stream().filter(r -> r.startsWith("GET /video/c1/l2/") && r.endsWith("/seg0.ts")).count());

        // With segment 1 missing, the download still goes on to seg3 and then the failed lesson's
        // row is deleted.
        lesson("l1").missingSegment = 1;
        try {
            cache("l1");
            waitUntil("the failed lesson removed", () -> server.requests.stream().anyMatch(r -> r.startsWith("GET /video/c1/l1/") && r.endsWith("/seg3.ts"))
                    && row("l1") == null);
        } finally {
            // The catalogue change is undone in finally, so it holds even when the wait times out.
            lesson("l1").missingSegment = -1;
        }
    }

    @Test
    public void theDownloadManagerListsPausesResumesGroupsAndDeletes() throws Exception {
        start("u13", ConnectivityManager.TYPE_WIFI);
        cache("l1");
        waitForEnd("l1");
        Thread.sleep(300);
        idle();  // the queue has found nothing more to fetch
        // The row is added only after the queue has gone idle, so it stays stopped until it is
        // resumed from the list.
        db().insert(new CacheDbBean("c1", "l2", IcString.HOME_PAGE + IcString.DOWNLOAD_BASE_PATH, null, null, "v-l2", "第二课", -1, null, DbString.CACHE_STOP, "u13"));

        page(main, "my_cache", map());
        Intent intent = nextActivity();
        assertEquals(DownloadActivity.class.getName(), intent.getComponent().getClassName());
        DownloadActivity manager = launch(DownloadActivity.class, intent);
        LinearLayout list = (LinearLayout) manager.findViewById(R.id.linearLayout);
        // Unfinished rows show as DownloadShowItem views, while finished lessons sit under a
        // DownloadCourseTitleItem that starts collapsed.
        assertNotNull(find(list, DownloadShowItem.class));
        DownloadCourseTitleItem course = find(list, DownloadCourseTitleItem.class);
        assertNull("collapsed", find(list, DownloadCompeteItem.class));
        // Clicking the course title toggles its finished lessons, so two clicks return to the
        // collapsed list.
        course.performClick();
        idle();
        assertNotNull("expanded", find(list, DownloadCompeteItem.class));
        find(list, DownloadCourseTitleItem.class).performClick();
        idle();
        assertNull("collapsed again", find(list, DownloadCompeteItem.class));

        db().insert(new CacheDbBean("c1", "l3", IcString.HOME_PAGE + IcString.DOWNLOAD_BASE_PATH, null, null, "v-l3", "第三课", -1, null, DbString.CACHE_STOP, "u13"));
        // addDownloadingNotify rebuilds the unfinished part of the list, so the newly inserted l3
        // appears as child 2, as the title check confirms.
        manager.addDownloadingNotify();
        View unwanted = list.getChildAt(2);
        assertEquals("第三课", ((android.widget.TextView) unwanted.findViewById(R.id.downloading_item_title)).getText().toString());
        unwanted.findViewById(R.id.downloading_item_delete).performClick();
        confirm();
        // Deleting an unfinished lesson removes its row only after the dialog is confirmed.
        assertNull(row("l3"));

        // The pause button of a stopped row resumes it, and l2 then downloads to the end.
        find(list, DownloadShowItem.class).findViewById(R.id.downloading_item_pause).performClick();
        waitForEnd("l2");

        find(list, DownloadCourseTitleItem.class).performClick();
        idle();
        find(list, DownloadCompeteItem.class).findViewById(R.id.complete_item_delete).performClick();
        confirm();
        assertNull(row("l1"));
        // The database row goes at once after confirmation, while the files are deleted in the
        // background, hence the wait.
        waitUntil("the files deleted", () -> !playlist("l1").exists());
    }

    /**
     * Clicks the positive button of the latest dialog, then runs the main looper so the click's
     * work is done before returning.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Scans only the direct children in order and returns the first of the type, or null when none
     * is present.
     */
    private static <T extends View> T find(LinearLayout list, Class<T> type) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (type.isInstance(list.getChildAt(i))) return type.cast(list.getChildAt(i));
        }
        return null;
    }

    @Test
    public void aRunningDownloadPausesFromTheListAndResumesFromItsLastSegment() throws Exception {
        start("u14", ConnectivityManager.TYPE_WIFI);
        Catalogue.Lesson slow = lesson("l3");
        // A 300 ms delay per segment keeps the download running long enough to stop it after seg1.
        slow.segmentDelay = 300;
        Locale locale = Locale.getDefault();
        try {
            cache("l3");
            waitUntil("two segments", () -> row("l3") != null && "seg1.ts".equals(row("l3").getLastTsName()));
            DownloadActivity manager = launch(DownloadActivity.class, new Intent());
            LinearLayout list = (LinearLayout) manager.findViewById(R.id.linearLayout);
            find(list, DownloadShowItem.class).findViewById(R.id.downloading_item_download_IV).performClick();
            // The download button of a running row stops it rather than pausing, leaving the row
            // in CACHE_STOP.
            waitUntil("stopped", () -> row("l3").getState() == DbString.CACHE_STOP);
            // The request log is emptied, so the checks below see only what the resumed download
            // fetches.
            server.requests.clear();
            slow.segmentDelay = 0;
            // A device whose decimal separator is a comma.
            Locale.setDefault(Locale.GERMANY);
            find((LinearLayout) manager.findViewById(R.id.linearLayout), DownloadShowItem.class)
                    .findViewById(R.id.downloading_item_pause).performClick();
            waitForEnd("l3");
            // Resuming starts after the last segment already saved, so seg0 is not requested again
            // but seg3 is.
            assertFalse("segments on disk are not fetched again", server.requests.contains("GET /video/c1/l3/df2/seg0.ts"));
            assertTrue(server.requests.contains("GET /video/c1/l3/df2/seg3.ts"));
            Thread.sleep(1100);
            idle();  // the download's own progress has reached the page
            ShadowPageWebView.loaded.clear();
            page(main, "course_play", map("courseid", "c1", "ismember", "1"));
            // Reopening the course page must still deliver l3's progress while a comma is the
            // default decimal separator.
            waitUntil("the page's progress", () -> sent("download_progress").stream().anyMatch(p -> "l3".equals(p.get("lessonId"))));
        } finally {
            // Both the delay and the default locale are restored in finally, even when an
            // assertion fails.
            slow.segmentDelay = 0;
            Locale.setDefault(locale);
        }
    }

    @Test
    public void theNetworkLossPausesAndWifiOrAllowedMobileDataResumes() throws Exception {
        DownloadService service = start("u15", ConnectivityManager.TYPE_WIFI);
        Catalogue.Lesson slow = lesson("l1");
        slow.segmentDelay = 300;
        try {
            cache("l1");
            waitUntil("downloading", () -> row("l1") != null && row("l1").getState() == DbString.CACHE_DOWNLOADING);
            connectivity(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
            waitUntil("paused", () -> row("l1").getState() == DbString.CACHE_PAUSE);
            // A lost connection sets the shared NET_STATE to -1 and pauses the running download.
            assertEquals(-1, NetWorkState.NET_STATE);

            connectivity(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
            waitUntil("the mobile rule", () -> "您设置了禁止移动网络缓存视频,当前为移动网络,待wifi连接时会自动下载。".equals(ShadowToast.getTextOfLatestToast()));
            // Mobile data coming up does not resume the lesson while the user's download flag is
            // unset.
            assertEquals(DbString.CACHE_PAUSE, row("l1").getState());

            app().getSharedPreferences("setting_u15", Context.MODE_PRIVATE).edit().putBoolean("download", true).commit();
            slow.segmentDelay = 0;
            // The same mobile broadcast resumes the lesson once the flag is set.
            connectivity(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
            waitForEnd("l1");

            // Wi-Fi comes up and the broadcast tells of the mobile network going down.
            network(ConnectivityManager.TYPE_WIFI);
            // The broadcast reports the mobile network down while the device is on Wi-Fi, so the
            // receiver must not show the network-lost toast.
            new ConnectionChangeReceiver().onReceive(app(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                    .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                            ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED)));
            idle();
            assertNotEquals("网络中断,请重连网络！", ShadowToast.getTextOfLatestToast());
        } finally {
            slow.segmentDelay = 0;
        }
    }

    @Test
    public void fromTheListMobileDataResumesOnlyWhenTheUsersSettingAllowsIt() throws Exception {
        start("u16", ConnectivityManager.TYPE_MOBILE);
        db().insert(new CacheDbBean("c1", "l2", IcString.HOME_PAGE + IcString.DOWNLOAD_BASE_PATH, null, null, "v-l2", "第二课", -1, null, DbString.CACHE_STOP, "u16"));
        DownloadActivity manager = launch(DownloadActivity.class, new Intent());
        View resume = find((LinearLayout) manager.findViewById(R.id.linearLayout), DownloadShowItem.class).findViewById(R.id.downloading_item_pause);
        resume.performClick();
        idle();
        // Without the user's flag, resuming on mobile data leaves the row in CACHE_STOP.
        assertEquals(DbString.CACHE_STOP, row("l2").getState());
        app().getSharedPreferences("setting_u16", Context.MODE_PRIVATE).edit().putBoolean("download", true).commit();
        resume.performClick();
        waitForEnd("l2");
    }

    @Test
    public void aFinishedLessonPlaysOfflineAfterItsChecksAndADamagedOneIsRemoved() throws Exception {
        start("u17", ConnectivityManager.TYPE_WIFI);
        cache("l1");
        waitForEnd("l1");
        DownloadActivity manager = launch(DownloadActivity.class, new Intent());
        LinearLayout list = (LinearLayout) manager.findViewById(R.id.linearLayout);
        find(list, DownloadCourseTitleItem.class).performClick();
        idle();
        // Clicking a finished lesson opens full-screen playback instead of downloading.
        find(list, DownloadCompeteItem.class).performClick();
        Intent intent = nextActivity();
        assertEquals(FullActivity.class.getName(), intent.getComponent().getClassName());
        FullActivity full = launch(FullActivity.class, intent);
        VideoView video = (VideoView) full.findViewById(R.id.ijkVideoView);
        waitUntil("offline play", video::isPlaying);
        // Offline play uses the local playlist, and the server still records one watch for the
        // user and lesson.
        assertEquals(playlist("l1").getAbsolutePath(), video.getVideoPath());
        assertEquals(1, server.watchedCount("u17", "c1", "l1"));

        // A playlist cut short is refused and its row removed.
        try (FileWriter out = new FileWriter(playlist("l1"))) {
            // The rewritten playlist lists one segment and has no end tag, which the integrity
            // check reports as -1.
            out.write("#EXTM3U\n#EXTINF:10.0,\ncourseId=c1&lessonId=l1&vid=v-l1/seg0.ts\n");
        }
        launch(FullActivity.class, intent);
        // Opening such a lesson again does not play it and deletes its database row.
        waitUntil("the row removed", () -> row("l1") == null);
    }

    @Test
    public void theIntegrityCheckCountsSegmentsAndTellsMissingOnesFromABrokenPlaylist() throws Exception {
        File dir = new File(IcString.getVideoPath(), "check");
        dir.mkdirs();
        // Three empty segment files suffice, since the check looks for the listed files, not their
        // content.
        for (int i = 0; i < 3; i++) new FileWriter(new File(dir, "seg" + i + ".ts")).close();
        File m3u8 = new File(IcString.getVideoPath(), "check.m3u8");
        String lines = "#EXTM3U\n#EXTINF:10.0,\ncheck/seg0.ts\n#EXTINF:10.0,\ncheck/seg1.ts\n#EXTINF:10.0,\ncheck/seg2.ts\n";
        try (FileWriter out = new FileWriter(m3u8)) {
            out.write(lines + "#EXT-X-ENDLIST\n");
        }
        // With the end tag and every listed segment present, the check returns the segment count,
        // 3.
        assertEquals(3, DownloadTestUtil.completeTest(m3u8, null, null, null, "1", false));
        new File(dir, "seg0.ts").delete();
        // One missing segment makes the result 0, while a playlist without #EXT-X-ENDLIST gives
        // -1.
        assertEquals(0, DownloadTestUtil.completeTest(m3u8, null, null, null, "1", false));
        try (FileWriter out = new FileWriter(m3u8)) {
            out.write(lines);
        }
        assertEquals(-1, DownloadTestUtil.completeTest(m3u8, null, null, null, "1", false));
    }

    @Test
    public void settingsStoreTheDefinitionAndMobileDataForTheUserAndTheDownloaderUsesThem() throws Exception {
        start("u18", ConnectivityManager.TYPE_WIFI);
        SetActivity settings = launch(SetActivity.class, new Intent());
        ListView list = (ListView) settings.findViewById(R.id.setting_listview);
        // The Fluent option stores definition 1 for this user, replacing the default of 3.
        settings.findViewById(R.id.Fluent).performClick();
        SharedPreferences prefs = app().getSharedPreferences("setting_u18", Context.MODE_PRIVATE);
        assertEquals(1, prefs.getInt("definition", 3));
        // The ListView gets child views only once it is populated, so the switch in row 1 can be
        // clicked.
        shadowOf(list).populateItems();
        list.getChildAt(1).findViewById(R.id.setting_item_switch).performClick();
        assertTrue(prefs.getBoolean("download", false));

        cache("l2");
        waitForEnd("l2");
        assertEquals(1, row("l2").getDefinition());
        // The downloader reads both settings, so l2 is fetched from the df1 playlist and saved
        // with definition 1.
        assertTrue(server.requests.contains("GET /video/c1/l2/df1/index.m3u8"));
    }

    @Test
    public void leavingTheAppStopsTheDownloadService() throws Exception {
        start("u19", ConnectivityManager.TYPE_WIFI);
        // Pausing, stopping and destroying the main activity must stop the download service.
        mainController.pause().stop().destroy();
        idle();
        // The stopped service appears asynchronously, so the check polls until DownloadService is
        // reported.
        waitUntil("the service stopped", () -> {
            Intent stopped = shadowOf(app()).getNextStoppedService();
            return stopped != null && DownloadService.class.getName().equals(stopped.getComponent().getClassName());
        });
    }
}
