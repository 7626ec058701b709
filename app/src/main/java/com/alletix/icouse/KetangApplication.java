/*
 * Sets up process-wide state when the app process starts, before any activity runs. onCreate moves
 * the saved theme color, user and school ids and a first-launch flag between the "user"
 * preferences and IcString statics, then initializes push, crash reporting, analytics, image
 * loading, the media player, the download queue and payment. Three requests have callbacks that
 * overwrite IcString fields and preferences whenever they arrive. Last, a background thread turns
 * downloading and paused cache records into stopped ones.
 */
package com.alletix.icouse;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.alletix.db.CacheDbCenter;
import com.alletix.db.DbString;
import com.alletix.download.DownloaderLessonQueue;
import com.alletix.download.KeTangTask;
import com.alletix.download.NetWorkState;
import com.alletix.icouse.utils.Base64;
import com.alletix.icouse.utils.CommonUtil;
import com.alletix.icouse.utils.LogReportUtil;
import com.alletix.icouse.utils.LogUtils;
import com.alletix.icouse.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.crashreport.CrashReport;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class KetangApplication extends Application {

    public static String POLVY_SIGN = "BFRCSwen87W2HPtgkuY+8K4NyaKjxkaOiak9fj72/TvoVG7/yinL84KjZpiER3uQ2efO7x+AoRbEtvr4/GUEegnbWeHFQb+r3xpZ/VAgTVNW7nOtqOMaK9Dcs/JmOZsO/J41c5EK7+zoF+aaoKlhXQ==";
    public static String BASE_FOLDER_PATH = "/Android/data/" + "com.bwxt.needs" + "/Need";
    /**
     * Built once when the class loads by concatenating the external storage root, a File, with
     * BASE_FOLDER_PATH, giving <root>/Android/data/com.bwxt.needs/Need; the fields are not final,
     * so reassigning BASE_FOLDER_PATH later leaves this value unchanged.
     */
    public static String BASE_PATH = Environment.getExternalStorageDirectory()
            + BASE_FOLDER_PATH;

    public static String VIDEO_PATH = BASE_PATH + "/video";
    @Override
    public void onCreate() {
        super.onCreate();
        // Reads the saved color before the network refresh in initThemeColor; the default
        // 0xFFFC5832 is what OxStringtoInt returns for a colorTheme of #FC5832.
        IcString.themeColor = getSharedPreferences("user",MODE_PRIVATE).getInt("themeColor",0xFFFC5832);
        isVersionChanage();
        // jpush
        JPushInterface.init(this);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
            LogReportUtil.getInfo(this);
        initTalkingData();

        // Fills userId and schoolId from preferences, as empty strings when absent;
        // initThemeColor's callback can later replace schoolId.
        initId();
        IcString.PACKAGE_NAME = getResources().getString(R.string.PACKAGE_NAME);
        LogUtils.e("print", "package_name=" + IcString.PACKAGE_NAME);
        // judgeNetState sets the static NET_STATE read on the next line; -1 only shows a toast,
        // and startup continues.
        NetWorkState.judgeNetState(this);
        if (NetWorkState.NET_STATE == -1) {
            Toast.makeText(this, "无网络,请连接网络！", Toast.LENGTH_SHORT).show();
        }
        Fresco.initialize(this);
        initThemeColor();
        //请求上报地址
        getReportUrl();
        // init player
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        DownloaderLessonQueue.init(getApplicationContext());
        //初始化微信支付
        Utils.initPayConfig();
        Utils.regToWX(getApplicationContext());
        LogReportUtil.initLogReportUtil(getApplicationContext());

        // Create global configuration and initialize ImageLoader with this
        // configuration（创建默认的ImageLoader配置参数）
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration
                .createDefault(this);
        ImageLoader.getInstance().init(configuration);

        requestConfig();

        // Runs last and on its own thread, so the database writes do not block onCreate.
        updateDownloadState();
    }

    private void getReportUrl() {
        Utils.getReportUrl(new KeTangTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e("print", "getReportUrl=" + object);
                try {
                    // Concatenating with an empty string turns a null response into the text null,
                    // which fails to parse and ends in the catch.
                    JSONObject root = new JSONObject(object + "");
                    // Each key overwrites its IcString field only when present; a missing key
                    // keeps the earlier value.
                    if (root.has("chargeLogUrl")){
                        IcString.chargeLogUrl = root.getString("chargeLogUrl");
                    }
                    if (root.has("logServer")){
                        IcString.LOG_REPORT_PATH = root.getString("logServer");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {

            }
        });
    }
    private void initTalkingData() {
        TCAgent.LOG_ON = true;
        // 初始化
        TCAgent.init(this, IcString.talkingDataAppId,IcString.CHANNEL_ID);
        // 上报未捕获异常
        TCAgent.setReportUncaughtExceptions(true);
    }

    private void isVersionChanage() {
        // A fresh install has no stored code, so 0 is compared, and any non-zero current code
        // counts as a change.
        int oldVersionCode = getSharedPreferences(
                "user", MODE_PRIVATE).getInt("versionCode",0);
        int currVersionCode = CommonUtil.getVersionCode(this);;
        // 版本号变化时标记为首次启动
        if(currVersionCode != oldVersionCode){
            getSharedPreferences(
                    "user", MODE_PRIVATE).edit().putBoolean("isFirst",true).commit();
        }
    }
    private void initId() {
        SharedPreferences userSp = getSharedPreferences("user", MODE_PRIVATE);
        IcString.userId = userSp.getString("userId","");
        IcString.schoolId = userSp.getString("schoolId","");
    }

    /**
     * 更新 正在下载 和 下载暂停 等状态到 停止
     */
    private void updateDownloadState() {
        new Thread() {
            @Override
            public void run() {
                CacheDbCenter.getInstance(KetangApplication.this).update(DbString.CACHE_DOWNLOADING, DbString.CACHE_STOP);
                CacheDbCenter.getInstance(KetangApplication.this).update(DbString.CACHE_PAUSE, DbString.CACHE_STOP);
            }
        }.start();
    }

    /**
     * 设置主题颜色
     */
    private void initThemeColor() {
        Utils.getNewestVersion(new KeTangTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e("print","主题颜色："+object);
                try {
                    JSONObject root = new JSONObject("" + object);
                    SharedPreferences userSp = getSharedPreferences("user", MODE_PRIVATE);
                    // All edits collect in one editor and are saved together by the single commit
                    // at the end.
                    SharedPreferences.Editor edit = userSp.edit();
                    // An empty colour theme is skipped; downloadUrl and schoolId are still read.
                    if (root.has("colorTheme") && !TextUtils.isEmpty(root.getString("colorTheme"))) {
                        String colorTheme = root.getString("colorTheme");
                        colorTheme = colorTheme.replace("#", "");
                        colorTheme = "ff" + colorTheme;
                        // Worked example: #3A7BD5 loses the # to give 3A7BD5, gains the ff prefix
                        // as ff3A7BD5 and parses to 0xFF3A7BD5, a fully opaque color int.
                        int color =OxStringtoInt(colorTheme);
                        edit.putInt("themeColor", color);
                        IcString.themeColor = color;
                    }
                    if (root.has("downloadUrl")) {
                        String url = root.getString("downloadUrl");
                        IcString.downloadUrl = url;
                    }
                    if (root.has("schoolId")) {
                        // getInt throws JSONException when schoolId is not a number, which jumps
                        // to the catch and skips the commit below.
                        int sid = root.getInt("schoolId");
                        IcString.schoolId = ""+sid;
                        edit.putString("schoolId",IcString.schoolId);

                    }
                    edit.commit();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {

            }
        } ,
                this);
    }
    /**
     * Parses up to eight hex digits, with an optional 0x prefix and any letter case, into a 32-bit
     * int, shifting each digit into place by its distance from the right end. An empty string
     * returns 0.
     */
    public static int OxStringtoInt(String ox) throws Exception {
        String s = ox.toLowerCase();
        int ri = 0;
        if (s.startsWith("0x"))
            s = s.substring(2, s.length());
        int oxlen = s.length();
        if (oxlen > 8)
            throw new Exception("too lang");
        else {
            int i;
            byte left;
            for (i = 0; i < oxlen; ++i) {
                char c = s.charAt(i);
                int h;
                if ('0' <= c && c <= '9')
                    h = c - '0';
                else if ('a' <= c && c <= 'f')
                    h = c - 'a' + 10;
                else if ('A' <= c && c <= 'F')
                    h = c - 'A' + 10;
                else
                    throw new Exception("not a integer ");
                // The shift is four bits for each digit to its right; for fffc5832, i = 0 shifts
                // by 28 and i = 7 by 0.
                left = (byte) ((oxlen - i - 1) * 4);
                // OR is enough because each digit lands in its own empty four-bit slot; a top
                // digit of f sets the sign bit, so opaque colors come out negative.
                ri |= (h << left);
            }
        }
        return ri;
    }

    private void requestConfig() {
        Utils.getInteractiveConfig(new KeTangTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                try {
                    JSONObject jsonObject = new JSONObject(object + "");
                    if (jsonObject.has("data")) {
                        String data = jsonObject.getString("data");
                        // The data field holds Base64 text whose decoded bytes, read in the
                        // platform's default charset, form a second JSON object.
                        String gString = new String(Base64.decode(data));
                        JSONObject root = new JSONObject(gString);
                        // getString throws when either key is missing, so nothing is saved unless
                        // both keys are present.
                        String ms_serverIp = root.getString("ms_serverIp");
                        String ms_accessToken = root.getString("ms_accessToken");

                        SharedPreferences user_configSp = getSharedPreferences(IcString.USER_CONFIG, MODE_PRIVATE);
                        SharedPreferences.Editor edit = user_configSp.edit();
                        edit.putString(IcString.MS_SERVERIP, ms_serverIp);
                        edit.putString(IcString.MS_ACCESSTOKEN, ms_accessToken);
                        edit.commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {

            }
        });

    }

    @Override
    public void onTerminate() {
        super.onTerminate();

    }

}
