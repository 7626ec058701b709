/*
 * Builds the school server's request URLs from IcString.SERVER and runs each GET, POST or download
 * through a KeTangTask. The task's IRequest body does the network call, and its return value goes
 * to the caller's callback. lessonQuery adds the course, the lesson, the user and the session
 * key-value pair kept in the "user" preferences. Alongside are the WeChat pay setup, where regToWX
 * registers nothing while APP_ID is null, and device helpers for the IP address, foreground state,
 * APK install, time text and JSON checks.
 */
package com.alletix.icouse.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.alletix.download.HttpUtils;
import com.alletix.download.KeTangTask;
import com.alletix.icouse.IcString;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The school server's requests, each run off the main thread by KeTangTask and answered on the
 * main thread, and small helpers the screens share.
 */
public class Utils {
    private static final String REPORT_URL = IcString.SERVER + "/api/report/url";
    private static final String VERSION_URL = IcString.SERVER + "/api/version";
    private static final String INTERACTIVE_CONFIG_URL = IcString.SERVER + "/api/interactive/config";
    private static final String WATCH_COUNT_URL = IcString.SERVER + "/api/quota/watch";
    private static final String REDUCE_COUNT_URL = IcString.SERVER + "/api/quota/reduce";
    /** The school's WeChat pay app id. */
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Whatever HttpUtils.doGet returns is handed to the callback unchanged.
     */
    private static void get(KeTangTask.IRequestCallback callback, final String url) {
        new KeTangTask(new KeTangTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtils.doGet(url);
            }
        }, callback).execute();
    }

    private static void post(KeTangTask.IRequestCallback callback, final String url,
                             final Map<String, String> params, String userAgent) {
        // The only header sent is the caller's User-Agent; singletonMap gives an immutable
        // one-entry map.
        final Map<String, String> headers = Collections.singletonMap("User-Agent", userAgent);
        new KeTangTask(new KeTangTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtils.doPost(url, params, headers);
            }
        }, callback).execute();
    }

    /** The lesson's query: its ids, the user and the user's session token. */
    private static String lessonQuery(Context context, String courseId, String lessonId) {
        // The session is stored as a pair: "key" holds the parameter name and "value" holds its
        // value.
        SharedPreferences userSp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String query = "courseId=" + encode(courseId) + "&lessonId=" + encode(lessonId) + "&userId=" + encode(IcString.userId);
        String key = userSp.getString("key", null);
        // With no stored key, only the three ids are sent, e.g. courseId=1&lessonId=2&userId=3.
        // With key "token" and value "ab", the query ends &token=ab.
        return key == null ? query : query + "&" + encode(key) + "=" + encode(userSp.getString("value", ""));
    }

    private static String encode(String value) {
        try {
            // Null becomes an empty string, so a missing id is sent as "courseId=" rather than
            // "null"; spaces become "+".
            return URLEncoder.encode(value == null ? "" : value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java runtime must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public static void initPayConfig() {
        // regToWX reads this id, and nothing is registered while it is null.
        IcString.APP_ID = WECHAT_APP_ID;
        IcString.canPay = true;
    }

    public static void regToWX(Context context) {
        if (IcString.APP_ID != null) {
            WXAPIFactory.createWXAPI(context, IcString.APP_ID, true).registerApp(IcString.APP_ID);
        }
    }

    public static void getReportUrl(KeTangTask.IRequestCallback callback) {
        get(callback, REPORT_URL);
    }

    /**
     * The installed versionCode goes in the query, e.g. ?versionCode=12.
     */
    public static void getNewestVersion(KeTangTask.IRequestCallback callback, Context context) {
        get(callback, VERSION_URL + "?versionCode=" + CommonUtil.getVersionCode(context));
    }

    public static void getInteractiveConfig(KeTangTask.IRequestCallback callback) {
        get(callback, INTERACTIVE_CONFIG_URL);
    }

    public static void getWelcomeUrl(KeTangTask.IRequestCallback callback, String url) {
        get(callback, url);
    }

    /** Downloads the image into the image folder; success gets the File. */
    public static void getImageFile(KeTangTask.IRequestCallback callback, final String url) {
        new KeTangTask(new KeTangTask.IRequest() {
            @Override
            public Object doRequest() {
                // The file is named after the URL's hashCode, so the same URL is saved under the
                // same name each time.
                return HttpUtils.downLoad(url, IcString.getImagePath(), "/" + url.hashCode());
            }
        }, callback).execute();
    }

    public static void watchCount(Context context, KeTangTask.IRequestCallback callback, String courseId, String lessonId) {
        get(callback, WATCH_COUNT_URL + "?" + lessonQuery(context, courseId, lessonId));
    }

    /** Counts one view of the lesson; the answer is not awaited. */
    public static void reduceCount(Context context, String courseId, String lessonId) {
        // The URL is built on the calling thread, where lessonQuery reads preferences through the
        // context. A plain thread then posts it, and its answer only reaches the log.
        final String url = REDUCE_COUNT_URL + "?" + lessonQuery(context, courseId, lessonId);
        new Thread() {
            @Override
            public void run() {
                LogUtils.e("Utils", "reduceCount: " + HttpUtils.doPost(url, null, null));
            }
        }.start();
    }

    /**
     * The separator depends on whether url already has a query: "a/b?x=1" gets "&", and "a/b" gets
     * "?".
     */
    public static void getInteractNews(KeTangTask.IRequestCallback callback, String url, String courseId, String lessonId, Context context) {
        get(callback, url + (url.contains("?") ? "&" : "?") + lessonQuery(context, courseId, lessonId));
    }

    public static void getLiveState(KeTangTask.IRequestCallback callback, String url) {
        get(callback, url);
    }

    public static void getGiftNews(KeTangTask.IRequestCallback callback, String url) {
        get(callback, url);
    }

    public static void getPayNews(KeTangTask.IRequestCallback callback, String url, Map<String, String> params, String userAgent) {
        post(callback, url, params, userAgent);
    }

    public static void getUploadParams(KeTangTask.IRequestCallback callback, String url, Map<String, String> params, String userAgent) {
        post(callback, url, params, userAgent);
    }

    /** Downloads the new version's APK with progress; completed gets the file. */
    public static void getNewVersionApk(final KeTangTask.IDownloadListener listener, final String url) {
        new KeTangTask(new KeTangTask.IDownLoadRequest() {
            @Override
            public Object doRequest(KeTangTask.IDownloadListener listener) {
                // start is reported before the download begins; a null file is reported through
                // error and is still returned to the task.
                listener.start();
                // Always targets the same fixed name, apk/update.apk, under the app's external
                // folder.
                File apk = HttpUtils.downLoad(url, new File(FilePathUtil.getFileDir("apk"), "update.apk"), listener);
                if (apk == null) {
                    listener.error("下载失败");
                }
                return apk;
            }
        }, listener).execute();
    }

    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The APK mime type makes the system open the package installer for the file.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The device's IPv4 address, or "127.0.0.1" when it has none. */
    public static String getLocalIpAddress() {
        try {
            // Walks each interface and each of its addresses in order and returns the first
            // address that is IPv4 and not loopback; IPv6 addresses are skipped.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            // A null interface list, which makes Collections.list throw NullPointerException, ends
            // here and falls through to the loopback text.
            LogUtils.e("Utils", "getLocalIpAddress: " + e);
        }
        return "127.0.0.1";
    }

    public static boolean isAppIsInBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null process list leaves the loop unrun, so the app counts as in the background.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // The app is in the foreground only when its package is listed in a process of
                // foreground importance; any other case returns true.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pkgList != null) {
                    for (String pkg : process.pkgList) {
                        if (pkg.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /** ms as "mm:ss", or "HH:mm:ss" from an hour on. */
    public static String time2String(int ms) {
        // For 3725000 ms this gives 3725 s, so hours 1, minutes 62 % 60 = 2 and seconds 5, which
        // formats as "01:02:05"; 65000 ms formats as "01:05".
        int seconds = ms / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%02d:%02d", minutes, seconds);
    }

    public static boolean isJson(String text) {
        try {
            // Only a JSON object passes; array text such as "[1]" throws JSONException and gives
            // false, and a NullPointerException is also treated as not JSON.
            new JSONObject(text);
            return true;
        } catch (JSONException | NullPointerException e) {
            return false;
        }
    }
}
