package com.alletix.download;

import android.content.Context;

import com.alletix.db.CacheDbCenter;
import com.alletix.db.DbString;
import com.alletix.download.bean.CacheDbBean;
import com.alletix.download.bean.DownloadFailEvent;
import com.alletix.icouse.IcString;
import com.alletix.icouse.utils.FilePathUtil;
import com.alletix.icouse.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Locale;

public class DownloadTs {
    /**
     * Denominator for progress; it counts only lines that are absolute http(s) URLs ending in .ts
     * after relative names are resolved, and is recomputed on each start.
     */
    private int tsCount=0;//总共的TS文件数量
    private IOnDownloadStateChanaged listener;
    /**
     * Set to true at each start and cleared by the service's pause callback; it is read only
     * between segments, so a segment already downloading finishes before the pause takes effect.
     */
    public boolean toDownload=true;
    private static DownloadTs downloadTs;
    /**
     * Callbacks made from startDownloadTs on the thread that runs it; after pause(true) the
     * listener is dropped, so no later callback reaches it.
     */
    public interface IOnDownloadStateChanaged {
        /**
         * 更新下载进度
         *
         * @param progress ：下载进度
         * @param tsName   ：刚下载完成的ts名称
         */
        void upgradeProgress(float progress, String tsName);

        /**
         * 暂停下载
         *
         * @param pause
         */
        void pause(boolean pause);

        /**
         * 所有的ts文件下载完成
         */
        void completed(File m3u8file,long filesize);

        /**
         * 下载出问题了
         *
         * @param errorMessage ：错误消息、
         */
        void error(String errorMessage);
    }
    /**
     * Each call returns a new object with its own listener and flag, since the constructor is
     * private.
     */
    public static DownloadTs newInstance(){
        return new DownloadTs();
    }

    private DownloadTs() {
    }
    /**
     * 下载Ts文件
     *
     * @param tsUrls
     * @param vid
     * @return
     */
    public String startDownloadTs(List<String> tsUrls, String vid, final Context context, final String courseId, String lessonId, String twoM3U8Url, int quality) {
     // Reset so that an earlier pause on this object doesn't stop the new run at once.
     toDownload=true;
        int currIndex = 0;
        int latTsCount = -1;
        long filesize = 0;
        float progressLast = 0;
        String lastTsName;

        //获取上次下载的TS的位置
        List<CacheDbBean> department = CacheDbCenter.getInstance(context).getCacheList(courseId,lessonId);
        if (department != null && department.size()>0) {
            CacheDbBean cache = department.get(0);
            lastTsName = cache.getLastTsName();
            String memory = cache.getMemory();
            // memory holds "size-percent", e.g. "1048576-37.5" gives progressLast 37.50; "-1" or a
            // value that doesn't split into exactly two parts leaves it at 0.
            if (memory != null && !"-1".equals(memory)) {
                String[] memorysplite = memory.split("-");
                if (memorysplite != null && memorysplite.length == 2) {
                    String substring = String.format(Locale.US, "%.2f", Float.parseFloat(memorysplite[1]));
                    progressLast = Float.parseFloat(substring);
                }
            }
            if (lastTsName != null) {
                latTsCount = getLastTsIndexByTsName(lastTsName, tsUrls);//获取上次下载的ts文件的具体位置
            }
        }
        LogUtils.e("print", "当前开始下载的第一个Ts文件的编号：latTsCount=" + latTsCount);

        // The cast requires the context to be the DownloadService, and checkThread requires this
        // method to run on a DownloadThread.
        DownloadService service = (DownloadService) context;
        LogUtils.e("print","service="+service);

        if(service!=null) {
            DownloadService.checkThread((DownloadThread) Thread.currentThread());
            service.setOnSetPauseListener(new DownloadService.IOnSetPauseListener() {
                @Override
                public void onSetPauseListener() {
                    LogUtils.e("print","暂停");
                    downloadTs=null;
                    toDownload = false;
                }
            });
        }
        LogUtils.e("print", "M3U8下载地址======》" + twoM3U8Url);
        String tsPrevUrl = twoM3U8Url.substring(0, twoM3U8Url.lastIndexOf("/"));

        for (int i = 0; i < tsUrls.size(); i++) {
            if (tsUrls.get(i).endsWith(".ts") && (!isfullTsPath(tsUrls.get(i)))) {
                String tsfullUrl = tsPrevUrl + "/" + tsUrls.get(i);
                LogUtils.e("print", "ts 下载地址======》" + tsfullUrl);
                tsUrls.set(i, tsfullUrl);
            }
        }

        tsCount = 0;
        for (int i = 0; i < tsUrls.size(); i++) {
            if (isfullTsPath(tsUrls.get(i))&&tsUrls.get(i).endsWith(".ts"))
                tsCount++;
        }

        File m3u8file = null;
        String lastStr = null;  //当前处理的M3U8行
        // The playlist is named by getNativeM3U8Name in the user's video directory, and its path
        // is stored in the cache record before any segment is fetched.
        File filem3u8 = new File(FilePathUtil.getFileDir("video/userId=" + IcString.userId), getNativeM3U8Name(courseId, lessonId, vid) + ".m3u8");
        CacheDbCenter.getInstance(context).update(courseId,lessonId,filem3u8.getAbsolutePath(),null, DbString.CACHE_NULL,null,DbString.CACHE_NULL);
        BufferedWriter bw=null;

        try {
            //新建本地M3U8文件,存放从网上拿的url列表(http://...ts)转换成本地TS的地址
            m3u8file = filem3u8;
            bw = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(m3u8file)));

            // Lines that aren't segments (tags and comments) are copied verbatim; every line ends
            // with a newline and a flush.
            for ( int i = 0; i < tsUrls.size(); i++) {
                lastStr = tsUrls.get(i);
                if (isfullTsPath(tsUrls.get(i))&&lastStr.endsWith(".ts")){

                    LogUtils.e("print9"," toDownload="+toDownload+"  "+Thread.currentThread().getName());
                        // Checked before each segment; on pause the method returns null after the
                        // finally block closes the playlist.
                        if(!toDownload) {
                            if (listener != null) {
                                listener.pause(true);
                                listener = null;
                            }
                            downloadTs=null;
                          return null;
                    }
                    String tsName = lastStr.substring(lastStr.lastIndexOf("/"));
                    String tsfilepath = IcString.getVideoPath()+"/" + getNativeM3U8Name(courseId, lessonId, vid);
                    // Resume: with latTsCount 3, the first three segments (currIndex 0 to 2) are
                    // taken from disk when their files exist, and a missing one falls through to a
                    // fresh download. tsName keeps its leading slash, so no separator is added
                    // here.
                    if (currIndex < latTsCount) {
                        File file = HttpUtils.checkFileHasDownload(tsfilepath, tsName);
                        if (file != null) {
                            bw.write(getNativeM3U8Name(courseId,lessonId,vid) + tsName);
                            bw.newLine();
                            bw.flush();
                            currIndex++;
                            filesize += file.length();
                            LogUtils.e("print","已经下载过的ts文件保存路径="+getNativeM3U8Name(courseId,lessonId,vid) + tsName);
                            continue;
                        }
                    }
                    // One attempt plus up to two retries; if all three fail, the segment's line
                    // stays empty, currIndex doesn't advance, and the final count check decides
                    // the outcome.
                    File studyfile = HttpUtils.downLoad(tsUrls.get(i), tsfilepath, tsName, courseId, lessonId, quality + "");
                    if (studyfile == null) {
                        for (int downloadnum = 0; downloadnum < 2; downloadnum++) {
                            studyfile = HttpUtils.downLoad(tsUrls.get(i), tsfilepath, tsName, courseId, lessonId, quality + "");
                            if (studyfile != null) {
                                break;
                            }
                        }
                    }

                    if (studyfile != null) {
                        filesize += studyfile.length();
                        bw.write(getNativeM3U8Name(courseId, lessonId, vid) + "/" + studyfile.getName());
                        currIndex++;
                        // Stores the segment name for resuming and memory as "size-percent", e.g.
                        // 4 of 16 segments gives a percent of 25.0.
                        CacheDbCenter.getInstance(context).update(courseId,lessonId,null,studyfile.getName(),DbString.CACHE_NULL,filesize + "-" + (float)currIndex / tsCount * 100,DbString.CACHE_NULL);
                    }
                    if (listener != null) {
                        LogUtils.e("print12","vid="+vid+"currIndex="+currIndex+"  tsCount="+tsCount);
                        float progrss=((float) (currIndex) / tsCount * 100);
                        // Progress is reported only once it passes the value saved from the
                        // earlier run, so a resumed download never shows a drop; segments reused
                        // from disk skip this through continue.
                        if (progrss> progressLast) {
                            listener.upgradeProgress((float)currIndex / tsCount * 100, tsName);
                        }
                    }
                }else{
                    bw.write(lastStr);
                }
                bw.newLine();
                bw.flush();
            }

            //下载完成，进行第二次检测：检测是否所有Ts文件都正常存在
            int fileCount = DownloadTestUtil.completeTest(m3u8file, courseId, lessonId, twoM3U8Url, quality + "", true);
            // Any other count than tsCount (-1 for a broken playlist, 0 for a missing segment)
            // falls through to the error reporting after the try block.
            LogUtils.e("print","tsCount="+tsCount+"  completeSize="+fileCount);
            if (fileCount == tsCount) {
                if (listener != null) {
                    listener.completed(m3u8file, filesize);
                }
                return null;
            }

        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        } catch (IOException e3) {
            e3.printStackTrace();
        } finally {
            if(bw!=null){
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs on every exit, including the pause and success returns, so the local playlist
            // writer is closed each time.
            downloadTs=null;
        }

        // Reached on a failed count check or a caught exception; the non-null return marks a
        // failed run, while null means paused or completed.
        if (listener != null) {
            listener.error("异常错误");
        }
        EventBus.getDefault().post(new DownloadFailEvent(courseId,lessonId));
        return "发送异常消息";
    }

    /**
     * 判断ts文件路径是否是完整的
     *
     * @param tspath
     * @return
     */
    public boolean isfullTsPath(String tspath) {
        if (tspath.startsWith("http://") || tspath.startsWith("https://")) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Gives the 1-based position of lastTsName among lines ending in .ts, matched
     * case-insensitively on the part after the last slash; relative names have no slash and are
     * compared whole. Returns -1 when absent, which turns off reuse of files on disk.
     */
    public int getLastTsIndexByTsName(String lastTsName, List<String> tsUrls) {
        int retrunth=-1;
        int th = 0;// 已遍历的ts文件数量

        for (int i = 0; i < tsUrls.size(); i++) {
            if (tsUrls.get(i).endsWith(".ts")) {
                String tsPath = tsUrls.get(i);
                String subUrl = tsPath.substring(tsPath.lastIndexOf("/") + 1);
                th += 1;
                if (lastTsName.equalsIgnoreCase(subUrl)) {
                    retrunth = th;
                    break;
                }
            }
        }
        return retrunth;
    }

    /**
     * 获取当前录播课下载下来的m3u8文件的文件名
     * @return
     */
    public String getNativeM3U8Name(String courseId,String lessonId,String vid) {
        // E.g. 12, 3 and abc give "courseId=12&lessonId=3&vid=abc"; used as the playlist file
        // name, the segment directory and the prefix of segment lines.
        return "courseId=" + courseId + "&lessonId=" + lessonId+"&vid="+vid;
    }
    public void setOnDownloadStateChanagedListener(IOnDownloadStateChanaged listener) {
        this.listener = listener;
    }
}
