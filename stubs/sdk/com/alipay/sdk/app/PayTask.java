// Stand-in for the Alipay SDK (not served). Alipay is not rebuilt here and pays nothing: an Alipay
// H5 pay URL is taken from the web view and answered, off the main thread, as left by the user
// without paying, with no page to return to. Other URLs are left to the web view.
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public boolean payInterceptorWithUrl(String url, boolean showLoading, final H5PayCallback callback) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null || !(host.equals("alipay.com") || host.endsWith(".alipay.com"))) {
            return false;
        }
        new Thread() {
            @Override
            public void run() {
                callback.onPayResult(new H5PayResultModel(""));
            }
        }.start();
        return true;
    }
}
