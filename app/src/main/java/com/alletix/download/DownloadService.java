/*
 * Runs a background service that downloads course lessons one at a time, driven by EventBus events
 * and one local broadcast. Each download runs on a DownloadThread, whose startDownloading calls
 * startDownload. That method fetches the lesson's first-level JSON from a cache or over HTTP,
 * collects the second-level playlist URLs, marks the database row as downloading and hands the
 * work to DownloadUtil. The handlers share currCacheBean, isRun, isPause (mirrored to the "state"
 * preferences) and the static threads list. When a lesson completes or fails, getNextLesson
 * broadcasts an "end" message so that a queue receiver can choose the next lesson.
 */
package com.alletix.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alletix.db.CacheDbCenter;
import com.alletix.db.DbString;
import com.alletix.db.DownloadCache;
import com.alletix.download.bean.AddLessonToQueueEvent;
import com.alletix.download.bean.CacheDbBean;
import com.alletix.download.bean.DeleteAndRunEvent;
import com.alletix.download.bean.DownloadChanageEvent;
import com.alletix.download.bean.DownloadCompletedEvent;
import com.alletix.download.bean.DownloadFailEvent;
import com.alletix.download.bean.LogoutEvent;
import com.alletix.download.bean.NetStateChanageEvent;
import com.alletix.download.bean.OutAppEvent;
import com.alletix.download.bean.PauseQueueEvent;
import com.alletix.download.bean.PausedownloadEvent;
import com.alletix.download.bean.QueueIsDownloadCompleteEvent;
import com.alletix.download.bean.StartQueueEvent;
import com.alletix.download.bean.StopDownloadServiceEvent;
import com.alletix.download.bean.UpdateProgressEvent;
import com.alletix.icouse.IcString;
import com.alletix.icouse.utils.LogUtils;
import com.alletix.icouse.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

//执行下载队列
public class DownloadService extends Service {

	private Timer timer;
	/**
	 * Delivers DNSReceiverAction broadcasts to receiver and sends the "end" messages from
	 * getNextLesson.
	 */
	private LocalBroadcastManager broadcastManager;
	private DNSBroadcastReceiver receiver;

	private IOnSetPauseListener listener;
	private boolean isDownloading = false;
	/**
	 * Copied from each DownloadChanageEvent.
	 */
	public boolean onlyOne = false;

	public static final String DNSReceiverAction = "com.bwxt.download.broadcast.receiver";

	/**
	 * Static, so one listener is shared by every instance; while it is null, progress is not
	 * forwarded.
	 */
	private static IOnDownloadProgressUpdate progressListener;

	/**
	 * The lesson of the current run, set when a run starts; it is also attached to the "end"
	 * broadcast.
	 */
	private CacheDbBean currCacheBean;
	/**
	 * True while a queue run is active; StartQueueEvent starts a new run only when this is false.
	 */
	private boolean isRun = false;

	/**
	 * Holds every download thread so that setDownloadingPause can signal them all to stop;
	 * terminated threads are pruned there.
	 */
	private static List<DownloadThread> threads = new ArrayList<DownloadThread>();
	/**
	 * Mirrors the "isPause" preference; while it is true, getNextLesson sends nothing.
	 */
	private boolean isPause = false;

	public static final String LESSON = "lesson";
	public static final String VID = "vid";
	public static final String LESSONID = "lessonId";
	public static final String COURSEID = "courseId";
	public static final String COURSESTATE = "coursestate";
	public static final String COMPLETE = "complete";
	public static final String FAIL = "fail";
	public static final String CURRCACHEBEAN = "currCacheBean";
	public static final String END = "end";

	@Override
	public void onCreate() {
		super.onCreate();
		// Registration lets the onEvent* methods receive events; it is undone in onDestroy.
		EventBus.getDefault().register(this);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		receiver = new DNSBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(DNSReceiverAction);
		broadcastManager.registerReceiver(receiver, filter);
		// Restores the paused flag from preferences, so a queue pause outlives a restart of the
		// service.
		isPause = queueIsPause();
		
		LogUtils.e("print", "注册下载服务接收广播");
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system does not recreate the service after killing it; all work arrives as events,
		// not intents.
		return START_NOT_STICKY;
	}

	/**
	 * Must run on a DownloadThread, because the current thread is cast to one. isFirst runs the
	 * duplicate check and inserts the row, and startdownload actually begins the transfer.
	 */
	private void startDownload(CacheDbBean bean, boolean isFirst, boolean startdownload) {
		SharedPreferences sp = getSharedPreferences("user",
				Context.MODE_APPEND);
		String key = sp.getString("key", null);
		String value = sp.getString("value", null);
		LogUtils.e("print9", "startDownload..."+Thread.currentThread().getName());
		DownloadUtil downloadUtil = DownloadUtil.newInstance();
		DownloadThread thread = (DownloadThread) Thread.currentThread();
		// The thread keeps the DownloadUtil that performs this download.
		thread.setDownloadUtil(downloadUtil);
		startDownloadLesson(bean, downloadUtil, bean.getBasePath(),
				bean.getCourseId(), bean.getLessonId(), key, value,isFirst,startdownload);

	}

	private void startDownloadLesson(CacheDbBean bean,
			DownloadUtil downloadUtil, String basePath, String courseId,
			String lessonId, String key, String value,boolean isFirst,boolean startDownload) {
		
		LogUtils.e("print", "bean="+bean);

		// With basePath "base", courseId 5, lessonId 7 and a stored pair t/abc, this gives
		// "base?courseId=5&lessonId=7&t=abc"; a missing pair appends "null=null".
		String path = basePath + "?" + COURSEID + "=" + courseId + "&"
				+ LESSONID + "=" + lessonId + "&" + key + "=" + value;
		LogUtils.e("print", "请求的数据：" + basePath + "?" + COURSEID + "="
				+ courseId + "&" + LESSONID + "=" + lessonId);
		// The cache is keyed by the full path, including the user key/value pair.
		Object msg = DownloadCache.getJsonMsg(path);// 从缓存中获取Onem3u8数据
		try {
			if (msg == null) {
				// Tries at most three times and stops at the first non-null reply.
				for (int i = 0; i < 3; i++) {
					msg = HttpUtils.doGet(path);// 获取Onem3u8数据
					LogUtils.e("print", "请求一次参数");
					if (msg != null) {
						break;
					}
				}
				if (TextUtils.isEmpty(path) || msg == null) {
					ToastUtil.getInstance().toastMsg("系统内部错误");
					// A queue run that started nothing lets the next StartQueueEvent begin one.
					if (startDownload) isRun = false;
					return;
				}
				// The original reply is cached before the live_over check, so the cache never
				// holds the playback reply.
				DownloadCache.putJsonMsg(path, msg);// 把Onem3u8数据放入缓存中
				JSONObject json = new JSONObject((String) msg);
				String courseState = json.getString(COURSESTATE);
				// Finished live lessons are fetched again as playback; that reply replaces msg but
				// is not cached.
				if ("live_over".equals(courseState)) {
					msg = HttpUtils
							.doGet(path + "&lessonType=playback");
				}
				LogUtils.e("print", "当前是直接下载的课程数据");
			} else {
				LogUtils.e("print", "当前是从缓存中获取的课程数据");
				JSONObject json = new JSONObject((String) msg);
				String courseState = json.getString(COURSESTATE);
				if ("live_over".equals(courseState)) {
					msg = HttpUtils
							.doGet(path + "&lessonType=playback");
				}
			}
			// Reached when the playback refetch returned nothing.
			if (msg == null) {
				ToastUtil.getInstance().toastMsg("系统内部错误");
				if (startDownload) isRun = false;
				return;
			}
			// Parsed again, because msg may now be the playback reply with its own coursestate.
			JSONObject json = new JSONObject((String) msg);
			String courseState = json.getString(COURSESTATE);
			LogUtils.e("print", "一级M3U8Json信息=" + msg.toString());
			// 点播类进行下载
			if ("video".equals(courseState) || "playback".equals(courseState)) {
				// 拿到当前课程信息
				JSONObject jsonLesson = json.getJSONObject(LESSON);
				if (json.has("courseTitle")) {
					String courseTitle = json.getString("courseTitle");
					saveCourseTitle(courseId, courseTitle);
				}
				// 获取数据
				String title = jsonLesson.getString("title");
				String vid = jsonLesson.getString(VID);
				JSONObject twoM3U8Json = jsonLesson.getJSONObject("hlsUrls");
				List<String> twoM3U8UrlList = new ArrayList<String>();
				// Collects df1, df2 and df3 in that order and skips missing or empty entries, so
				// the list may be empty.
				if (twoM3U8Json.has("df1")
						&& !TextUtils.isEmpty(twoM3U8Json.getString("df1"))) {
					String twoM3U8dflUrl = twoM3U8Json.getString("df1");
					twoM3U8UrlList.add(twoM3U8dflUrl);
				}
				if (twoM3U8Json.has("df2")
						&& !TextUtils.isEmpty(twoM3U8Json.getString("df2"))) {
					String twoM3U8dfUrl = twoM3U8Json.getString("df2");
					twoM3U8UrlList.add(twoM3U8dfUrl);
				}
				if (twoM3U8Json.has("df3")
						&& !TextUtils.isEmpty(twoM3U8Json.getString("df3"))) {
					String twoM3U8dfMUrl = twoM3U8Json.getString("df3");
					twoM3U8UrlList.add(twoM3U8dfMUrl);
				}
				// 如果未下载、数据库没有，开始下载
				if (isFirst) {
					if (checkLessonNews(bean, courseId, lessonId, vid, title)) {
						// 开始下载二级 M3U8
						if (startDownload) {
							isRun = true;
							currCacheBean = bean;
							// Marks the row as downloading before the transfer starts.
							CacheDbCenter.getInstance(this).update(courseId,
									lessonId, null, null, DbString.CACHE_NULL,
									null, DbString.CACHE_DOWNLOADING);
							downloadUtil.downloadTwoM3U8UrlList(msg,
									twoM3U8UrlList, this, vid, courseId,
									lessonId);
						}
					}else{
						// 已经在下载队列或已经下载完成
						isDownloading = false;
					}

				} else {
					// No duplicate check is made on this path; the row is expected to exist
					// already.
					if (startDownload) {
						isRun = true;
						currCacheBean = bean;
						CacheDbCenter
								.getInstance(this).update(courseId, lessonId,
										null, null, DbString.CACHE_NULL, null,
										DbString.CACHE_DOWNLOADING);
						downloadUtil.downloadTwoM3U8UrlList(msg,
								twoM3U8UrlList, this, vid, courseId, lessonId);
					}
				}

			}
			// 不可播类不进行处理

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * URL-decodes the title as UTF-8 and stores it in the "courseTitle" preferences under
	 * courseId, so "A%20B" and "A+B" are both stored as "A B".
	 */
	private void saveCourseTitle(String courseId, String courseTitle) {
		SharedPreferences sp = getSharedPreferences("courseTitle", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		try {
			String courseTitlenew = URLDecoder.decode(courseTitle, "utf-8");
			editor.putString(courseId, courseTitlenew);
			LogUtils.e("print", "courseTitle=" + courseTitlenew);
			editor.commit();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private boolean checkLessonVidChanage() {

		return true;
	}

	/**
	 * Returns true when the lesson should be downloaded, and in that case inserts currBean; only
	 * the first matching row is examined.
	 */
	private boolean checkLessonNews(CacheDbBean currBean, String courseId,
			String lessonId, String vid, String title) {

		boolean hasLesson = false;

		List<CacheDbBean> cacheList = CacheDbCenter.getInstance(this)
				.getCacheList(courseId, lessonId);
		if (cacheList != null && cacheList.size() > 0) {
			CacheDbBean bean = cacheList.get(0);
			// 视频源
			if (!TextUtils.isEmpty(vid)) {
				// 视频源改变 :清除原数据,重新下载该课程,插入新数据
				if (!vid.equals(bean.getVid())) {
					CacheDbCenter.getInstance(this).delete(
							bean.getCourseId(), bean.getLessonId(),
							bean.getVid());
					hasLesson = false;
					ToastUtil.getInstance().toastMsg("视频源改变,正在重新下载！");
				}
				// 判断状态
				else if (bean.getState() == DbString.CACHE_PAUSE
						|| bean.getState() == DbString.CACHE_STOP
						|| bean.getState() == DbString.CACHE_DOWNLOADING) {
					hasLesson = true;
					ToastUtil.getInstance().toastMsg("当前课程已在下载队列中");
				} else if (bean.getState() == DbString.CACHE_END) {
					hasLesson = true;
					ToastUtil.getInstance().toastMsg("当前课时已经下载过了");

					// 设置列表UI下载完成
					if (progressListener != null) {
						progressListener.onDownloadProgressUpdate(
								currBean.getCourseId(), currBean.getLessonId(), 100);
					}
				}
			}
		}
		LogUtils.e("print", "checkLessonNews。。。hasLesson=" + hasLesson + "currBean="
				+ currBean);

		// Rows in any other state, such as failed, leave hasLesson false and are inserted again; a
		// null currBean still returns true.
		if (!hasLesson && currBean != null) {

			currBean.setVid(vid);
			currBean.setTitle(title);
			CacheDbCenter.getInstance(this).insert(currBean);
		}

		return !hasLesson;
	}

	/**
	 * Sends msg "end" with the outcome (COMPLETE or FAIL) and currCacheBean only while the queue
	 * is not paused.
	 */
	private void getNextLesson(String outState, String courseId, String lessonId) {
		if (!isPause) {
			LogUtils.e("print9", "获取下一个待下载的课程");
			// 获取下一个所有待下载的课程
			Intent intent = new Intent("com.bwxt.queue.broadcast.receiver");
			intent.putExtra("msg", "end");
			intent.putExtra("end", outState);
			intent.putExtra("currCacheBean", currCacheBean);
			broadcastManager.sendBroadcast(intent);
		}
	}

	// 查看当前课堂的状态
	// 正在下载:暂停、当前状态置为下载未完成（网络未连接）
	// 下载准备中：当前状态置为下载未完成（网络未连接，下载状态--暂停中）
	// 暂停中：暂停、当前状态置为下载未完成（网络未连接，下载状态--暂停中）
	// 下载未完成：当前状态置为下载未完成（网络未连接，下载状态--下载未完成）
	// 下载完成：不作处理
	private void setDownloadingPause(boolean setPause) {// 当前正在下载的终止,终止线程
		// Stops the current lesson. Its row becomes PAUSE only when setPause is true and the queue
		// is not paused; otherwise it becomes STOP, and finished rows are untouched.
		LogUtils.e("print9", "暂停下载"+System.currentTimeMillis());
		if (currCacheBean != null) {
			List<CacheDbBean> cacheList = CacheDbCenter.getInstance(this)
					.getCacheList(currCacheBean.getCourseId(),
							currCacheBean.getLessonId());
			if (cacheList != null && cacheList.size() > 0) {
				CacheDbBean downloadingBean = cacheList.get(0);
				if (downloadingBean.getState() != DbString.CACHE_END) {
					if (setPause&&!isPause) {
						CacheDbCenter.getInstance(this).update(
								currCacheBean.getCourseId(),
								currCacheBean.getLessonId(), null, null,
								DbString.CACHE_NULL, null,
								DbString.CACHE_PAUSE);
					} else {
						CacheDbCenter.getInstance(this).update(
								currCacheBean.getCourseId(),
								currCacheBean.getLessonId(), null, null,
								DbString.CACHE_NULL, null, DbString.CACHE_STOP);
					}
				}
			}
		}
		// Stopping is cooperative: the flags are cleared and no thread is interrupted.
		// Decrementing i after a removal keeps the index correct; with [A terminated, B], A is
		// removed, i drops to -1, and the next step reads B at index 0.
		for (int i = 0; i < threads.size(); i++) {
			DownloadThread downloadThread = threads.get(i);
			downloadThread.isDownloading = false;
			DownloadTs downloadTs = downloadThread.getDownloadTs();
			if (downloadTs!=null) {
				downloadTs.toDownload = false;
			}
			Thread.State state = downloadThread.getState();
			LogUtils.e("print9", downloadThread.getName()+"  线程状态"+state);
			if (state==Thread.State.TERMINATED) {
				LogUtils.e("print", "线程：" + downloadThread + " is  " + "TERMINATED");
				threads.remove(downloadThread);
				i--;
			}
		}

		// Clearing isRun lets the next StartQueueEvent begin a run.
		isRun = false;
		isDownloading = false;

	}

	/**
	 * Adds the thread once, compared by identity.
	 */
	public static void checkThread(DownloadThread currThread) {
		for (int i = 0; i < threads.size(); i++) {
			DownloadThread thread = threads.get(i);
			if (currThread == thread) {
				return;
			}
		}

		threads.add(currThread);

	}

	/**
	 * Runs on an EventBus background thread and acts only when both ids match the current lesson.
	 */
	public void onEventAsync(PausedownloadEvent event) {

		String courseId = event.getCourseId();
		String lessonId = event.getLessonId();
		if (!TextUtils.isEmpty(courseId) && !TextUtils.isEmpty(lessonId)) {
			if (currCacheBean != null && courseId.equals(currCacheBean.getCourseId()) == true
					&& lessonId.equals(currCacheBean.getLessonId()) == true) {
				setDownloadingPause(false);
			}
		}
	}

	/**
	 * On disconnect the current lesson is paused. On reconnect the queue restarts only if STOP or
	 * PAUSE rows exist and the queue is not paused.
	 */
	public void onEventAsync(NetStateChanageEvent event) {
		// 当前网络类型:断网
		if (!event.isConnected()) {
			// 取消下载准备 和 下载中
			setDownloadingPause(true);
			CacheDbCenter.getInstance(this).update(DbString.CACHE_DOWNLOADING);
		} else {
			if (hasOtherLessonToDownload()) {
				// 当前2/3G
				if (NetWorkState.NET_STATE == 2&&!queueIsPause()) {
					// 该用户有权限使用 2/3G进行缓存
					SharedPreferences sp = getSharedPreferences("setting_"
							+ IcString.userId, 0);
					boolean setdownloadmobile = sp.getBoolean("download", false);
					if (setdownloadmobile) {
						EventBus.getDefault().post(new StartQueueEvent());
						ToastUtil.getInstance().toastMsg(
								"您设置了允许使用移动网络缓存视频,当前正在使用移动网络下载！");
					} else {
						ToastUtil
								.getInstance()
								.toastMsg(
										"您设置了禁止移动网络缓存视频,当前为移动网络,待wifi连接时会自动下载。");
					}
				}
				// State 1 starts the queue without checking the mobile setting.
				if (NetWorkState.NET_STATE == 1&&!queueIsPause()) {
					EventBus.getDefault().post(new StartQueueEvent());
				}
			}
		}
	}

	public void onEventAsync(UpdateProgressEvent event) {

		// 更新原生UI
		if (progressListener != null) {
			progressListener
					.onDownloadProgressUpdate(event.getCourseId(),
							event.getLessonId(), event.getProgress());
		}
		// Records the last file name on the in-memory bean that the "end" broadcast carries.
		currCacheBean.setLastTsName(event.getLastFileName());
	}

	public void onEventAsync(DownloadCompletedEvent event) {
		// 下一个开始下载
		isDownloading = false;
		// Completion asks the queue for the next lesson.
		getNextLesson(COMPLETE, event.getCourseId(), event.getLessonId());
	}

	/**
	 * The current download is stopped before the bean is switched. If the requested lesson is not
	 * in the database, currCacheBean keeps the previous bean, and that bean is the one restarted;
	 * with no bean at all nothing is started.
	 */
	public void onEventMainThread(DownloadChanageEvent event) {
		onlyOne = event.isOnlyOne();
		setDownloadingPause(false);
		LogUtils.e("print11",
				"收到：DownloadChanageEvent。。。courseId=" + event.getCourseId()
						+ "  lessonId=" + event.getLessonId() + "  basePath="
						+ event.getBasePath());
		if (currCacheBean == null
				|| !currCacheBean.getCourseId().equals(event.getCourseId())
				|| !currCacheBean.getLessonId().equals(event.getLessonId())) {
			List<CacheDbBean> cacheList = CacheDbCenter.getInstance(this)
					.getCacheList(event.getCourseId(),event.getLessonId());
			if (cacheList != null && cacheList.size() > 0) {
				currCacheBean = cacheList.get(0);
			}
		}
		if (currCacheBean == null) {
			return;
		}
		// The thread reads currCacheBean when it runs, not when it is created.
		final DownloadThread thread = new DownloadThread() {
			
			@Override
			void startDownloading() {
				startDownload(DownloadService.this.currCacheBean, false,true);
			}
		};
		threads.add(thread);
		thread.start();
		isDownloading = true;

	}

	public void onEventAsync(DownloadFailEvent event) {
		isDownloading = false;
		LogUtils.e("print", "服务 下载失败");
		// The row is marked failed and then deleted, so the lesson leaves the queue before FAIL is
		// broadcast.
		CacheDbCenter.getInstance(this).update(event.getCourseId(),
				event.getLessonId(), null, null, DbString.CACHE_NULL, null,
				DbString.CACHE_FAIL);
		CacheDbCenter.getInstance(this).delete(event.getCourseId(),
				event.getLessonId());
		getNextLesson(FAIL, event.getCourseId(),
				event.getLessonId());
	}

	// 添加到下载队列的任务（新添加一课程，或者，下载不成功的课程）
	public void onEventMainThread(final AddLessonToQueueEvent event) {

		// Adding a lesson persistently clears the queue pause.
		setPause(false);
		
		LogUtils.e("print", "AddLessonToQueueEvent...");
		// Performs only the duplicate check and insert (isFirst true, startdownload false), then
		// posts StartQueueEvent, which starts a run only if none is active.
		final DownloadThread thread = new DownloadThread() {
			@Override
			void startDownloading() {
				startDownload(event.getBean(),true,false);
				EventBus.getDefault().post(new StartQueueEvent());
			}
		};
		thread.start();
		threads.add(thread);

	}

	public void onEventMainThread(PauseQueueEvent event) {
		// 关闭下载队列
		LogUtils.e("print9", "PauseQueueEvent...isRun="+isRun);
		// Pausing is persisted first. The current row is then set to STOP, and every DOWNLOADING
		// and PAUSE row also becomes STOP.
		setPause(true);
		setDownloadingPause(false);
		CacheDbCenter.getInstance(this).update(
				DbString.CACHE_DOWNLOADING, DbString.CACHE_STOP);
		CacheDbCenter.getInstance(this).update(
				DbString.CACHE_PAUSE, DbString.CACHE_STOP);
	}
	
	/**
	 * Stops the current lesson without setting the queue pause, then asks for the service to be
	 * stopped.
	 */
	public void onEventMainThread(OutAppEvent event) {
		// 关闭下载队列
		LogUtils.e("print9", "PauseQueueEvent...isRun="+isRun);
		setDownloadingPause(false);
		EventBus.getDefault().post(new StopDownloadServiceEvent());
	}

	public void onEventMainThread(LogoutEvent event) {
		// 关闭下载队列
		setPause(true);
		setDownloadingPause(false);
		CacheDbCenter.getInstance(this).update(
				DbString.CACHE_DOWNLOADING, DbString.CACHE_STOP);
		CacheDbCenter.getInstance(this).update(
				DbString.CACHE_PAUSE, DbString.CACHE_STOP);
	}

	public void onEventMainThread(StartQueueEvent event) {
		// 配置缓存队列
		LogUtils.e("print9", "StartQueueEvent...isRun="+isRun);
		if (!isRun) {
			setPause(false);
			
			// STOP rows are turned back into PAUSE, so lessons stopped by a pause or a logout
			// become eligible, and the first PAUSE row is run.
			CacheDbCenter.getInstance(this).update(
					DbString.CACHE_STOP, DbString.CACHE_PAUSE);
			final List<CacheDbBean> cacheList = CacheDbCenter.getInstance(this)
					.getCacheList(DbString.CACHE_PAUSE);
			LogUtils.e("print9", "cacheList1="+cacheList+"...isRun="+isRun+" userId="+IcString.userId);
			if (cacheList != null && cacheList.size() > 0) {
				LogUtils.e("print9", "cacheList2="+cacheList+"...isRun="+isRun);
				// Set here on the main thread, so a second StartQueueEvent right behind this one
				// starts no second run of the same lesson.
				isRun = true;
				final DownloadThread thread = new DownloadThread() {
					@Override
					void startDownloading() {
						// isFirst is false, so no duplicate check is made.
						startDownload(cacheList.get(0), false,true);
					}
				};
				thread.start();
				threads.add(thread);
			}
		}
	}

	/**
	 * Acts only on the current lesson: it is stopped, and StartQueueEvent then picks the first
	 * remaining PAUSE row.
	 */
	public void onEventMainThread(DeleteAndRunEvent event) {
		// 当前正在下载的终止,终止线程
		LogUtils.e("print9", "CourseId="+event.getCourseId());
		LogUtils.e("print9", "LessonId="+event.getLessonId());
		if (currCacheBean != null 
				&&event.getCourseId().equals(currCacheBean.getCourseId())
				&&event.getLessonId().equals(currCacheBean.getLessonId())) {
			
			setDownloadingPause(false);
			EventBus.getDefault().post(new StartQueueEvent());
			
		}
	}

	
	public void onEventMainThread(QueueIsDownloadCompleteEvent event){
		// Marks the queue as idle, so the next StartQueueEvent can run.
		isRun = false;
		isDownloading = false;
	}
	// 监听下载停止状态
	public void setOnSetPauseListener(IOnSetPauseListener listener) {
		this.listener = listener;
	}

	// 更新下载进度
	public static void setOnDownloadProgressUpdateListener(
			IOnDownloadProgressUpdate listener) {
		progressListener = listener;
	}

	/**
	 * True when any STOP or PAUSE row exists, meaning work is waiting.
	 */
	public boolean hasOtherLessonToDownload() {
		List<CacheDbBean> list1 = CacheDbCenter.getInstance(this).getCacheList(
				DbString.CACHE_STOP);
		List<CacheDbBean> list2 = CacheDbCenter.getInstance(this).getCacheList(
				DbString.CACHE_PAUSE);

		if ((list1 != null && list1.size() > 0)
				|| (list2 != null && list2.size() > 0)) {
			return true;
		} else {
			return false;
		}
	}

	public interface IOnSetPauseListener {
		public void onSetPauseListener();
	}

	public interface IOnDownloadProgressUpdate {
		public void onDownloadProgressUpdate(String courseId, String lessonId,
				float progress);
	}

	/**
	 * "pause" stops the current lesson; "download", a missing msg and any other value do nothing.
	 */
	public class DNSBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String msg = intent.getStringExtra("msg");
			LogUtils.e("print", "服务收到消息。。。" + System.currentTimeMillis());
			if (msg == null) {
				return;
			}
			switch (msg) {
			case "pause":
				setDownloadingPause(false);
				break;
			case "download":
				break;
			}

		}

	}

	public boolean queueIsPause(){
		SharedPreferences sp = getSharedPreferences("state",MODE_PRIVATE);
		return sp.getBoolean("isPause", false);
	
	}
	public void setPause(boolean setpause){
		SharedPreferences sp = getSharedPreferences("state", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// commit writes synchronously, so queueIsPause sees the new value at once.
		editor.putBoolean("isPause", setpause);
		editor.commit();
		isPause = setpause;
	}
	
	
	@Override
	public void onDestroy() {
		if (broadcastManager != null) {
			// The receiver is unregistered before EventBus unregistration, which runs after
			// super.onDestroy.
			broadcastManager.unregisterReceiver(receiver);
		}
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		LogUtils.e("print", "下载服务已停止...");
	}

}
