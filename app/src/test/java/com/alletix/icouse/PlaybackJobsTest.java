/*
 * Plays lessons by sending the page's "play" message and checks the player view from player(), the
 * messages sent back to the page, and the fake server's view counts and reports. Recorded lessons
 * are followed from start through pause, end and next lesson. A used-up quota and cached copies
 * are checked through files under IcString.getVideoPath() and rows in CacheDbCenter. Further tests
 * cover the player's controls, live streams and their errors, chat and gifts, and log and billing
 * reports. ChargeUtil is a shared singleton whose private fields are read and driven through
 * reflection. Tests that change the catalogue quota or a lesson's live state restore them in
 * finally, because later tests share the same server.
 */
package com.alletix.icouse;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.alletix.db.CacheDbCenter;
import com.alletix.db.DbString;
import com.alletix.download.bean.CacheDbBean;
import com.alletix.icouse.ui.activity.FullActivity;
import com.alletix.icouse.ui.activity.TestPlayActivity;
import com.alletix.icouse.utils.ChargeUtil;
import com.alletix.icouse.utils.LogReportUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.widget.VideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recorded and live lessons, the player's controls, chat and gifts, test play, reports. */
public class PlaybackJobsTest extends AppTest {

    /**
     * Collects the state of each position update sent to the page, in the order sent. Per the
     * tests, "1" follows the start, "2" a pause and "6" the end.
     */
    private List<String> progressStates() throws Exception {
        List<String> states = new ArrayList<>();
        for (Map<String, Object> update : sent("app_lesson_learn_position_update")) states.add((String) update.get("state"));
        return states;
    }

    @Test
    public void aRecordedLessonPlaysCountsItsViewReportsPositionsAndGoesOnToTheNext() throws Exception {
        openAsMember("u1");
        page(main, "play", play("l1", 0));
        waitUntil("playing", () -> player().isPlaying());
        // Definition 1 of the server playlist is what plays when nothing else is chosen.
        assertEquals(server.playlistUrl(lesson("l1"), 1), player().getVideoPath());
        // The lesson lasts 40000 ms, which is why idling 41 s below carries it past the end.
        assertEquals(40000, player().getDuration());
        // The server counts views per user, course and lesson, and one start counts once.
        waitUntil("the view counted", () -> server.watchedCount("u1", "c1", "l1") == 1);
        assertTrue(progressStates().contains("1"));

        // The pause button toggles. Pausing sends state "2", and a second click resumes.
        main.findViewById(R.id.pause).performClick();
        assertFalse(player().isPlaying());
        assertTrue(progressStates().contains("2"));
        main.findViewById(R.id.pause).performClick();
        assertTrue(player().isPlaying());

        // A modal shown over the page pauses the player, and hiding it resumes playback.
        page(main, "modal_show", map());
        assertFalse(player().isPlaying());
        page(main, "modal_hide", map());
        assertTrue(player().isPlaying());

        // Advancing the main looper 41 s passes the 40 s end, so playback stops and state "6"
        // reaches the page.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        assertFalse(player().isPlaying());
        assertTrue("END reaches the page", progressStates().contains("6"));

        // The next button sends next_lesson with the current lesson id, and the page answers with
        // l2's data at position 0.
        main.findViewById(R.id.play_next).performClick();
        Map<String, Object> next = sent("next_lesson").get(0);
        assertEquals("l1", next.get("lessonid"));
        later();
        page(main, "get_next_lesson", map("lessonNum", 2, "data", map("lesson", play("l2", 0).get("lesson"), "lessonLearnPosition", 0), "liveType", ""));
        waitUntil("the next lesson", () -> player().isPlaying() && server.playlistUrl(lesson("l2"), 1).equals(player().getVideoPath()));

        // play_out stops the player and hides its frame.
        page(main, "play_out", map());
        assertFalse(player().isPlaying());
        assertEquals(View.GONE, main.findViewById(R.id.frameLayout).getVisibility());
    }

    @Test
    public void aUsedUpQuotaRefusesToPlay() throws Exception {
        // With a quota of 1, the second play of l2 is refused. The value 3 is restored for the
        // other tests.
        server.catalogue.quota = 1;
        try {
            openAsMember("u2");
            page(main, "play", play("l2", 0));
            waitUntil("the first view", () -> player().isPlaying());
            later();
            page(main, "play", play("l2", 0));
            waitUntil("the refusal", () -> "您的观看次数已用完,无法继续学习!".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(player().isPlaying());
            // The refused play is not counted as a view.
            assertEquals(1, server.watchedCount("u2", "c1", "l2"));
        } finally {
            server.catalogue.quota = 3;
        }
    }

    /** A finished download of l1 for the user: its playlist, its two segments and its row. */
    private File cachedCopy(String userId) throws Exception {
        // The folder name holds the course, lesson and vid as a query-style string, and the
        // playlist points into that folder.
        File dir = new File(IcString.getVideoPath(), "courseId=c1&lessonId=l1&vid=v-l1");
        dir.mkdirs();
        File m3u8 = new File(IcString.getVideoPath(), "courseId=c1&lessonId=l1&vid=v-l1.m3u8");
        try (FileWriter out = new FileWriter(m3u8)) {
            // Two 10 s segments and an end tag make a complete playlist.
            out.write("#EXTM3U\n#EXTINF:10.0,\ncourseId=c1&lessonId=l1&vid=v-l1/seg0.ts\n#EXTINF:10.0,\ncourseId=c1&lessonId=l1&vid=v-l1/seg1.ts\n#EXT-X-ENDLIST\n");
        }
        // The segment files are empty; only their existence matters to the checks below.
        new FileWriter(new File(dir, "seg0.ts")).close();
        new FileWriter(new File(dir, "seg1.ts")).close();
        // The row marks this lesson's download as finished (CACHE_END) for userId and points at
        // the playlist's absolute path.
        CacheDbCenter.getInstance(app()).insert(new CacheDbBean("c1", "l1", "b", m3u8.getAbsolutePath(), "seg1.ts", "v-l1", "第一课", 2, "100-100.0", DbString.CACHE_END, userId));
        return m3u8;
    }

    @Test
    public void aCachedLessonPlaysItsDownloadedCopyAndBillsItAsCached() throws Exception {
        openAsMember("u3");
        File m3u8 = cachedCopy("u3");

        page(main, "play", play("l1", 0));
        waitUntil("playing", () -> player().isPlaying());
        // The local playlist is played in place of the server's, and the toast says a local cache
        // is playing.
        assertEquals(m3u8.getAbsolutePath(), player().getVideoPath());
        assertEquals("正在播放本地缓存", ShadowToast.getTextOfLatestToast());
        // The private isCache flag shows the billing is for a cached copy.
        assertTrue(ChargeUtil.getInstance().toString(), isCache(ChargeUtil.getInstance()));
    }

    @Test
    public void aCachedCopyMissingASegmentIsRefusedByThePlayerAndOffline() throws Exception {
        openAsMember("u30");
        File m3u8 = cachedCopy("u30");
        // Without seg0 the copy is incomplete.
        new File(IcString.getVideoPath(), "courseId=c1&lessonId=l1&vid=v-l1/seg0.ts").delete();

        page(main, "play", play("l1", 0));
        waitUntil("playing", () -> player().isPlaying());
        // The player falls back to the server playlist, tells the user the cache is missing, and
        // drops the row.
        assertEquals(server.playlistUrl(lesson("l1"), 1), player().getVideoPath());
        assertTrue(ShadowToast.showedToast("缓存文件缺失，请重新下载"));
        assertNull(CacheDbCenter.getInstance(app()).getCacheList("c1", "l1"));

        cachedCopy("u30");
        new File(IcString.getVideoPath(), "courseId=c1&lessonId=l1&vid=v-l1/seg0.ts").delete();
        // The same broken copy is opened straight in the offline player with the path, course,
        // lesson and definition. It sets no video path and also drops the row.
        FullActivity offline = launch(FullActivity.class, new Intent().putExtra("path", m3u8.getAbsolutePath())
                .putExtra("courseId", "c1").putExtra("lessonId", "l1").putExtra("definition", 2));
        assertNull(((VideoView) offline.findViewById(R.id.ijkVideoView)).getVideoPath());
        assertNull(CacheDbCenter.getInstance(app()).getCacheList("c1", "l1"));
    }

    private static boolean isCache(ChargeUtil charge) throws Exception {
        // The field is private, so it is read through reflection.
        java.lang.reflect.Field field = ChargeUtil.class.getDeclaredField("isCache");
        field.setAccessible(true);
        return field.getBoolean(charge);
    }

    @Test
    public void theControlsSwitchScreenDefinitionSpeedPositionVolumeAndBrightness() throws Exception {
        openAsMember("u4");
        page(main, "play", play("l1", 0));
        waitUntil("playing", () -> player().isPlaying());

        // The fullscreen button asks for sensor landscape. rotate() then delivers the change, and
        // the frame fills the height.
        main.findViewById(R.id.quanping).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, main.findViewById(R.id.frameLayout).getLayoutParams().height);
        assertEquals(View.VISIBLE, main.findViewById(R.id.back_play).getVisibility());
        main.findViewById(R.id.back_play).performClick();
        // The back button asks for portrait again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        rotate(Configuration.ORIENTATION_PORTRAIT);
        int width = main.getResources().getDisplayMetrics().widthPixels;
        // In portrait the frame is 16:9 with integer division: a width of 1080 gives 1080 * 9 / 16
        // = 607.
        assertEquals(width * 9 / 16, main.findViewById(R.id.frameLayout).getLayoutParams().height);

        main.findViewById(R.id.definition_btn).performClick();
        // Picking the third definition reloads the playlist for definition 3 while playing.
        main.findViewById(R.id.definition_btn_3).performClick();
        waitUntil("the third definition", () -> player().isPlaying()
                && server.playlistUrl(lesson("l1"), 3).equals(player().getVideoPath()));

        main.findViewById(R.id.speed_switch_btn).performClick();
        main.findViewById(R.id.speed_btn_15).performClick();
        assertEquals(1.5f, player().getSpeed(), 0f);

        SeekBar seekBar = (SeekBar) main.findViewById(R.id.play_progress);
        // The seek happens on stop tracking, which the test calls itself. Progress 50 lands at
        // 20000 ms of the 40000 ms lesson, halfway.
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle();
        assertEquals(20000, player().getCurrentPosition());

        float w = main.getResources().getDisplayMetrics().widthPixels;
        // A downward swipe near the right edge changes the volume, and an upward swipe near the
        // left edge changes the brightness. Each shows its label.
        swipe(w - 50, 100, w - 50, 300);
        assertTrue(((android.widget.TextView) main.findViewById(R.id.tv_sound)).getText().toString().startsWith("音量:"));
        swipe(50, 300, 50, 100);
        assertTrue(((android.widget.TextView) main.findViewById(R.id.tv_brightness)).getText().toString().startsWith("亮度："));
        int before = player().getCurrentPosition();
        // A 150 px swipe to the right seeks 15000 ms forward.
        swipe(100, 200, 250, 200);
        assertEquals(before + 15000, player().getCurrentPosition());
    }

    private void swipe(float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        View view = player();
        // Down, one move and up all carry the same time, so the player reads the gesture only from
        // the positions.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void aLiveLessonPlaysItsStreamAndAStreamErrorAsksTheServersLiveState() throws Exception {
        openAsMember("u5");
        page(main, "play", play("live1", 0));
        waitUntil("the rtmp stream", () -> player().isPlaying());
        // A live lesson plays its rtmp address, and its duration reads 0.
        assertEquals("rtmp://127.0.0.1/live/live1", player().getVideoPath());
        assertEquals(0, player().getDuration());

        later();
        Map<String, Object> http = play("live1", 0);
        ((Map<String, Object>) http.get("lesson")).put("rtmpUri", "");
        page(main, "play", http);
        waitUntil("the http stream", () -> player().isPlaying() && server.playlistUrl(lesson("live1"), 1).equals(player().getVideoPath()));

        // The server now reports the live state as stopped, and the media address points at a
        // missing playlist.
        lesson("live1").liveState = "stop";
        try {
            later();
            ((Map<String, Object>) http.get("lesson")).put("mediaUri", server.base + "/video/c1/live1/gone/index.m3u8");
            page(main, "play", http);
            // After a stream error the app asks the server for the live state before telling the
            // user the stream is interrupted.
            waitUntil("the live state asked", () -> server.requests.stream().anyMatch(r -> r.startsWith("GET /api/live/state")));
            waitUntil("the message", () -> "直播暂时中断...".equals(ShadowToast.getTextOfLatestToast()));
            waitUntil("the log report", () -> server.reports("log").stream().anyMatch(r -> "PlayFail-6".equals(r.get("errorCode"))
                    && "live1".equals(r.get("lessonId")) && "u5".equals(r.get("userId"))));
            // traffic() is called on each poll until the system-error toast appears.
            waitUntil("the network measured", () -> {
                traffic();
                return "系统内部错误！".equals(ShadowToast.getTextOfLatestToast());
            });
        } finally {
            // The live state goes back to "run" for the other tests.
            lesson("live1").liveState = "run";
        }
    }

    @Test
    public void aLiveLessonWithoutItsStateStillPlaysAndAVideoWithoutUrlsSaysSo() throws Exception {
        openAsMember("u32");
        Map<String, Object> live = play("live1", 0);
        // A live lesson without coursestate still plays its stream.
        live.remove("coursestate");
        page(main, "play", live);
        waitUntil("the rtmp stream", () -> player().isPlaying());

        later();
        Map<String, Object> video = play("l1", 0);
        ((Map<String, Object>) video.get("lesson")).remove("hlsUrls");
        page(main, "play", video);
        assertEquals("没有视频", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMainScreenOpenedAgainPlaysInItsOwnPlayer() throws Exception {
        // The first main screen is finished before a second one opens, and the second has to play
        // in its own player.
        openMain().finish();
        openAsMember("u34");
        page(main, "play", play("l1", 0));
        waitUntil("playing", () -> player().isPlaying());
    }

    @Test
    public void logReportsSentTogetherEachKeepTheirOwnFields() throws Exception {
        // Reports can only be sent once the app knows the report URL.
        waitUntil("the report URL", () -> IcString.LOG_REPORT_PATH != null);
        LogReportUtil.getInstance().sendLogToServer("first", "m1", "c1", "l1", null, "E1", null, null, null, null, null, null, null);
        // The second report has a null courseId and must not take "c1" from the first.
        LogReportUtil.getInstance().sendLogToServer("second", "m2", null, null, null, "E2", null, null, null, null, null, null, null);
        waitUntil("both reports", () -> server.reports("log").size() == 2);
        Map<String, Map<String, String>> byAction = new java.util.HashMap<>();
        // The reports are keyed by action because they may arrive in either order.
        for (Map<String, String> report : server.reports("log")) byAction.put(report.get("action"), report);
        assertEquals("E1", byAction.get("first").get("errorCode"));
        assertEquals("c1", byAction.get("first").get("courseId"));
        assertEquals("E2", byAction.get("second").get("errorCode"));
        assertNull(byAction.get("second").get("courseId"));
    }

    @Test
    public void anUnreadableLessonMeasuresTheNetworkThenTellsTheUserAndReports() throws Exception {
        openAsMember("u31");
        Map<String, Object> broken = play("l2", 0);
        ((Map<String, Object>) ((Map<String, Object>) broken.get("lesson")).get("hlsUrls")).put("df1", server.base + "/video/c1/l2/gone/index.m3u8");
        page(main, "play", broken);
        // traffic() is called on each poll until the PlayFail-6 report for l2 arrives.
        waitUntil("the error reported", () -> {
            traffic();
            return server.reports("log").stream().anyMatch(r -> "PlayFail-6".equals(r.get("errorCode")) && "l2".equals(r.get("lessonId")));
        });
        waitUntil("the message", () -> "系统内部错误！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void chatIsShownAndSentUntilTheUserIsMutedAndGiftsSplitIntoFreeAndPaid() throws Exception {
        openAsMember("u6");
        page(main, "play", play("live1", 0));
        waitUntil("playing", () -> player().isPlaying());
        // The live fullscreen button and the rotation bring up the landscape chat controls.
        main.findViewById(R.id.quanping_live).performClick();
        rotate(Configuration.ORIENTATION_LANDSCAPE);

        main.findViewById(R.id.chat_button).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.input_chat_layout).getVisibility());
        EditText input = (EditText) main.findViewById(R.id.input_chat_et);
        input.setText("老师好");
        // Sending passes the text to the page as native_play_send and shows it as the first danmu
        // line.
        main.findViewById(R.id.send_msg_btn).performClick();
        Map<String, Object> mine = sent("native_play_send").get(0);
        assertEquals("老师好", ((Map<String, Object>) mine.get("data")).get("text"));
        LinearLayout danmu = (LinearLayout) main.findViewById(R.id.dan_mu_layout);
        assertEquals(1, danmu.getChildCount());
        // A message from the page adds a second line.
        page(main, "get_message", map("message", map("userName", "小红", "info", "大家好")));
        assertEquals(2, danmu.getChildCount());
        // A message with an image pointing at a missing file makes the app request it.
        page(main, "get_message", map("message", map("userName", "小红", "info", "<img src=\"" + server.base + "/files/lost.png\">")));
        waitUntil("the image asked for", () -> server.requests.contains("GET /files/lost.png"));
        // Thirty rounds of 10 ms plus idle give any repeated request time to show up, yet only one
        // is made.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("a lost image is asked for once", 1, server.requests.stream().filter("GET /files/lost.png"::equals).count());

        // Permission "0" blocks sending, "1" allows it again, and "2" makes the chat button show a
        // dialog instead.
        page(main, "user_chat_permission", map("chat_permission", "0"));
        input.setText("还在吗");
        main.findViewById(R.id.send_msg_btn).performClick();
        assertEquals(1, sent("native_play_send").size());
        page(main, "user_chat_permission", map("chat_permission", "1"));
        main.findViewById(R.id.send_msg_btn).performClick();
        assertEquals(2, sent("native_play_send").size());
        page(main, "user_chat_permission", map("chat_permission", "2"));
        main.findViewById(R.id.chat_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        LinearLayout free = (LinearLayout) main.findViewById(R.id.free_gift_show_layout);
        waitUntil("the gift list", () -> free.getChildCount() == 2);
        // Confirming the first free gift sends native_gift_data with price "0".
        free.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("0", sent("native_gift_data").get(0).get("price"));

        main.findViewById(R.id.gift_button).performClick();
        // The gift button opens a popup listing the two paid gifts, and the first one's button
        // opens the pay popup.
        LinearLayout paid = (LinearLayout) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.gift_show_layout);
        assertEquals(2, paid.getChildCount());
        paid.getChildAt(0).findViewById(R.id.gift_button).performClick();
        View pay = shadowOf(app()).getLatestPopupWindow().getContentView();
        EditText number = (EditText) pay.findViewById(R.id.gift_num);
        // An empty count with decrease shows the minimum-1 toast. An empty count with increase
        // becomes "1".
        number.setText("");
        pay.findViewById(R.id.gift_jianshao).performClick();
        assertEquals("最小为1", ShadowToast.getTextOfLatestToast());
        number.setText("");
        pay.findViewById(R.id.gift_tianjia).performClick();
        assertEquals("1", number.getText().toString());
        // Paying sends the gift's price "1.00" and priceId "p1" to the page.
        pay.findViewById(R.id.gift_pay).performClick();
        Map<String, Object> order = sent("native_gift_data").get(1);
        assertEquals("1.00", order.get("price"));
        assertEquals("p1", order.get("priceId"));

        // A gift message from the page adds one row to the gift list on the main screen.
        page(main, "get_gift_message", map("gift", map("imgSrc", "/files/gift/g4.png", "title", "火箭", "num", "2"),
                "from", map("portraitUri", "", "name", "小红")));
        assertEquals(1, ((LinearLayout) main.findViewById(R.id.gift_show_layout)).getChildCount());
    }

    @Test
    public void testPlayPlaysATypedUrl() throws Exception {
        TestPlayActivity test = launch(TestPlayActivity.class, new Intent());
        String url = server.playlistUrl(lesson("l3"), 2);
        ((EditText) test.findViewById(R.id.play_url)).setText(url);
        // play takes the clicked view, which is null here. It plays the typed address, definition
        // 2 of l3.
        test.play(null);
        VideoView video = (VideoView) test.findViewById(R.id.videoView);
        waitUntil("playing", video::isPlaying);
        assertEquals(url, video.getVideoPath());
    }

    @Test
    public void billingIsReportedWhilePlayingAndStopsWithThePlayer() throws Exception {
        openAsMember("u7");
        // Billing reports need the charge URL, which arrives with the report URLs.
        waitUntil("the report urls", () -> IcString.chargeLogUrl != null);
        page(main, "play", play("l1", 0));
        waitUntil("playing", () -> player().isPlaying());
        ChargeUtil charge = ChargeUtil.getInstance();
        // One tick makes one charge report, with eventType "1" and the user and lesson.
        tick(charge);
        waitUntil("a billing report", () -> server.reports("charge").size() == 1);
        Map<String, String> report = server.reports("charge").get(0);
        assertEquals("1", report.get("eventType"));
        assertEquals("u7", report.get("userId"));
        assertEquals("l1", report.get("lessonId"));

        // Leaving playback clears the charge timer.
        page(main, "play_out", map());
        assertFalse("the timer stops with the player", hasTimer(charge));
    }

    @Test
    public void aLessonResumedAtItsSavedPositionIsBilled() throws Exception {
        openAsMember("u32");
        waitUntil("the report urls", () -> IcString.chargeLogUrl != null);
        // The position 20 is in seconds, since playback waits for at least 20000 ms.
        page(main, "play", play("l3", 20));
        waitUntil("playing from 20 s", () -> player().isPlaying() && player().getCurrentPosition() >= 20000);
        tick(ChargeUtil.getInstance());
        waitUntil("a billing report", () -> server.reports("charge").stream().anyMatch(r -> "l3".equals(r.get("lessonId"))));
    }

    /** What the per-minute timer does: posts its tick to the main looper. */
    private static void tick(ChargeUtil charge) throws Exception {
        // The field name is used as it stands in ChargeUtil.
        java.lang.reflect.Field field = ChargeUtil.class.getDeclaredField("chareHandler");
        field.setAccessible(true);
        ((android.os.Handler) field.get(charge)).sendEmptyMessage(100);
    }

    private static boolean hasTimer(ChargeUtil charge) throws Exception {
        java.lang.reflect.Field field = ChargeUtil.class.getDeclaredField("chargeTimer");
        field.setAccessible(true);
        // A timer exists while chargeTimer is non-null.
        return field.get(charge) != null;
    }
}
