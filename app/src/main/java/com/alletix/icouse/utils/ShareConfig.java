/*
 * Holds share keys, app ids and switches as string constants, grouped by target (QZONE, QQFRIEND,
 * WXFRIEND, CIRCLE_FRIEND), with a general app key first.
 */
package com.alletix.icouse.utils;

public class ShareConfig {

    //>>>>>分享需要的appKey
    public static final String APPKEY="YOUR_SHARESDK_APP_KEY";

    public static final String APPID_QZONE = "YOUR_QQ_APP_ID";
    public static final String APPKEY_QZONE="YOUR_QQ_APP_KEY";
    /**
     * Switches are strings such as "true" or "false", not booleans.
     */
    public static final String BYPASSAPPROVAL_QZONE="false";
    public static final String SHAREBYAPPCLIENT_QZONE="true";
    public static final String ENABLE_QZONE="true";

    public static final String APPID_QQFRIEND = "YOUR_QQ_APP_ID";
    public static final String APPKEY_QQFRIEND="YOUR_QQ_APP_KEY";
    public static final String BYPASSAPPROVAL_QQFRIEND="false";
    public static final String ENABLE_QQFRIEND="true";

    public static final String APPSECRET_WXFRIEND="YOUR_WECHAT_APP_SECRET";
    public static final String BYPASSAPPROVAL_WXFRIEND="false";
    public static final String ENABLE_WXFRIEND="true";

    public static final String APPSECRET_CIRCLE_FRIEND="YOUR_WECHAT_APP_SECRET";
    public static final String BYPASSAPPROVAL_CIRCLE_FRIEND="fasle";
    public static final String ENABLE_CIRCLE_FRIEND="true";

}
