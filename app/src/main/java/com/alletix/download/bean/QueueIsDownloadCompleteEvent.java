package com.alletix.download.bean;

/**
 * 队列里所有的任务都已经下载完成
 */
public class QueueIsDownloadCompleteEvent {

}
