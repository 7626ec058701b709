package com.alletix.icouse;

import com.alletix.icouse.utils.FilePathUtil;

/**
 * The app's shared values: the school server's addresses, ids and state that the screens share.
 * Every server address derives from SERVER, which the system property "icouse.server" sets
 * (runs and tests point it at this machine).
 */
public class IcString {
    /** The school server's origin, with no trailing "/". */
    public static final String SERVER = System.getProperty("icouse.server", "http://localhost:8080");

    /** The H5 site; ends with "/" so that a teacher id and a path can follow it. */
    public static String HOME_PAGE = SERVER + "/h5/";
    public static String DOWNLOAD_BASE_PATH = "api/lesson/download";
    public static String INTERICT_MODE_URL = "api/interact/mode";
    /** Origin of pay orders and gift images; the paths that follow start with "/". */
    public static String LOGSEVER = SERVER;
    public static String GIFT_PATH = "/api/gifts";
    public static String WelcomeBasePath = SERVER + "/api/welcome";
    public static String publicTid = "";
    public static boolean isPublic = false;
    public static boolean isTest = false;

    /** Set from the server's replies. */
    public static String chargeLogUrl;
    public static String LOG_REPORT_PATH;
    public static String downloadUrl;

    public static int themeColor = 0xFFFC5832;
    public static String PACKAGE_NAME;
    public static String userId = "";
    public static String schoolId = "";

    /** Set by Utils.initPayConfig. */
    public static String APP_ID;
    public static boolean canPay;

    public static String talkingDataAppId = "YOUR_TALKINGDATA_APP_ID";
    public static String CHANNEL_ID = "school";

    /** Prefs file and keys of the interactive room's server config. */
    public static String USER_CONFIG = "user_config";
    public static String MS_SERVERIP = "ms_serverIp";
    public static String MS_ACCESSTOKEN = "ms_accessToken";

    /** Where an earlier version kept its videos; purged at start. */
    public static String OLD_VIDEO_PATH = KetangApplication.VIDEO_PATH;

    public static String getImagePath() {
        return FilePathUtil.getFileDir("image").getAbsolutePath();
    }

    /** The same folder as the local playlists, so that their relative segment lines resolve. */
    public static String getVideoPath() {
        return FilePathUtil.getFileDir("video/userId=" + userId).getAbsolutePath();
    }
}
