package com.alletix.icouse.host;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Host part for the tests: Robolectric's web view runs no script, so this keeps every URL the app
 * loads, among them the javascript: calls that carry events to the page.
 */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {
    public static final List<String> loaded = new CopyOnWriteArrayList<>();
    /** Whether the app last opened its pages to remote debugging. */
    public static boolean debugging;

    @Implementation
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        debugging = enabled;
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loaded.add(url);
        super.loadUrl(url);
    }
}
