// Stand-in for jockeyjs (not served), doing its work: the page sends an event by navigating to
// jockey://event/ID?JSON, where JSON is the URL-encoded envelope {"type": name, "payload": {...}};
// the handlers registered for the name get the payload. The app sends an event by running
// Jockey.trigger(name, id, payload) in the page through a javascript: URL.
package com.jockeyjs;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JockeyImpl implements Jockey {
    private static final String PREFIX = "jockey://event/";
    private final Map<String, List<JockeyHandler>> handlers = new HashMap<>();
    private final Gson gson = new Gson();
    private WebViewClient delegate = new WebViewClient();
    private int nextId;

    public static Jockey getDefault() {
        return new JockeyImpl();
    }

    @Override
    public void configure(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new ForwardingClient());
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        delegate = client;
    }

    @Override
    public void on(String type, JockeyHandler... more) {
        List<JockeyHandler> list = handlers.get(type);
        if (list == null) {
            list = new ArrayList<>();
            handlers.put(type, list);
        }
        Collections.addAll(list, more);
    }

    @Override
    public void send(String type, WebView webView) {
        send(type, webView, null);
    }

    @Override
    public void send(String type, WebView webView, Object payload) {
        webView.loadUrl("javascript:Jockey.trigger(" + gson.toJson(type) + ", " + (nextId++) + ", "
                + gson.toJson(payload) + ")");
    }

    /** Hands a page event to its handlers; false when the URL is no jockey event. */
    private boolean dispatch(String url) {
        if (!url.startsWith(PREFIX)) {
            return false;
        }
        int query = url.indexOf('?');
        if (query > 0) {
            try {
                Map<Object, Object> envelope = gson.fromJson(URLDecoder.decode(url.substring(query + 1), "utf-8"),
                        new TypeToken<Map<Object, Object>>() {}.getType());
                Object payload = envelope.get("payload");
                List<JockeyHandler> list = handlers.get(String.valueOf(envelope.get("type")));
                if (list != null) {
                    for (JockeyHandler handler : list) {
                        handler.doPerform(payload instanceof Map ? (Map<Object, Object>) payload : new HashMap<Object, Object>());
                    }
                }
            } catch (Exception e) {
                android.util.Log.e("Jockey", "bad event " + url, e);
            }
        }
        return true;
    }

    /** The web view's client: the delegate sees each URL first, then jockey events are handled. */
    private class ForwardingClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return delegate.shouldOverrideUrlLoading(view, url) || dispatch(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            delegate.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            delegate.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            delegate.onLoadResource(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return delegate.shouldInterceptRequest(view, request);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            delegate.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            delegate.onReceivedSslError(view, handler, error);
        }
    }
}
