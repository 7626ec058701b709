/*
 * Builds a log record from the call's arguments and the global ids, then posts it to
 * IcString.LOG_REPORT_PATH on a new thread. getInfo fills phoneVersion, which is appended to any
 * data field; before getInfo runs, an empty string is appended. Empty user and school ids and a
 * null errorCode are sent as "unKnown", and a null level is sent as "info". Other null arguments
 * simply leave their key out. The server reply is parsed as JSON and only logged.
 */
package com.alletix.icouse.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alletix.download.HttpUtils;
import com.alletix.icouse.IcString;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogReportUtil {

    private static Context context;
    private static LogReportUtil logReportUtil;
    /**
     * Each call fills a new map, so a key left out of a call, for example courseId when null, is
     * not sent, and a report still being posted keeps its own fields.
     */
    private Map<String, String> params;
    /**
     * Level used when a call passes null.
     */
    public static String INFO = "info";
    public static String WARNING = "warning";
    public static String ERROR = "error";
    public static int SUCCESS = 0;
    /**
     * Filled by getInfo; it is static, so every report shares it.
     */
    public static String phoneVersion = "";

    private LogReportUtil() {
        params = new HashMap<>();
    }

    public static LogReportUtil getInstance() {
        if (logReportUtil == null) {
            synchronized (LogReportUtil.class) {
                if (logReportUtil == null) {
                    logReportUtil = new LogReportUtil();
                }
            }
        }
        return logReportUtil;
    }

    public static void initLogReportUtil(Context mcontext) {
        context = mcontext;
    }

    /**
     * logReport需要上报的内容
     * 1.模块名称:Android APP
     * 2.userId
     * 3.schoolId
     * 4.courseId
     * 5.lessonId
     * 6.开始时间:startTime
     * 7.结束时间:stopTime
     * 8.错误代码:errorCode,为空时传unKnown
     * 9.错误消息:errorMsg
     * 10.data,后面附加手机信息phoneVersion
     * 11.操作名称:action
     * 12.消息:message
     * 13.级别:level,为空时传info
     * 14.播放时的起始点:startPosition (播放前)
     * 15.停止播放时的点:lastPosition (播放后)
     * 16.清晰度:quality
     */
    public synchronized void sendLogToServer(String action, String message, String courseId, String lessonId, String data, String errorCode, String errorMsg,
                                String level, String startTime, String stopTime, String startPosition, String lastPosition, String quality) {

        // The method is synchronized and uses a fresh map on each call, so two threads reporting
        // at once never write into the same map.
        params = new HashMap<>();
        // The worker thread reads this local, so a later call that reassigns params does not
        // change what this one posts.
        final Map<String, String> report = params;
        params.put("action", action);
        params.put("message", message);
        params.put("module", "Android APP");
        if (TextUtils.isEmpty(IcString.userId))
            params.put("userId", "unKnown");
        else
            params.put("userId", IcString.userId);
        if (TextUtils.isEmpty(IcString.schoolId))
            params.put("schoolId", "unKnown");
        else
            params.put("schoolId", IcString.schoolId);

        if (courseId != null)
            params.put("courseId", courseId);
        if (lessonId != null)
            params.put("lessonId", lessonId);

        if (data != null) {
            // Example: data "seek failed" becomes "seek failed", three spaces, then the phone
            // info.
            String dataWithPhone = data + "   " + phoneVersion;
            params.put("data", dataWithPhone);
        }
        if (errorCode != null) {
            params.put("errorCode", errorCode);
        } else
            params.put("errorCode", "unKnown");
        if (errorMsg != null)
            params.put("errorMsg", errorMsg);
        if (level != null)
            params.put("level", level);
        else
            params.put("level", INFO);
        if (startTime != null)
            params.put("startTime", startTime);
        if (stopTime != null)
            params.put("stopTime", stopTime);
        if (startPosition != null)
            params.put("startPosition", startPosition);
        if (lastPosition != null)
            params.put("lastPosition", lastPosition);
        if (quality != null)
            params.put("quality", quality);

        // With no report path set, the record is built but nothing is sent.
        if (!TextUtils.isEmpty(IcString.LOG_REPORT_PATH)) {
            new Thread() {
                @Override
                public void run() {
                    Object result = HttpUtils.doPost(IcString.LOG_REPORT_PATH, report, null);
                    LogUtils.e("print", "日志上报返回信息：" + result);
                    JSONObject jsonObject = null;
                    try {
                        // A null result becomes the text "null", which is not a JSON object, so it
                        // ends in the JSONException branch, as does a reply without a boolean
                        // success key.
                        jsonObject = new JSONObject(result + "");
                        if (jsonObject.getBoolean("success"))
                            LogUtils.e("print", "日志上报成功");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * 获取手机信息,放在data参数里
     */
    public static void getInfo(Context context) {
        String info = "";
        // Each part is followed by two spaces except the last; SDK holds the API level as a
        // string.
        String machineInfo = Build.MODEL;
        info += "手机型号：" + machineInfo + "  ";
        String systemVersion = Build.VERSION.SDK;
        info += "系统版本：" + systemVersion + "  ";
        String releaseVersion = Build.VERSION.RELEASE;
        info += "系统版本号：" + releaseVersion + "  ";
        String appVersion = CommonUtil.getVersionName(context);
        info += "app版本：" + appVersion;
        phoneVersion = info;
    }

}
