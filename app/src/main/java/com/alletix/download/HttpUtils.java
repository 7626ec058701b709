/*
 * Wraps HttpURLConnection for GETs, form POSTs and file downloads. Each public method opens its
 * connection through open, which sets the timeouts, and disconnects it in a finally block. doGet
 * and doPost read the body through read, which turns a non-200 status into an IOException; the
 * caller's catch then logs it and returns null, so a bad status and a network error look the same
 * to callers. The download overloads stream the body to disk in 8192-byte blocks. The lesson
 * overloads wrap the plain calls and report failures through LogReportUtil.
 */
package com.alletix.download;

import com.alletix.icouse.utils.LogReportUtil;
import com.alletix.icouse.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Blocking HTTP calls to the school's server. Each returns null when the request fails, so call
 * them off the main thread.
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";
    /**
     * 15000 ms, used by open as both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 15 * 1000;

    /** The body of a GET, or null. */
    public static Object doGet(String url) {
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            return read(connection);
        } catch (IOException e) {
            LogUtils.e(TAG, "GET " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** The body of a form POST, or null; entries with a null key are left out. */
    public static Object doPost(String url, Map<String, String> params, Map<String, String> headers) {
        if (url == null || url.length() == 0) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Set before the caller's headers, and setRequestProperty replaces an existing value,
            // so a Content-Type entry in headers overrides this default.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Getting the output stream sends the request. The body comes from formBody, so {a=1,
            // b=x y} is written as "a=1&b=x+y", in the map's iteration order.
            OutputStream out = connection.getOutputStream();
            out.write(formBody(params).getBytes("utf-8"));
            out.close();
            return read(connection);
        } catch (IOException e) {
            LogUtils.e(TAG, "POST " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** Saves the URL's body as dir + name (the folder is created), or returns null. */
    public static File downLoad(String url, String dir, String name) {
        File folder = new File(dir);
        // The result of mkdirs is ignored. If the folder can't be made, opening the file in the
        // other overload throws, and that call returns null.
        folder.mkdirs();
        return downLoad(url, new File(folder, name), null);
    }

    /**
     * Saves the URL's body in the file, or returns null; the listener, when given, hears the
     * percent done after each block.
     */
    public static File downLoad(String url, File file, KeTangTask.IDownloadListener listener) {
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            // A non-200 status returns null without logging and without opening the file, so an
            // earlier copy of the file stays as it was.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // getContentLength gives -1 when the server sends no length; the length > 0 check
            // below then skips every progress call.
            long length = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                done += count;
                if (listener != null && length > 0) {
                    // The long count times 100f gives a float percentage: 8192 bytes of 16384
                    // reports 50.0.
                    listener.upgradeProgress(done * 100f / length, file.getName());
                }
            }
            out.close();
            in.close();
            return file;
        } catch (IOException e) {
            LogUtils.e(TAG, "download " + url + " failed: " + e);
            // On failure the partly written file is deleted, so a failed download leaves no
            // partial file behind.
            file.delete();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** A lesson's segment download; a failure is reported to the log server. */
    public static File downLoad(String url, String dir, String name, String courseId, String lessonId, String quality) {
        // Goes through the three-argument overload, so the folder is created and there is no
        // progress listener. A failure is reported at WARNING level, with quality as the last
        // argument.
        File file = downLoad(url, dir, name);
        if (file == null) {
            LogReportUtil.getInstance().sendLogToServer("vod-download", "ts文件下载失败", courseId, lessonId, url,
                    null, null, LogReportUtil.WARNING, null, null, null, null, quality);
        }
        return file;
    }

    /** The file dir + name if it is on disk, else null. */
    public static File checkFileHasDownload(String dir, String name) {
        File file = new File(dir, name);
        // isFile is false both for a missing path and for a directory, and both give null.
        return file.isFile() ? file : null;
    }

    /** The lines of a lesson's playlist, without blank lines, or null when it can't be had. */
    public static List<String> downTwoM3U8AndAnalysis(String url, String courseId, String lessonId, String quality) {
        Object body = doGet(url);
        // A null body covers every doGet failure. A playlist failure is reported at ERROR level,
        // while a failed segment download is reported at WARNING.
        if (body == null) {
            LogReportUtil.getInstance().sendLogToServer("vod-download", "二级m3u8文件下载失败", courseId, lessonId, url,
                    null, null, LogReportUtil.ERROR, null, null, null, null, quality);
            return null;
        }
        List<String> lines = new ArrayList<>();
        // Splits on LF or CRLF, trims each line and drops blank ones: "#EXTM3U\r\n\r\n a.ts \n"
        // gives ["#EXTM3U", "a.ts"].
        for (String line : body.toString().split("\r?\n")) {
            if (line.trim().length() > 0) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    private static HttpURLConnection open(String url) throws IOException {
        // openConnection only builds the connection. The request goes out on the first
        // getResponseCode, getInputStream or getOutputStream call, so the timeouts set here apply
        // to it.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            // The message carries the status, for example "HTTP 404", which the callers' catch
            // blocks put in the log.
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            body.write(buffer, 0, count);
        }
        in.close();
        // The whole body is held in memory and decoded as UTF-8, whatever charset the server
        // declares.
        return body.toString("utf-8");
    }

    private static String formBody(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Entries with a null key are skipped. A null value is sent as empty, so {k=null}
                // becomes "k=".
                if (param.getKey() == null) continue;
                // '&' goes only between written pairs, so skipped entries leave no stray
                // separator.
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(param.getKey(), "utf-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "utf-8"));
            }
        }
        return body.toString();
    }
}
