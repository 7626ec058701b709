/*
 * Carries no state, so every instance is interchangeable.
 */
package com.alletix.download.bean;

/**
 * 退出app 时发出的事件，不带参
 */
public class OutAppEvent {


    public OutAppEvent() {
    }
}
