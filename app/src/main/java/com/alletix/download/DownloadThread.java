/*
 * Abstract base thread for segment downloads. The caller sets the download helper and the segment
 * through the setters before start(), and run() hands control to the subclass's startDownloading
 * on the new thread.
 */
package com.alletix.download;

/**
 * 线程基类
 */
public abstract class DownloadThread extends Thread{

    DownloadUtil downloadUtil; // 下载工具类
    DownloadTs downloadTs; // 分段ts对象
    /**
     * Starts as true, so a new thread counts as downloading until setDownloading(false) is called.
     */
    boolean isDownloading = true; // 是否正在下载


    public DownloadUtil getDownloadUtil() {
        return this.downloadUtil;
    }
    public void setDownloadUtil(DownloadUtil downloadUtil) {
        this.downloadUtil = downloadUtil;
    }
    public DownloadTs getDownloadTs(){
        return this.downloadTs;
    }
    public void setDownloadTs(DownloadTs downloadTs) {
        this.downloadTs = downloadTs;
    }
    public boolean isDownloading(){
        return isDownloading;
    }
    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }

    @Override
    public void run() { // 具体的下载逻辑由子类实现
        this.startDownloading();
    }

    abstract void startDownloading();
}
