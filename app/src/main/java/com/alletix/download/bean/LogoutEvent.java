/*
 * Field-less event; only its type carries information to whoever receives it.
 */
package com.alletix.download.bean;

public class LogoutEvent {

    public LogoutEvent() {

    }
}
