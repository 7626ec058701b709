/*
 * Sends billing reports to IcString.chargeLogUrl once a minute while a lesson plays. start stores
 * the lesson fields and schedules a Timer whose task posts message 100 to a main-looper Handler.
 * The handler increments seqCount and posts the report on a new thread. For eventType 3 the timer
 * posts only while MeetingManager reports hasJoin; for other types the handler reports only while
 * the video plays and isCache is false. One shared instance holds this state, and stop cancels the
 * timer and drops the instance.
 */
package com.alletix.icouse.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alletix.download.HttpUtils;
import com.alletix.icouse.IcString;
import com.alletix.icouse.ui.interactive.MeetingManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.widget.media.IjkVideoView;

/**
 * 计费类
 */

public class ChargeUtil {
    private static final String TAG = "ChargeUtil";
    private static ChargeUtil chargeUtil;
    /**
     * Sequence of the last report; the handler increments it before sending, so the first report
     * after a reset carries 1.
     */
    private int seqCount = 0;
    private Timer chargeTimer;//每分钟上报一次数据
    private int eventType;
    private String couserId;
    private String lessonId;
    private String startTimestamp;
    private String vid;
    private int quality;
    private IjkVideoView videoView;
    /**
     * While true, ticks for event types other than 3 send nothing; start clears it.
     */
    boolean isCache = false;

    private ChargeUtil() {

    }

    /**
     * stop() sets chargeUtil to null, so a call made after stop() gets a new instance whose
     * seqCount starts at 0.
     */
    public static ChargeUtil getInstance() {
        if (chargeUtil == null) {
            synchronized (ChargeUtil.class) {
                if (chargeUtil == null) {
                    chargeUtil = new ChargeUtil();
                }
            }
        }
        return chargeUtil;
    }

    /*
    在后台线程中上报一次计费数据
     */
    private void uploadCharge(int chargeSeq, String schoolId, String userId, int eventType, String courserId, String lessonId,
                              String playPosition, String startTimestamp, int quality, String vid) {
        final Map<String, String> params = new HashMap<>();
        params.put("chargeSeq", chargeSeq + "");
        params.put("schoolId", schoolId);
        // An empty or null userId is sent as "0".
        if (TextUtils.isEmpty(userId)) {
            params.put("userId", "0");
        } else {
            params.put("userId", userId);
        }

        params.put("clientType", "2");
        params.put("eventType", eventType + "");
        params.put("courseId", courserId);
        params.put("lessonId", lessonId);
        params.put("playPosition", playPosition);
        params.put("startTimestamp", startTimestamp);
        params.put("quality", quality + "");
        params.put("vid", vid);
        // Posted on its own thread because the handler runs on the main looper; the server result
        // is only logged.
        new Thread() {
            @Override
            public void run() {
                Object result = HttpUtils.doPost(IcString.chargeLogUrl, params, null);
                LogUtils.e(TAG, "计费上报结果：" + result);
            }
        }.start();
    }

    public void start(IjkVideoView videoView, int eventType, String courserId, String lessonId,
                      String startTimestamp, int quality, String vid) {
        LogUtils.e("print", " eventType=" + eventType + "  ");
        //课程切换或eventType为3时重置序号
        if (TextUtils.isEmpty(courserId)
                || TextUtils.isEmpty(lessonId)
                || !courserId.equals(this.couserId)
                || !lessonId.equals(this.lessonId)
                || eventType == 3) {
            // Example: a second start for the same course and lesson with eventType 1 keeps
            // seqCount, so after two earlier reports the next one carries 3; a new lesson, an
            // empty id or eventType 3 restarts at 1.
            seqCount = 0;
        }
        isCache=false;
        this.videoView = videoView;
        this.eventType = eventType;//开始播放的时候赋值一次
        this.couserId = courserId;
        this.lessonId = lessonId;
        this.startTimestamp = startTimestamp;

        this.quality = quality;
        this.vid = vid;
        // Cancels any earlier timer so only one report timer runs; the instance stays the
        // shared one, so setCache and stop reach this timer.
        if (chargeTimer != null) {
            chargeTimer.cancel();
            chargeTimer = null;
        }
        if (chargeTimer == null) {
            chargeTimer = new Timer();
        }
        // The first tick comes 60 s after start, then every 60 s. The task tests the eventType
        // parameter of this call, while the handler reads the field.
        chargeTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                LogUtils.e("print", "start..."+"eventType="+eventType+"  hasJoin="+MeetingManager.getInstance().hasJoin);
                if (eventType==3&&MeetingManager.getInstance().hasJoin) {
                    // Posting to the handler moves isPlaying and getCurrentPosition onto the main
                    // thread.
                    chareHandler.sendEmptyMessage(100);
                }else if (eventType!=3){
                    chareHandler.sendEmptyMessage(100);
                }
            }
        }, 60 * 1000, 60 * 1000);
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    /**
     * When true, reports for event types other than 3 pause without stopping the timer.
     */
    public void setCache(boolean cache) {
        isCache = cache;
    }

    public void stop() {
        if (chargeTimer != null) {
            chargeTimer.cancel();
            chargeTimer = null;
        }
        chargeUtil = null;
    }
    public void CacheEnd(String courserId, String lessonId,
                         String startTimestamp, int quality, String vid){
        // Reports an end event of type 4 with sequence 0 and position "0"; it leaves seqCount and
        // the timer untouched.
        uploadCharge(0, IcString.schoolId, IcString.userId, 4, courserId, lessonId,
                "0",
                startTimestamp, quality, vid);
    }

    private Handler chareHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                LogUtils.e("print", "chargeUtil...");
                //直播就判断hasJoin,点播就判断播放状态
                if ((videoView!=null&&videoView.isPlaying()&&!isCache) || eventType == 3) {
                    seqCount++;
                    uploadCharge(seqCount, IcString.schoolId, IcString.userId, eventType, couserId, lessonId,
                            videoView.getCurrentPosition() + "",
                            startTimestamp, quality, vid);
                }
            }
            super.handleMessage(msg);
        }
    };
}
