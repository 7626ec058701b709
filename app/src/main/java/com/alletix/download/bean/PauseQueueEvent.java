package com.alletix.download.bean;

/**
 * 暂停下载队列
 */
public class PauseQueueEvent {
}
