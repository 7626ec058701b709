/*
 * Checks that a downloaded second-level m3u8 index and its ts segments are usable on the device.
 * completeTest reads the whole index into memory, collects every line ending in .ts, rejects the
 * file unless its last line is #EXT-X-ENDLIST, and then confirms that each listed segment exists
 * beside the index. The three content failures report to the server under a download or
 * offline-play category chosen by isCaching. They toast the user only when both course and lesson
 * ids are non-empty. A missing index file is reported without that id check.
 */
package com.alletix.download;

import android.text.TextUtils;

import com.alletix.icouse.utils.LogReportUtil;
import com.alletix.icouse.utils.LogUtils;
import com.alletix.icouse.utils.ToastUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 测试文件和m3u8文件的完整性
 */
public class DownloadTestUtil {
    /**
     * 测试文件的完整性，
     * @param desFile 测试的m3u8文件地址，也就是二级m3u8
     * 返回值：检测正常时为m3u8文件中ts文件的个数；本地ts文件缺失时为0；
     * m3u8文件没有结尾、没有ts文件或读取出错时为-1
     */
    public static int completeTest(File desFile, String courseId, String lessonId, String TwoM3U8Url,String quality,boolean isCaching) {
        // 方法检测m3u8文件正确并且ts数据完整
        // 先检测下载的m3u8文件是不是结束文件完整，再检测ts文件是否都存在，及有没有误删除等问题
        try {
            // The file is decoded as UTF-8 and read fully before any check. An empty index yields
            // no lines, so the loop below never runs the end-tag check, and the method ends in the
            // no-ts branch with -1.
            BufferedReader bf = new BufferedReader(
                    new InputStreamReader(new FileInputStream(desFile), "utf-8"));
            String line;
            List<String> lineString = new ArrayList<>();//保存文件中的所有数据
            while ((line = bf.readLine()) != null) {//获取二级m3u8索引文件中的每一行数据
                lineString.add(line);
            }
            bf.close();
            List<String> m3u8File = new ArrayList<String>();
            for (int i = 0; i < lineString.size(); i++) {
                // Only exact suffix matches count, so tags are ignored and a segment line with a
                // query string after .ts is not collected. Example: the lines #EXTM3U,
                // #EXTINF:10,, a.ts, #EXT-X-ENDLIST give a list holding only a.ts.
                if (lineString.get(i).endsWith(".ts")) { // 找到每一个ts文件名称
                    m3u8File.add(lineString.get(i));
                }
                // Although it sits inside the loop, this compares only the final line. A missing
                // or differently written end tag, even one with trailing whitespace, returns -1 on
                // the first pass before any segment is checked.
                if (!"#EXT-X-ENDLIST".equals(lineString.get(lineString.size()-1))) {//判断二级m3u8结尾文件是否完整，如果最后一行不是#EXT-X-ENDLIST，则文件不完整
                    // Server reporting and the toast need both ids; with either one empty, only
                    // the local log below runs.
                    if (!TextUtils.isEmpty(courseId) && !TextUtils.isEmpty(lessonId)) {
                        if (isCaching) {//下载时候进行文件完整性检测
                            LogReportUtil.getInstance().sendLogToServer(
                                    "vod-download",
                                    "文件下载完成后执行本地m3u8文件完整性检测、m3u8文件没有结尾",
                                    courseId, lessonId,
                                    "当前下载的二级m3u8文件的下载路径为：twoM3U8Url="+ TwoM3U8Url,
                                    "Dl-Fail-2",
                                    "通过courseId、lessonId、twoM3U8Url定位出错的位置",
                                    LogReportUtil.ERROR, null, null, null, null, quality);
                        }else {//播放时候进行文件完整性检测
                            // The same fault is reported under the offline-play category with its
                            // own error code.
                            LogReportUtil.getInstance().sendLogToServer(
                                    "vod-offline-play",
                                    "视频播放时执行本地m3u8文件完整性检测、m3u8文件没有结尾",
                                    courseId, lessonId,
                                    "当前下载的二级m3u8文件的下载路径为：twoM3U8Url="+ TwoM3U8Url,
                                    "DlPlayFail-1",
                                    "通过courseId、lessonId、twoM3U8Url定位出错的位置",
                                    LogReportUtil.ERROR, null, null, null, null, quality);
                        }
                        //下载失败,系统内部错误
                        ToastUtil.getInstance().toastMsg("下载失败,系统内部错误");
                    }
                    LogUtils.e("print", "下载的m3u8文件不完整没有结尾");
                    return -1;
                }
            }
            // An index with a proper end tag but no segment lines cannot be played, so it gets the
            // same -1 result as the missing-end-tag case.
            if (m3u8File.size() == 0) {//m3u8文件中没有ts文件
                if (!TextUtils.isEmpty(courseId) && !TextUtils.isEmpty(lessonId)) {
                    if (isCaching) {//下载时候进行文件完整性检测
                        LogReportUtil.getInstance().sendLogToServer(
                                "vod-download",
                                "文件下载完成后执行本地m3u8文件完整性检测、m3u8文件为空即无ts文件",
                                courseId, lessonId,
                                "当前下载的二级m3u8文件的下载路径为：twoM3U8Url="+ TwoM3U8Url,
                                "Dl-Fail-1",
                                "通过courseId、lessonId、twoM3U8Url定位出错的位置",
                                LogReportUtil.ERROR, null, null, null, null, quality);
                    }else {//播放时候进行文件完整性检测
                        // During offline play this case is sent with the generic code other
                        // instead of a playback-specific code.
                        LogReportUtil.getInstance().sendLogToServer(
                                "vod-offline-play",
                                "文件下载完成后执行本地m3u8文件完整性检测、m3u8文件为空即无ts文件",
                                courseId, lessonId,
                                "当前下载的二级m3u8文件的下载路径为：twoM3U8Url="+ TwoM3U8Url,
                                "other",
                                "通过courseId、lessonId、twoM3U8Url定位出错的位置",
                                LogReportUtil.ERROR, null, null, null, null, quality);
                    }
                    //下载失败,系统内部错误
                    ToastUtil.getInstance().toastMsg("下载失败,系统内部错误");
                }
                LogUtils.e("print", "下载的m3u8文件为空 无ts文件");
                return -1;
            }
            for(int j = 0; j < m3u8File.size();j++){//检测下载的m3u8索引文件里的ts文件路径是否都存在，排除文件误删除等问题
                // Every listed ts, the last one too, is looked up.
                if (j < m3u8File.size()) {
                    String succseedTsFilePath = m3u8File.get(j);
                    // Segment entries are resolved against the index file's own folder, so they
                    // must be names relative to it. A full URL in the list would never match a
                    // local file and would give 0.
                    String succseedFilePath = desFile.getParent() + "/" + succseedTsFilePath;
                    LogUtils.e("print","本地ts文件路径："+succseedFilePath);
                    File file = new File(succseedFilePath);
                    // One missing segment rejects the whole index. The loop stops at the first gap
                    // and returns 0, which keeps damaged local segment data apart from the -1
                    // cases for a broken index.
                    if (!file.exists()) {//本地ts文件不存在，则认为该m3u8文件无效
                        if (!TextUtils.isEmpty(courseId) && !TextUtils.isEmpty(lessonId)) {
                            if (isCaching) {//下载时候进行文件完整性检测
                                LogReportUtil.getInstance().sendLogToServer(
                                        "vod-download",
                                        "文件下载完成后执行本地m3u8文件完整性检测、m3u8文件中的ts文件不存在（m3u8文件中有路径，但是实际ts文件不存在）",
                                        courseId, lessonId,
                                        "当前下载的二级m3u8文件的下载路径为：twoM3U8Url="+ TwoM3U8Url,
                                        "Dl-Fail-4",
                                        "通过courseId、lessonId、twoM3U8Url定位出错的位置",
                                        LogReportUtil.ERROR, null, null, null, null, quality);
                            }else {//播放时候进行文件完整性检测
                                LogReportUtil.getInstance().sendLogToServer(
                                        "vod-offline-play",
                                        "文件下载完成后执行本地m3u8文件完整性检测、m3u8文件中的ts文件不存在（m3u8文件中有路径，但是实际ts文件不存在）",
                                        courseId, lessonId,
                                        "当前下载的二级m3u8文件的下载路径为：twoM3U8Url="+ TwoM3U8Url,
                                        "other",
                                        "通过courseId、lessonId、twoM3U8Url定位出错的位置",
                                        LogReportUtil.ERROR, null, null, null, null, quality);
                            }
                            LogUtils.e("print","本地ts文件不存在"+succseedFilePath);
                            //下载失败,系统内部错误
                            ToastUtil.getInstance().toastMsg("下载失败,系统内部错误");
                        }
                        return 0;//文件不完整无效
                    }
                }
            }
            // The count includes every listed segment.
            return m3u8File.size();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            // This catch is listed before IOException because it is a subclass of it. A missing
            // index is reported to the server even when the ids are empty, and no toast is shown.
            e.printStackTrace();
            if (isCaching) {//下载时候进行文件完整性检测
                LogReportUtil.getInstance().sendLogToServer(
                        "vod-download",
                        "文件下载完成后执行完整性检测时m3u8文件不存在",
                        courseId, lessonId,
                        "当前下载的二级m3u8文件的下载路径为：twoM3U8Url="+ TwoM3U8Url,
                        "other",
                        "通过courseId、lessonId、twoM3U8Url定位出错的位置",
                        LogReportUtil.ERROR, null, null, null, null, quality);
            }else {//播放时候进行文件完整性检测
                LogReportUtil.getInstance().sendLogToServer(
                        "vod-offline-play",
                        "文件播放时执行完整性检测时m3u8文件不存在",
                        courseId, lessonId,
                        "当前下载的二级m3u8文件的下载路径为：twoM3U8Url="+ TwoM3U8Url,
                        "DlPlayFail-1",
                        "通过courseId、lessonId、twoM3U8Url定位出错的位置",
                        LogReportUtil.ERROR, null, null, null, null, quality);
            }
            LogUtils.e("print","m3u8文件不存在");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This is reached only after a caught exception, so every open or read error maps to -1,
        // the same result as a broken index.
        return -1;
    }
}
