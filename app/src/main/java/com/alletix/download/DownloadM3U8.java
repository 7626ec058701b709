/*
 * Keeps one lazily built instance, returned by getInstance until clear discards it.
 */
package com.alletix.download;

import android.content.Context;

public class DownloadM3U8 {

    private static DownloadM3U8 downloadM3U8;

    private DownloadM3U8() {
    }

    public static DownloadM3U8 getInstance(){
        if(null == downloadM3U8){
            synchronized (DownloadM3U8.class){
                // Rechecked under the class lock so two threads that both saw null create only one
                // instance.
                if (null == downloadM3U8){
                    downloadM3U8 = new DownloadM3U8();
                }
            }
        }
        return downloadM3U8;
    }


    public void startDownLoadLesson(Context context, final String oneM3U8Url, final String vid, final String courseId, final String lessonId) {
        // 当前为空实现
    }

    public void clear() {
        // The next getInstance call then builds a new instance.
        downloadM3U8 = null;
    }
}
