// Stand-in for the Alipay SDK (not served): the result of an intercepted H5 pay page.
package com.alipay.sdk.util;

public class H5PayResultModel {
    private final String returnUrl;

    public H5PayResultModel(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    /** The page to load after paying; "" when there is none. */
    public String getReturnUrl() {
        return returnUrl;
    }
}
