package com.alletix.icouse.utils;

import com.alletix.download.bean.ToastEvent;

import de.greenrobot.event.EventBus;

/**
 * Shows a message from any thread: the screens that listen for ToastEvent show it on the main
 * thread.
 */
public class ToastUtil {
    private static final ToastUtil toastUtil = new ToastUtil();

    public static ToastUtil getInstance() {
        return toastUtil;
    }

    public void toastMsg(String msg) {
        EventBus.getDefault().post(new ToastEvent(msg));
    }
}
