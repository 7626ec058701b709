package com.alletix.icouse.bean;

/**
 * Asks the main screen to load another page.
 */
public class LoadNewUrlEvent {
    String url;

    public LoadNewUrlEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
