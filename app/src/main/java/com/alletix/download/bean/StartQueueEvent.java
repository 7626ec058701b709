package com.alletix.download.bean;

/**
 * 打开下载队列
 */
public class StartQueueEvent {
}
