/*
 * Picks one of several second-level m3u8 playlist URLs by definition level, fetches and parses
 * that playlist, and hands its segment list to DownloadTs. DownloadTs callbacks become EventBus
 * progress, completion and failure events plus cache-database updates. downloadTwoM3U8UrlList
 * resolves the level from the user's stored setting or an existing cache record, then calls
 * startDownloadTwoM3U8. That method must run on a DownloadThread and retries the playlist fetch
 * through the instance's requestCount field. Static helpers run their work inside a KeTangTask,
 * such as fetching first-level lesson data through DownloadCache keyed by the full request URL, or
 * deleting a local playlist with its segment files.
 */
package com.alletix.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.alletix.db.CacheDbCenter;
import com.alletix.db.DbString;
import com.alletix.db.DownloadCache;
import com.alletix.download.bean.CacheDbBean;
import com.alletix.download.bean.DownloadCompletedEvent;
import com.alletix.download.bean.DownloadFailEvent;
import com.alletix.download.bean.UpdateProgressEvent;
import com.alletix.icouse.IcString;
import com.alletix.icouse.utils.ChargeUtil;
import com.alletix.icouse.utils.LogReportUtil;
import com.alletix.icouse.utils.LogUtils;
import com.alletix.icouse.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class DownloadUtil {

	private IOnM3U8DownloadCompleted listener;
	/**
	 * Counts playlist fetch attempts for this instance across the retry recursion in
	 * startDownloadTwoM3U8. It is reset when the limit is exceeded or when a download completes.
	 */
	private int requestCount = 0;// 请求m3u8文件次数计数器

    /**
     *
     * @param oneM3U8News 一级m3u8的信息，主要是进行log上报时使用
     * @param twoM3U8Urls 二级url的集合
     * @param context
     * @param vid
     * @param courseId
     * @param lessonId 以上参数用于根据指定的清晰度下载指定的二级m3u8文件，如果没有指定的清晰度，则下载可用的最高清晰度
     */
    public KeTangTask downloadTwoM3U8UrlList(Object oneM3U8News, List<String> twoM3U8Urls, final Context context,String vid, final String courseId, final String lessonId) {
        // With no second-level URL, no definition can be chosen. The problem is reported to the
        // log server, the user is told when a Context exists, and nothing is started.
        if(twoM3U8Urls == null || twoM3U8Urls.size() == 0) {
            LogReportUtil.getInstance().sendLogToServer("vod-download", "没有二级m3u8文件的请求地址", courseId, lessonId, "当前正在下载的视频的信息:" + oneM3U8News, "other", "根据反馈的data数据查看不同清晰度的m3u8文件路径,根据courseId和lessonId查找当前对应的视频信息", LogReportUtil.ERROR, null, null, null, null, null);
            if (context != null) {
                ToastUtil.getInstance().toastMsg("数据源异常，下载失败");
            }
            return null;
        }
        // 用户手动设置的清晰度
        int definition = 3;
        // Definition is a 1-based index into twoM3U8Urls and defaults to 3. With a Context, the
        // per-user setting overrides the default, and a saved cache record for this lesson
        // overrides both, so a resumed lesson keeps the level recorded below.
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("setting_" + IcString.userId, Context.MODE_PRIVATE);
            definition = sp.getInt("definition", 3);
            // 缓存记录中已保存的清晰度优先
            List<CacheDbBean> cacheList = CacheDbCenter.getInstance(context).getCacheList(courseId, lessonId);
            // Only the first matching record is consulted, and DbString.CACHE_NULL there means no
            // level has been saved yet.
            if (cacheList != null && cacheList.size() > 0) {
                CacheDbBean bean = cacheList.get(0);
                if (bean.getDefinition() != DbString.CACHE_NULL) {
                    definition = bean.getDefinition();
                }
            }
        }
        // A level at or beyond the list size is clamped to the last URL. Example: level 3 with two
        // URLs becomes 2, selects index 1 and shows the toast for 高清. Only levels 1 and 2 have a
        // toast, so a clamp to 3 or more is silent.
        if(definition >= twoM3U8Urls.size()) {
            definition = twoM3U8Urls.size();
            if (context != null) {
                switch (definition) {
                    case 1:
                        ToastUtil.getInstance().toastMsg("当前最高为流畅");
                        break;
                    case 2:
                        ToastUtil.getInstance().toastMsg("当前最高为高清");
                        break;
                }
            }
        }
        // Subtract one because definition counts from 1.
        String twoM3U8Url = twoM3U8Urls.get(definition-1);
        LogUtils.e("print14", "twoM3U8Url="+twoM3U8Url);
        // 记录本次下载使用的清晰度
        CacheDbCenter.getInstance(context).update(courseId, lessonId, null, null, definition, null, DbString.CACHE_NULL);
        // 开启下载
        startDownloadTwoM3U8(context, twoM3U8Url, vid, courseId, lessonId, definition);
        // Every path returns null; the effects are the database update and the download started
        // above.
        return null;
    }


    /**
     * 开始下载该课程,需要保证下载二级m3u8时，以及下载到本地的二级m3u8的清晰度在一级m3u8提供的二级m3u8列表中能匹配上
     * @param twoM3U8Url 二级m3u8的url
     * @param courseId
     * @param lessonId
     * @param definition 二级m3u8的url所对应的清晰度,该清晰度要与twoM3U8Url对应，程序不做校验
     */
    public String startDownloadTwoM3U8(final Context context,String twoM3U8Url, final String vid, final String courseId, final String lessonId, final int definition) {
        LogUtils.e("print","vid=startDownloadTwoM3U8"+vid);
        // Each call, including the retry recursion below, counts one attempt. Three failed fetches
        // lead to a fourth call that exceeds 3, shows the failure toast, resets the counter and
        // gives up.
        requestCount++;
        if (requestCount > 3) {
            ToastUtil.getInstance().toastMsg("下载失败");
            requestCount = 0;
            return null;
        }
        // 下载并解析二级m3u8文件
        List<String>  twoM3U8Contents = null;
        twoM3U8Contents = HttpUtils.downTwoM3U8AndAnalysis(twoM3U8Url, courseId, lessonId, definition + "");
        // A null playlist result makes the method call itself again with the same arguments until
        // requestCount stops it.
        if(twoM3U8Contents == null) {
            LogUtils.e("print","twoM3U8Contents=null  " + twoM3U8Url);
            startDownloadTwoM3U8(context,twoM3U8Url, vid, courseId, lessonId, definition);
            return null;
        }

        // Precondition: the caller must be running on a DownloadThread, otherwise this cast throws
        // ClassCastException. If that thread's isDownloading flag is off by now, no segment
        // download is started.
        DownloadThread downloadThread = (DownloadThread) Thread.currentThread();
        if (!downloadThread.isDownloading()) {
            return null;
        }
        DownloadTs downloadTs = DownloadTs.newInstance();
        // Attaching the DownloadTs to the thread lets code holding the thread reach the running
        // segment download.
        downloadThread.setDownloadTs(downloadTs);

        downloadTs.setOnDownloadStateChanagedListener(new DownloadTs.IOnDownloadStateChanaged() {
            @Override
            public void upgradeProgress(float percent, String lastFileName1) {
                // 提供给调用者评估下载进度使用
                LogUtils.e("print", "当前课程下载进度：" + percent + "  lastFileName=" + lastFileName1 + "  listener=" + listener);
                // Progress goes out through EventBus with the lesson ids, so subscribers can match
                // each update to its lesson.
                EventBus.getDefault().post(new UpdateProgressEvent(percent, lastFileName1, courseId, lessonId));
            }

            @Override
            public void pause(boolean isPause) {

            }

            @Override
            public void completed(File newM3U8, long contentLength) {
                // Resetting here lets this instance start counting attempts afresh for a later
                // playlist.
                requestCount = 0;
                if (newM3U8 != null) {
                    // Marks the record CACHE_END and stores the size as contentLength followed by
                    // "-100.0"; for example, 5242880 is stored as "5242880-100.0".
                    CacheDbCenter.getInstance(context).update(courseId, lessonId, null, null, DbString.CACHE_NULL, contentLength + "-100.0", DbString.CACHE_END);
                    LogUtils.e("print", "下载完成 newM3U8=" + newM3U8.getAbsolutePath());
                    LogReportUtil.getInstance().sendLogToServer("vod-download", "缓存成功", courseId, lessonId, null, null, null, LogReportUtil.INFO, null, null, null, null, definition + "");
                    long currentTimeMillis = System.currentTimeMillis();
                    // The completion time is sent as a millisecond timestamp string, together with
                    // the level and vid.
                    ChargeUtil.getInstance().CacheEnd(courseId, lessonId, currentTimeMillis + "", definition, vid);
                    EventBus.getDefault().post(new DownloadCompletedEvent(courseId, lessonId));
                }
            }

            @Override
            public void error(String errorMsg) {
                // Failure only posts an event; the record's state is not changed here.
                EventBus.getDefault().post(new DownloadFailEvent(courseId, lessonId));
            }
        });
        // 开始下载ts文件，并生成m3u8文件索引
        return downloadTs.startDownloadTs(twoM3U8Contents, vid, context, courseId, lessonId, twoM3U8Url, definition);
    }

	public void setOnM3U8DownloadCompletedListener(
			IOnM3U8DownloadCompleted listener) {
		this.listener = listener;
	}


    public static interface IOnM3U8DownloadCompleted {
		/**
		 * 下载完成回调
		 */
		void downloadCompleted(String courseId, String lessonId);
		
		/**
		 * 下载失败回调 
		 */
		void downloadFail(String courseId, String lessonId);
		
		/**
		 * 下载进度讯息回调
		 * @param percent ,具体百分比，如：10表示下载了10%
		 * @param lastFileName ,最新下载完成的文件名
		 */
		void upgradeProgress(float percent, String lastFileName);
	}
	
	/**
	 * Instances come only from newInstance, and each one carries its own requestCount, so separate
	 * instances do not share retry counts.
	 */
	private DownloadUtil() {
		
	}
	
	public static DownloadUtil newInstance() {
		return new DownloadUtil();
	}

    public static void getTwoM3U8Content(KeTangTask.IRequestCallback callback, final String twoM3U8Url) {
        KeTangTask.IRequest iRequest = new KeTangTask.IRequest() {

            @Override
            public Object doRequest() {
                return null;
            }
        };
        KeTangTask keTangTask = new KeTangTask(iRequest, callback);
        keTangTask.execute();
    }

    /**
     * Fetches a lesson's first-level data on a KeTangTask background thread. A null result reaches
     * callback.error through KeTangTask.onPostExecute.
     */
    public static void getOneM3U8News(KeTangTask.IRequestCallback callback, final String basePath, final String courseId, final String lessonId, final String tokenKey, final String tokenValue) {
        KeTangTask.IRequest iRequest = new KeTangTask.IRequest() {

            @Override
            public Object doRequest() {
                // The log line masks the token value with ***, while the real URL built below
                // carries it.
                LogUtils.e("print", "请求的数据：" + basePath + "?courseId=" + courseId + "&lessonId=" + lessonId + "&" + tokenKey + "=***");
                String path = basePath + "?courseId=" + courseId + "&lessonId=" + lessonId + "&" + tokenKey + "=" + tokenValue;
                Object obj;
                // Responses are cached by the full URL, token included. A repeat request with the
                // same token reuses the stored object without calling HttpUtils.doGet, while a
                // changed token misses the cache.
                if (DownloadCache.getJsonMsg(path) == null) {
                    obj = HttpUtils.doGet(path);
                    DownloadCache.putJsonMsg(path, obj);
                    LogUtils.e("print", "当前是直接下载的课程数据");
                } else {
                    LogUtils.e("print", "当前是从缓存中获取的课程数据");
                    obj = DownloadCache.getJsonMsg(path);
                }
                return obj;
            }
        };

        KeTangTask keTangTask = new KeTangTask(iRequest, callback);
        keTangTask.execute();
    }


    /**
     * Deletes a downloaded lesson on a background task. It reads the local playlist, deletes each
     * segment the playlist lists, then the segments' folder, then the playlist itself.
     */
    public static void deleteAllFile(final KeTangTask.IRequestCallback callback, final String m3u8Path) {
        KeTangTask.IRequest iRequest = new KeTangTask.IRequest() {
            @Override
            public Object doRequest() {
                LogUtils.e("print", "m3u8Path=" + m3u8Path);
                File m3u8File = new File(m3u8Path);
                String parentFile = null;
                if (m3u8Path.endsWith(".m3u8")) {
                    int index = m3u8Path.lastIndexOf("/");
                    parentFile = m3u8Path.substring(0, index + 1);
                }

                BufferedReader reader = null;
                List<String> tsPathList = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(m3u8File), "utf-8"));
                    String line = "";
                    tsPathList = new ArrayList<>();
                    while ((line = reader.readLine()) != null) {
                        // Only lines ending in .ts count; playlist tags and other lines are
                        // skipped.
                        if (line.endsWith(".ts")) {
                            if (parentFile != null) {
                                tsPathList.add(parentFile + line);
                                LogUtils.e("print", "待删除的ts本地路径" + parentFile + line);
                            }
                        }
                    }

                    if (tsPathList != null && tsPathList.size() > 0) {
                        for (int i = 0; i < tsPathList.size(); i++) {
                            deleteTsFile(tsPathList.get(i));
                        }
                        // The folder is taken from the first segment's path. File.delete removes a
                        // directory only when it is empty, so any leftover file keeps the folder
                        // in place.
                        File file = new File(tsPathList.get(0));
                        file.getParentFile().delete();
                    }
                    m3u8File.delete();

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    callback.error("删除失败");
                } catch (FileNotFoundException e) {
                    // A missing playlist is reported as 本地无此文件 rather than as a generic failure.
                    e.printStackTrace();
                    callback.error("本地无此文件");
                    LogUtils.e("print", "本地无此m3u8文件" + m3u8Path);
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.error("删除失败");
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return "成功删除";
            }
        };
        KeTangTask keTangTask = new KeTangTask(iRequest, callback);
        keTangTask.execute();
    }

    private static void deleteTsFile(String tspath) {
        File file = new File(tspath);
        file.delete();
    }
}
