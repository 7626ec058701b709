/*
 * Keeps a process-wide queue of unfinished lesson downloads and coordinates the download side
 * through EventBus events and local broadcasts. init stores the Context and starts DownloadService
 * once. That start also registers this singleton on EventBus, registers QueueBroadcastReceiver for
 * QReceiverAction and seeds lessonList from the cache database. Callers add, start and pause
 * lessons by posting events. When the receiver hears that a lesson ended, whether completed or
 * failed, lessonList is reloaded from the database and the next lesson is requested, or queue
 * completion is announced if nothing remains. All state is static, and pause() and notifyList rely
 * on init having run with a Context.
 */
package com.alletix.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.alletix.db.BaseHelper;
import com.alletix.db.CacheDbCenter;
import com.alletix.db.DbString;
import com.alletix.download.bean.AddLessonToQueueEvent;
import com.alletix.download.bean.CacheDbBean;
import com.alletix.download.bean.DownloadChanageEvent;
import com.alletix.download.bean.DownloadMsgEvent;
import com.alletix.download.bean.PausedownloadEvent;
import com.alletix.download.bean.QueueIsDownloadCompleteEvent;
import com.alletix.download.bean.StopDownloadServiceEvent;
import com.alletix.icouse.IcString;
import com.alletix.icouse.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DownloaderLessonQueue {
    private static DownloaderLessonQueue downloaderQueue;

    // 广播接收器
    private static LocalBroadcastManager broadcastManager;
    private static QueueBroadcastReceiver receiver;
    /**
     * Guards startService, so repeated init calls do not start the service or register listeners
     * twice; stop clears it.
     */
    private static boolean serviceIsStart = false;
    /**
     * This is the action this class's receiver listens on; pause() broadcasts to a different
     * action.
     */
    public static final String QReceiverAction = "com.bwxt.queue.broadcast.receiver";
    /**
     * This extra key's value selects the command, and the receiver acts only on "end".
     */
    public static final String MSG = "msg";
    public static final String DOWNLOAD = "download";// 下载指定课程
    public static final String PAUSE = "pause";// 暂停下载


    private static Context context;
    private static boolean isDownloading = false;
    /**
     * The list is static and shared with callers of getLessonList. notifyList clears and refills
     * this same list object rather than replacing it.
     */
    private static List<CacheDbBean> lessonList = new ArrayList<>();// 用于储存所有准备下载的课程
    private int downloadIndex;


    private DownloaderLessonQueue() {

    }

    /**
     * Must run before the queue is used, because context and broadcastManager are set only along
     * this path.
     */
    public static void init(Context context_) {
        context = context_;
        BaseHelper.getInstance(context);
        startService();
    }

    /**
     * Lazily creates the singleton with double-checked locking, and recreates lessonList if it has
     * become null.
     */
    public static DownloaderLessonQueue getInstance() {
        if (downloaderQueue == null) {
            synchronized (DownloaderLessonQueue.class) {
                if (downloaderQueue == null) {
                    downloaderQueue = new DownloaderLessonQueue();
                }
            }
        }
        if(lessonList == null) {
            lessonList = new ArrayList<>();
        }
        return downloaderQueue;
    }



    /**
     * 开启后台服务
     */
    private static void startService() {
        if (context != null) {
            if(!serviceIsStart) {
                LogUtils.e("print", "开启服务");
                Intent intent = new Intent(context, DownloadService.class);
                context.startService(intent);
                serviceIsStart = true;
                // Hears the app's exit, which stops the service (onEventAsync below).
                EventBus.getDefault().register(getInstance());

                broadcastManager = LocalBroadcastManager.getInstance(context);
                receiver = new QueueBroadcastReceiver();
                IntentFilter intentFilter = new IntentFilter(QReceiverAction);
                broadcastManager.registerReceiver(receiver, intentFilter);


                // 开启服务 时查询数据库，将所有状态非为完成的课程添加到队列中等待下载
                CacheDbCenter cacheCenter = CacheDbCenter.getInstance(context);
                List<CacheDbBean> lessonList_ = cacheCenter.getCacheList();
                if (lessonList_ != null && lessonList_.size() > 0) {
                    for (int i = 0; i < lessonList_.size(); i++) {
                        CacheDbBean bean = lessonList_.get(i);
                        // Any row that is not finished is queued as paused. This includes failed
                        // rows, which notifyList leaves out on its next reload.
                        if(bean.getState() != DbString.CACHE_END) {
                            bean.setState(DbString.CACHE_PAUSE);
                            lessonList.add(bean);
                        }
                    }
                }
            }
        }
    }

    /**
     * 添加下载任务
     */
    public void addLesson(String courseId, String lessonId, String basePath, String title, String vid, boolean isShouldUpdateFragment) {
        LogUtils.e("print", "courseId=" + courseId + "  lessonId=" + lessonId + "  basepath=" + basePath + "  onlyOne=" + isShouldUpdateFragment);
        // A new task starts with no saved definition (DbString.CACHE_NULL), a paused state and the
        // current user id. This method posts a DownloadMsgEvent carrying the flag, while
        // addLessonToQueue posts an AddLessonToQueueEvent instead.
        CacheDbBean cacheDbBean = new CacheDbBean(courseId, lessonId, basePath, null, null,vid,title, DbString.CACHE_NULL, null, DbString.CACHE_PAUSE,IcString.userId);
        sendDownloadMsg(cacheDbBean, isShouldUpdateFragment);
    }

    public void addLessonToQueue(String courseId, String lessonId, String basePath, String title, String vid) {
        LogUtils.e("print", "courseId=" + courseId + "  lessonId=" + lessonId + "  basepath=" + basePath);
        CacheDbBean cacheDbBean = new CacheDbBean(courseId, lessonId, basePath, null, null,vid, title,DbString.CACHE_NULL, null, DbString.CACHE_PAUSE,IcString.userId);
        EventBus.getDefault().post(new AddLessonToQueueEvent(cacheDbBean));
    }

    /**
     * 暂停下载任务
     */
    public void pause() {
        LogUtils.e("print", "pause..."+System.currentTimeMillis());
        // broadcastManager is set only in startService, so this needs init to have run with a
        // Context first.
        Intent intent = new Intent("com.bwxt.download.broadcast.receiver");
        intent.putExtra(MSG, PAUSE);
        broadcastManager.sendBroadcast(intent);
    }

    public void pause(String courseId, String lessonId) {
        // Unlike pause(), this targets one lesson and goes through EventBus instead of a
        // broadcast.
        EventBus.getDefault().post(new PausedownloadEvent(courseId, lessonId));
    }

    // 开始/恢复 下载当前的课程
    public void startDownload(String courseId, String lessonId, String basePath, boolean onlyOne) {
        // 从数据库中获取最新的list集合列表
        getInstance().notifyList();

        // A start is posted only for a queued row whose courseId, lessonId and basePath all match.
        // Null arguments or no match post nothing, and duplicate matching rows post the event once
        // per match.
        if (lessonList != null && lessonList.size() > 0 && courseId != null && lessonId != null && basePath != null) {
            for (int i = 0; i < lessonList.size(); i++) {
                CacheDbBean bean = lessonList.get(i);
                if (courseId.equals(bean.getCourseId()) && lessonId.equals(bean.getLessonId()) && basePath.equals(bean.getBasePath())) {
                    EventBus.getDefault().post(new DownloadChanageEvent(courseId, lessonId, basePath, onlyOne));
                }
            }
        }
    }

    // 发送消息通知下载后台服务，有最新的任务排队
    private static void sendDownloadMsg(CacheDbBean lessonDb, boolean isShouldUpdateFragment) {
        LogUtils.e("print", "sendDownloadMsg。。。"+System.currentTimeMillis());
        EventBus.getDefault().post(new DownloadMsgEvent(lessonDb, isShouldUpdateFragment));
    }

    // 从数据库中获取所有 未完成 的课程
    public void notifyList() {
        CacheDbCenter cacheCenter = CacheDbCenter.getInstance(context);
        List<CacheDbBean> lessonList_ = cacheCenter.getCacheList();
        lessonList.clear();
        if (lessonList_ != null && lessonList_.size() > 0) {
            for (int i = 0; i < lessonList_.size(); i++) {
                CacheDbBean bean = lessonList_.get(i);
                // Completed and failed rows are left out, and every kept bean is marked paused.
                if (bean.getState() != DbString.CACHE_END && bean.getState() != DbString.CACHE_FAIL) {
                    bean.setState(DbString.CACHE_PAUSE);
                    lessonList.add(bean);
                }
            }
        }
    }


    // 准备好下载下一节课程
    private static void getNextLesson(CacheDbBean dbBean, boolean downloadCompleted) {
        // 从数据库中获取最新的list集合列表
        getInstance().notifyList();

        // The head of the freshly reloaded list comes next, so the order follows what getCacheList
        // returns, and onlyOne is false. The lesson that just ended is skipped only if its row is
        // already marked CACHE_END or CACHE_FAIL when this runs.
        if (lessonList != null && lessonList.size() > 0) {
            CacheDbBean bean = lessonList.get(0);

            // 下载下一个课程
            EventBus.getDefault().post(new DownloadChanageEvent(bean.getCourseId(), bean.getLessonId(), bean.getBasePath(), false));
        } else {// 队列为空，通知队列下载完成
            EventBus.getDefault().post(new QueueIsDownloadCompleteEvent());
        }
    }

    public List<CacheDbBean> getLessonList() {
        // Returns the live static list, so later notifyList calls change what the caller holds.
        return lessonList;
    }

    /**
     * 停止下载任务，需要退出APP时调用
     */
    public static void stop() {
        // broadcastManager stays null if init never ran with a Context, hence the guard.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
        if (context != null) {
            Intent intent = new Intent(context, DownloadService.class);
            context.stopService(intent);
            serviceIsStart = false;
        }
        if (lessonList != null) {
            lessonList.clear();
        }
        serviceIsStart = false;
        LogUtils.e("print","停止。。。");
    }


    /**
     * Under EventBus's naming convention this runs on a background thread; startService
     * registers the instance.
     */
    public void onEventAsync(StopDownloadServiceEvent event) {
        stop();
    }

    /**
     * Acts only on msg "end". An "end" extra of "complete" or "fail" advances the queue, and any
     * other value or message is ignored.
     */
    public static class QueueBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra(MSG);
            if(msg != null) {
                switch (msg) {
                    case "end":// 判断是否完成
                        String end = intent.getStringExtra("end");
                        if (end != null) {
                            CacheDbBean dbBean = (CacheDbBean) intent.getSerializableExtra("currCacheBean");
                            if ("complete".equals(end)) {
                                getNextLesson(dbBean, true);
                            } else if ("fail".equals(end)) {
                                getNextLesson(dbBean, false);
                            }
                        }
                        break;
                }
            }
        }
    }



}
