// Stand-in for jockeyjs (not served): the bridge between the app and the page's script.
package com.jockeyjs;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public interface Jockey {
    /** Becomes the web view's client, so that the page's jockey:// URLs reach the handlers. */
    void configure(WebView webView);

    /** The client that sees every URL first, and every other page callback. */
    void setWebViewClient(WebViewClient client);

    void on(String type, JockeyHandler... handlers);

    void send(String type, WebView webView);

    void send(String type, WebView webView, Object payload);
}
