package com.alletix.download.bean;

/**
 * A message to show the user in a toast.
 */
public class ToastEvent {
    String msg;

    public ToastEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
