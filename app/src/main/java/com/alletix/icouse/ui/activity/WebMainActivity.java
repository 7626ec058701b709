/*
 * Hosts the app's main WebView page and connects it to native features through Jockey events. The
 * page asks for video playback, sharing, lesson downloads, payments, token storage, QR scanning
 * and audio recording, and native code answers with events such as app_token, download_progress,
 * record_success or pay_gift_success. Playback runs in an L3PlayFragment that initView adds hidden
 * into frameLayout; it is later shown, resized and rotated as the page and the orientation sensor
 * require. Login data lives in the "user" SharedPreferences: the get_token and logout handlers
 * write it, and payment, upload and token messages read it back. Work from other threads reaches
 * the page through the main-thread handler as message code 2.
 */
package com.alletix.icouse.ui.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.facebook.common.util.UriUtil;
import com.alletix.db.CacheDbCenter;
import com.alletix.db.DbString;
import com.alletix.download.DownloadService;
import com.alletix.download.DownloaderLessonQueue;
import com.alletix.download.HttpUtils;
import com.alletix.download.KeTangTask;
import com.alletix.download.NetWorkState;
import com.alletix.download.bean.CacheDbBean;
import com.alletix.download.bean.LogoutEvent;
import com.alletix.download.bean.NetStateChanageEvent;
import com.alletix.download.bean.OutAppEvent;
import com.alletix.download.bean.StartQueueEvent;
import com.alletix.download.bean.ToastEvent;
import com.alletix.download.bean.UpdateProgressToH5Event;
import com.alletix.icouse.IcString;
import com.alletix.icouse.R;
import com.alletix.icouse.bean.ChanageDanMuAndGiftEvent;
import com.alletix.icouse.bean.LoadNewUrlEvent;
import com.alletix.icouse.bean.NotifyDownloadActivityEvent;
import com.alletix.icouse.bean.ReflshLocalViewEvent;
import com.alletix.icouse.bean.RemoveViewEvent;
import com.alletix.icouse.bean.UpdatePlayProgressEvent;
import com.alletix.icouse.ui.fragment.L3PlayFragment;
import com.alletix.icouse.ui.interactive.MeetingManager;
import com.alletix.icouse.utils.CommonUtil;
import com.alletix.icouse.utils.FilePathUtil;
import com.alletix.icouse.utils.ImageUtil;
import com.alletix.icouse.utils.LogReportUtil;
import com.alletix.icouse.utils.LogUtils;
import com.alletix.icouse.utils.ShareUtil;
import com.alletix.icouse.utils.Utils;
import com.alletix.icouse.widget.DownloadCompeteItem;
import com.alletix.icouse.widget.DownloadShowItem;
import com.alletix.voiceutil.record.MediaType;
import com.alletix.voiceutil.record.RecordFactory;
import com.alletix.voiceutil.record.RecordManagerI;
import com.alletix.voiceutil.utils.MediaDirectoryUtils;
import com.jockeyjs.Jockey;
import com.jockeyjs.JockeyHandler;
import com.jockeyjs.JockeyImpl;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tendcloud.tenddata.TCAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.widget.MediaController;

public class WebMainActivity extends BaseActivity {

    /**
     * Action that registReceiver listens for on the local broadcast manager. Senders put a "msg"
     * extra, and only the value "payResult" is acted on.
     */
    public static final String BROADCAST_ACTION = "com.web.broadcast";
    /**
     * Handler code that makes pgb visible and sets its progress from msg.arg1; LOADING_HIDE,
     * declared further down as 100, hides it again.
     */
    private static final int LOADING_SHOW = 101;
    /**
     * File URI the camera is told to write to in setImage. onActivityResult returns it when an
     * UPLOAD_CODE result comes back OK but without an intent, which is how a camera capture is
     * told apart from a picked file.
     */
    private Uri cameraImageUri;
    /**
     * Request codes for the file chooser and the QR scanner; onActivityResult tells the two
     * results apart by them.
     */
    private int UPLOAD_CODE = 1;
    private int SCAN_CODE = 2;
    /**
     * Pending upload callbacks from the WebView. valueCallback is the single-Uri form kept by the
     * openFileChooser overloads, pathCallback the array form kept by onShowFileChooser; each is
     * answered once in onActivityResult and then set back to null.
     */
    private ValueCallback<Uri> valueCallback;
    private ValueCallback<Uri[]> pathCallback;
    private boolean isShow;
    private WebBroadcastReceiver receiver;
    private LocalBroadcastManager localBroadcastManager;
    @Bind(R.id.frameLayout)
    public FrameLayout frameLayout;
    @Bind(R.id.loading_iv)
    ImageView loading_iv;
    @Bind(R.id.loading_layout)
    LinearLayout loading_layout;
    @Bind(R.id.pgb)
    ProgressBar pgb;
    @Bind(R.id.root_layout)
    RelativeLayout root_layout;

    /**
     * Page loaded at startup when no usable contentUrl is given. initLoginState replaces it with
     * HOME_PAGE plus publicTid when IcString.isPublic is set, and the offline dialog's refresh
     * button reloads it.
     */
    String router = IcString.HOME_PAGE;
    @Bind(R.id.webView)
    WebView webView;
    /**
     * Last URL that passed shouldOverrideUrlLoading without being taken by the payment
     * interceptor.
     */
    private String lastUrl;
    /**
     * Page title, updated by onReceivedTitle.
     */
    private String webTitle;

    private L3PlayFragment fragment;
    private View.OnLayoutChangeListener changeListener;
    private Jockey jockey;
    /**
     * Path segment of the form "t" plus digits, saved by saveState and read from the "user"
     * preferences; record_cache builds the download base path from it.
     */
    private String tId;
    /**
     * Payload of the most recent order_pay request. It is sent back unchanged as pay_gift_success,
     * either at once for a free gift or after payResultHandle sees a successful gift payment.
     */
    private Map<Object, Object> lastPay;

    /**
     * Whether the last paid order had targetType "gift". payResultHandle uses it to choose between
     * going back in the WebView and reporting the gift as sent.
     */
    private boolean isGift;
    /**
     * priceId of the last gift offered by the player whose price parsed to zero. An order_pay for
     * that priceId with targetType "gift" is answered as successful without contacting the payment
     * server.
     */
    private String freePriceId;
    private boolean hasChanage;
    private Timer timer;

    private File mAudioFile;

    /**
     * Format chosen by getRecordManager on its first call. The manager is cached afterwards, so
     * changing this later has no effect on recording.
     */
    MediaType mediaType = MediaType.MP3;

    private View mBufferingIndicator;
    private MediaController mMediaController;
    /**
     * Id of the recording the page started; the empty string means no recording is active.
     * record_start rejects an id equal to this one, and every cancel or upload result resets it.
     */
    private String webupId = "";

    /**
     * Last of the four snapped sensor angles seen (0, 90, 180 or 270). It starts at -1, so the
     * first reading only records an angle and never triggers a rotation.
     */
    private int curOrientation = -1;
    private long saveTime = 1290000000L;
    /**
     * Media address passed to L3PlayFragment.getInstance when initView creates the player
     * fragment.
     */
    String path = "http://vodlist.example:8086/playUris.m3u8?token=YOUR_TOKEN&vid2=YOUR_VID";

    /**
     * Accessors for webupId, used by the record_start handler, cancelRecord, stopRecord and the
     * two upload notifiers.
     */
    private void setWebRecordId(String id) {
        webupId = id;
    }

    private String getWebRecordId() {
        return webupId;
    }

    private void clearWebRecordId() {
        webupId = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_web_main;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        // Registers the push alias right away; before a login or version check has filled
        // IcString.userId and IcString.schoolId, getAliasOrTags gives an empty alias.
        setAlias();
        EventBus.getDefault().register(this);
        TCAgent.onPageStart(this, "WebMainActivity.java");

        // Optional start URL from the launching intent. loadWebView uses it only when it begins
        // with "http"; otherwise router is loaded.
        String contentUrl = getIntent().getStringExtra("contentUrl");

        if (loading_layout != null) {
            loading_layout.setVisibility(View.GONE);
        }

        // Starts the camera, microphone and storage permission chain; the rest of the chain
        // continues in onRequestPermissionsResult.
        openRequestPerssion();

        if (pgb != null) {
            pgb.setVisibility(View.GONE);
        }

        // The fragment is added but hidden, and its frame is set GONE below; startPlay shows both
        // when the page asks for playback.
        fragment = L3PlayFragment.getInstance(path);
        getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, fragment).hide(fragment).commit();

        // Called when the player's own controls switch size. Shrinking clears the fullscreen flag
        // and locks portrait; enlarging sets fullscreen and lets the sensor choose between the two
        // landscape sides. Returning true reports the change as handled.
        fragment.setOnScreenStateChanaged(new L3PlayFragment.IOnScreenStateChanagedListener() {
            @Override
            public boolean onScreenStateChanaged(boolean toSmall) {
                if (toSmall) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
                return true;
            }
        });
        frameLayout.setVisibility(View.GONE);

        // Listens for in-process payment result broadcasts; onDestroy unregisters the same
        // receiver.
        registReceiver();

        loadWebView(contentUrl);

        // Must follow the fragment creation above, since it registers the fragment's message
        // listener and the download progress listener that feed the page.
        initEvents();

        // Screen on and off broadcasts are only printed by mScreenReceiver; this registration is
        // undone in onDestroy.
        IntentFilter mScreenOnFilter = new IntentFilter();
        mScreenOnFilter.addAction(Intent.ACTION_SCREEN_ON);
        mScreenOnFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenReceiver, mScreenOnFilter);

        // Snaps raw sensor angles to the four sides with a window of about ten degrees and ignores
        // the rest. Example: readings 5 then 85 give curOrientation 0 and then target 90, which
        // calls ProcessOrientationChanged(false) to go landscape; a reading of 45 returns early
        // and leaves curOrientation unchanged. Moving to or from 180 only updates curOrientation
        // and never rotates.
        mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
                    return;  //手机平放时，检测不到有效的角度
                //可以根据不同角度检测处理，这里只检测四个角度的改变
                int targetOrientation = 0;
                if (orientation > 350 || orientation < 10) {    //0度
                    orientation = 0;
                    targetOrientation = 0;
                } else if (orientation > 80 && orientation < 100) {  //90度
                    orientation = 90;
                    targetOrientation = 90;
                } else if (orientation > 170 && orientation < 190) {  //180度
                    orientation = 180;
                    targetOrientation = 180;
                } else if (orientation > 260 && orientation < 280) { //270度
                    orientation = 270;
                    targetOrientation = 270;
                } else
                    return;
                if (curOrientation == 0 && (targetOrientation == 90 || targetOrientation == 270)) {
                    Log.e("orientation", "现在变成了横屏");
                    ProcessOrientationChanged(false);
                }
                if ((curOrientation == 90 || curOrientation == 270) && targetOrientation == 0) {
                    Log.e("orientation", "现在变成了竖屏");
                    ProcessOrientationChanged(true);
                }
                curOrientation = targetOrientation;
                Log.d("Orientation", "Orientation changed to " + orientation);
            }

        };

        // Clears previous recordings in the background, then makes sure the record cache directory
        // exists again.
        deleteOldAudioFile();
        MediaDirectoryUtils.getCachePath().mkdirs();
        MediaDirectoryUtils.setMediaManagerProvider(new MediaDirectoryUtils.MediaManagerProvider() {
            @Override
            public File getTempCacheWavFileName() {
                return null;
            }

            @Override
            public File getTempAmrFileName() {
                return null;
            }

            @Override
            public File getTempMp3FileName() {
                return null;
            }

            @Override
            public File getTempAACFileName() {
                return null;
            }

            @Override
            public File getTempCachePcmFileName() {
                return null;
            }

            @Override
            public File getCachePath() {
                return null;
            }

            @Override
            public String productFileName(String postfix) {
                return null;
            }
        });

        // Removes the old video directory tree in the background.
        deleteAllOldVideo();

    }

    /**
     * Runs on a plain thread so the file walk stays off the main thread; nothing waits for it to
     * finish.
     */
    private void deleteOldAudioFile() {
        new Thread() {
            @Override
            public void run() {
                File recordPath = MediaDirectoryUtils.getCachePath();
                deleteDirFile(recordPath);
            }
        }.start();
    }

    /**
     * Deletes only the direct entries of a directory. File.delete returns false for a non-empty
     * directory, so nested folders that still hold files remain; a path that is not a directory is
     * left alone.
     */
    private void deleteDirFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
        }
    }


    @Override
    public void chanageBar() {

    }


    /**
     * Acts only while the player fragment is visible, no meeting has been joined and the fragment
     * is not in its hands-up state; otherwise sensor turns are ignored. toSmall true means
     * portrait with fullscreen cleared, false means fullscreen sensor landscape, the same as the
     * fragment's own size listener.
     */
    private void ProcessOrientationChanged(Boolean toSmall) {
        if (fragment != null && fragment.isVisible() && !MeetingManager.getInstance().hasJoin && !fragment.bInHandsUpState()) {
            if (toSmall) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
    }

    /**
     * Prepares what the page relies on before the first load: payment configuration, WeChat
     * registration, a silent version check, restarting the download queue and choosing router in
     * initLoginState. It then configures the WebView, attaches the jockey client and handlers, and
     * finally loads contentUrl or router, or shows the offline dialog.
     */
    private void loadWebView(String contentUrl) {

        if (IcString.APP_ID == null) {
            Utils.initPayConfig();
        }
        Utils.regToWX(this);

        // true marks this as the startup check, so an up-to-date app shows no toast; the
        // check_update handler passes false instead.
        versionTest(true);
        // Resumes queued lesson downloads when the saved pause flag and the current network allow
        // it.
        startDownloadQueue();


        //从h5页面返回的本地登陆状态
        initLoginState();

        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        // Read before the suffix is added, so userAgent keeps the WebView's plain string;
        // order_pay appends the same suffix when it builds the payment request's user agent.
        userAgent = webView.getSettings().getUserAgentString();

        LogUtils.e("print", "ua=" + userAgent);

        // Appends "5iApp/" and the version name with no separating space, so pages can tell they
        // run inside the app.
        webView.getSettings().setUserAgentString(userAgent + "5iApp/" + CommonUtil.getVersionName(this));

        // Handles downloads started by the page. A data URI is taken as base64 image data: the
        // text between the first and second comma is decoded, written under
        // IcString.getImagePath() with a millisecond timestamp in its name, and registered with
        // MediaStore so it appears in the gallery. Any other URL is handed to the stock browser
        // activity by explicit class name.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {

                try {
                    Uri uri = Uri.parse(url);
                    if (UriUtil.isDataUri(uri)) {
                        String filePath = IcString.getImagePath() + "/image" + System.currentTimeMillis() + ".png";
                        // For "data:image/png;base64,AAAA" this takes "AAAA".
                        String base64Img = url.split(",")[1];
                        Bitmap bitmap = ImageUtil.base64ToPicture(base64Img);
                        FileOutputStream fos = null;
                        boolean saved = false;
                        // saved stays false when decoding yields no bitmap or compress fails,
                        // which leads to the failure toast.
                        if (bitmap != null) {
                            fos = new FileOutputStream(filePath);
                            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        }
                        if (saved) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            // Inserting the file path into the external images table is what makes
                            // the saved image show in the gallery.
                            getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                            Toast.makeText(getApplicationContext(), "保存成功,请在图库中查看！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                        }


                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addCategory(Intent.CATEGORY_APP_BROWSER);
                        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                        startActivity(intent);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        //调试版允许调试web
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content is switched on only when the app is built
            // debuggable; the call needs KitKat or later.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        // The default Jockey instance is bound to this WebView. Every jockey.on handler and
        // jockey.send in this class goes through it, and onDestroy sets it to null, which is why
        // most senders check it first.
        jockey = JockeyImpl.getDefault();
        jockey.configure(webView);

        jockey.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.startsWith("jockey://event") && !isShow) {

                    ObjectAnimator animator = ObjectAnimator.ofFloat(frameLayout, "translationY", -900, 0f);
                    animator.setDuration(300);
                    animator.start();
                    isShow = true;
                }

                if (!url.startsWith("jockey://")) {
                    sendToken();
                    LogUtils.e("print", "playIsShow=" + playIsShow);
                    if (playIsShow && !pausePlay) {
                        LogUtils.e("print", "pausePlay1=" + pausePlay);
                        hideIjkVideoView();
                        playIsShow = false;
                    }
                }
                Log.e("print", "shouldOverrideUrlLoading..." + url);

                // Lets the Alipay SDK take over the URL as an H5 payment. When it does, the
                // callback may later load the returned URL, URL-decoded, on the UI thread, and
                // true is returned so the WebView does not load the original URL.
                PayTask task = new PayTask(WebMainActivity.this);
                boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                    @Override
                    public void onPayResult(final H5PayResultModel result) {
                        final String url = result.getReturnUrl();
                        if (!TextUtils.isEmpty(url)) {
                            WebMainActivity.this.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    WebMainActivity.this.webView.loadUrl(URLDecoder.decode(url));
                                    Log.e("alipay", "支付宝支付 =========" + url);
                                }
                            });
                        }
                    }
                });


                // Only URLs the payment interceptor left alone are checked for a login segment and
                // remembered as lastUrl before the default handling.
                if (!isIntercepted) {
                    saveState(url);
                    lastUrl = url;
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    return true;
                }

            }

            // Only logs each request URL and keeps the default loading.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                LogUtils.e("print", "shouldInterceptRequest...url=" + request.getUrl().toString());
                return super.shouldInterceptRequest(view, request);
            }

            // Downloads url into FilePathUtil.Web_CAche under a name made of the URL's hashCode
            // and style, and wraps the file as a UTF-8 response of the given mime type. It returns
            // null when the download gives no file or the file cannot be opened.
            private WebResourceResponse getWebResourceResponse(String url, String mime, String style) {
                WebResourceResponse response = null;
                try {
                    File file = HttpUtils.downLoad(url, FilePathUtil.Web_CAche.getAbsolutePath(), url.hashCode() + style);
                    if (file != null) {
                        response = new WebResourceResponse(mime, "UTF-8", new FileInputStream(file));
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("print", "onPageFinished...");
                sendToken();
                super.onPageFinished(view, url);
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e("print", "onPageStarted...");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onLoadResource(WebView view, String url) {

                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {


                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书校验失败时取消加载
                handler.cancel();
            }
        });

        // Both sets of handlers are installed here, before the loadUrl calls at the end of this
        // method, so they are in place when the first page loads.
        setWebViewEvents();

        setJockeyEvents();


        webView.getSettings().setDomStorageEnabled(true);
        // 1024 * 1024 * 4 bytes, a 4 MB application cache kept in the app's cache directory.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 4);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);

        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);


        Log.e("print", "登陆Url=" + router);

        // Without a network nothing is loaded; the dialog from showNetPopup loads router once the
        // user reconnects and taps refresh.
        boolean networkConnected = NetWorkState.isNetworkConnected(this);
        if (networkConnected) {
            if (!TextUtils.isEmpty(contentUrl) && contentUrl.startsWith("http")) {
                webView.loadUrl(contentUrl);
            } else {
                webView.loadUrl(router);
            }
        } else {
            showNetPopup();
        }
    }

    /**
     * Alternative settings profile: blocks network images, enables DOM storage and the database,
     * points database and app cache at FilePathUtil.Web_CAche, keeps the default cache mode and
     * uses a hardware layer above Honeycomb.
     */
    private void webViewOptimize() {

        WebSettings webSettings = webView.getSettings();
        webSettings.setBlockNetworkImage(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        String cacheDirPath = FilePathUtil.Web_CAche.getAbsolutePath();
        Log.e("print", "cacheDirPath" + cacheDirPath);
        webView.getSettings().setDatabasePath(cacheDirPath);
        webView.getSettings().setAppCachePath(cacheDirPath);
        webView.getSettings().setAppCacheEnabled(true);


        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

    }

    /**
     * Installs the chrome client that stores the page title, logs script alerts, routes file
     * upload requests to setImage or a content picker, and turns on crash-report script monitoring
     * while pages load.
     */
    private void setWebViewEvents() {
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                webTitle = title;
                Log.e(TAG, "TITLE=" + title);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.e("print", "onJsAlert...url=" + url + "  message=" + message + "  JsResult=" + result.toString());
                return super.onJsAlert(view, url, message, result);
            }


            // These openFileChooser overloads are not part of the public WebChromeClient API, so
            // none carries @Override. The three-argument form opens a plain image content picker;
            // the two shorter forms use the combined chooser in setImage.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                LogUtils.e("print", "openFileChooser...");
                valueCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(i, UPLOAD_CODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                LogUtils.e("print", "openFileChooser...");
                valueCallback = uploadMsg;
                setImage("headImage.png");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                LogUtils.e("print", "openFileChooser...");
                valueCallback = uploadMsg;
                setImage("headImage.png");
            }

            // A legacy callback still waiting is answered with null first, then the array callback
            // is kept for onActivityResult. Returning true tells the WebView that the app will
            // answer filePathCallback itself.
            @SuppressLint("NewApi")
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                LogUtils.e("print", "onShowFileChooser...");
                if (valueCallback !=null)
                valueCallback.onReceiveValue(null);
                pathCallback = filePathCallback;
                setImage("headImage.png");
                return true;
            }

            // Builds one chooser over three sources: the image picker, the camera writing to
            // IcString.getImagePath() plus filename, and a content request for any type. Every
            // caller passes "headImage.png", so each camera capture is written to the same file.
            // The result comes back under UPLOAD_CODE.
            public void setImage(String filename) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("*/*");
                Intent cameraIntent = new Intent();
                cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                String path = IcString.getImagePath();
                File file = new File(path, filename);
                cameraImageUri = Uri.fromFile(file);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

                Intent chooser = Intent.createChooser(intent, "请选择...");
                Intent[] intentArray = {cameraIntent, i};

                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                // The prepared chooser is itself wrapped in a second chooser titled "File Chooser"
                // before being started.
                startActivityForResult(Intent.createChooser(chooser, "File Chooser"), UPLOAD_CODE);
            }


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Re-enables the crash reporter's JavaScript monitor for this WebView on every
                // progress update, not only once.
                CrashReport.setJavascriptMonitor(webView, true);
                super.onProgressChanged(view, newProgress);
            }
        });
    }


    /**
     * Non-cancelable offline dialog. Refresh reloads router, not contentUrl, once the network is
     * back; if it is still down, it toasts and opens a fresh copy of the dialog, so the user keeps
     * getting one until they reconnect or press exit, which finishes the activity.
     */
    private void showNetPopup() {
        new AlertDialog.Builder(this).setTitle("断网提示！").setMessage("当前网络中断，请检查网络连接后点击刷新重新加载!").setPositiveButton("刷新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (NetWorkState.isNetworkConnected(WebMainActivity.this)) {
                    webView.loadUrl(router);
                    dialog.dismiss();
                } else {
                    Toast.makeText(WebMainActivity.this, "网络未连接,请先连接网络！", Toast.LENGTH_SHORT).show();
                    showNetPopup();
                }
            }
        }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).setCancelable(false).show();
    }

    /**
     * Created in initView. onResume and startPlay enable it, while onStop, onDestroy and
     * hideIjkVideoView disable it; because onResume enables it whenever the fragment exists,
     * ProcessOrientationChanged still checks that the fragment is visible.
     */
    private OrientationEventListener mOrientationListener; //屏幕方向改变监听器


    /**
     * 接收本地广播
     */
    public class WebBroadcastReceiver extends BroadcastReceiver {

        /**
         * Only msg "payResult" is handled. A missing payResult extra defaults to -1, which
         * payResultHandle treats as an order error.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            String msg = intent.getStringExtra("msg");
            if (msg == null) return;
            switch (msg) {
                case "payResult":
                    int payResult = intent.getIntExtra("payResult", -1);
                    payResultHandle(payResult);
                    break;
            }
        }
    }

    /**
     * LocalBroadcastManager only delivers broadcasts sent inside this process; onDestroy
     * unregisters the same receiver.
     */
    private void registReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new WebBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION);
        localBroadcastManager.registerReceiver(receiver, filter);
    }

    /**
     * Connects two sources of native events to the page: messages from the player fragment and
     * download progress from DownloadService.
     */
    private void initEvents() {
        if (fragment != null) {
            fragment.setOnSendMsgH5(new L3PlayFragment.IOnSendMsgToH5Listener() {
                @Override
                public void onSendMsgToH5(Map<Object, Object> msg, boolean isGift) {
                    LogUtils.e("print", "发送给h5的消息" + msg);
                    if (isGift) {
                        String price = msg.get("price") + "";
                        if (Double.parseDouble(price) == 0) {
                            freePriceId = msg.get("priceId") + "";
                        }
                        jockey.send("native_gift_data", webView, msg);
                    } else {
                        jockey.send("native_play_send", webView, msg);
                        LogUtils.e("print", "native_play_send=" + msg);
                    }
                }

                @Override
                public void onSendPlayMsgToH5(Map<Object, Object> msg) {
                    jockey.send("online_record_notify", webView, msg);
                    LogUtils.e("print", "online_record_notify=" + msg);
                }
            });
        }

        // 监听下载进度
        DownloadService.setOnDownloadProgressUpdateListener(new DownloadService.IOnDownloadProgressUpdate() {
            // Progress may be reported off the main thread, so the payload is handed to handler as
            // message 2 instead of calling jockey directly; handleMessage then sends it as
            // download_progress.
            @Override
            public void onDownloadProgressUpdate(String courseId, String lessonId, float progress) {
                LogUtils.e("print", "发送给h5下载进度信息1：courseId=" + courseId + "   lessonId=" + lessonId + "  progress=" + progress);
                if (handler != null) {
                    Map<Object, Object> payload = new HashMap<>();
                    payload.put("courseId", courseId);
                    payload.put("lessonId", lessonId);
                    payload.put("progress", progress);

                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = payload;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Handler code that hides pgb; the pair with LOADING_SHOW lets any thread drive the progress
     * bar through handler.
     */
    private static final int LOADING_HIDE = 100;

    /**
     * Created along with the activity on the main thread, so handleMessage runs there. Code 1
     * toasts msg.obj, LOADING_HIDE and LOADING_SHOW hide or show pgb, and 2 sends msg.obj to the
     * page as download_progress once jockey and webView exist.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(WebMainActivity.this, "" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case LOADING_HIDE:
                    if (pgb != null) {
                        pgb.setVisibility(View.GONE);
                    }
                    break;
                case LOADING_SHOW:
                    if (pgb != null) {
                        pgb.setVisibility(View.VISIBLE);
                        pgb.setProgress(msg.arg1);
                    }
                    break;

                case 2:
                    if (jockey != null && webView != null) {
                        jockey.send("download_progress", webView, msg.obj);
                    }
                    break;
            }
        }
    };

    /**
     * 保存用户登陆状态
     *
     * @param url
     */
    private void saveState(String url) {
        if (url.endsWith("/")) {
            url = url.substring(0, url.lastIndexOf("/"));
        }
        String tId = url.substring(url.lastIndexOf("/") + 1, url.length());
        // Only a segment made of "t" and digits is stored, so "t123" is saved while ".../course/5"
        // gives "5" and is ignored. commit writes synchronously before the URL loads.
        if (tId.matches("[t][0-9]+")) {
            SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);
            SharedPreferences.Editor edit = user.edit();
            edit.putString("tId", tId);
            edit.commit();
            Log.e("print", "登陆状态已经保存" + " tid=" + tId);
        }

    }

    /**
     * 初始化用户登陆状态
     */
    private void initLoginState() {
        // isLogin and lastTime are only read for logging; tId is kept in the field, and the router
        // choice depends on IcString.isPublic alone.
        SharedPreferences userSP = getSharedPreferences("user", MODE_PRIVATE);
        boolean isLogin = userSP.getBoolean("isLogin", false);
        tId = userSP.getString("tId", null);

        long lastTime = userSP.getLong("lastTime", 0);

        LogUtils.e("print", "lastTime=" + lastTime);

        long currTime = System.currentTimeMillis();

        if (IcString.isPublic) {
            router = IcString.HOME_PAGE + IcString.publicTid;
        } else {
            router = IcString.HOME_PAGE;
        }

        Log.e("print", "isLogin=" + isLogin + "  tId" + tId);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Timestamps for the two-press exit in onKeyUp; lastMS holds the press that started the
     * window.
     */
    private long lastMS;
    private long currMS;
    /**
     * True while the player is in its small portrait layout. LandPlay sets it to false and the
     * back key sets it back to true, which decides what back does.
     */
    private boolean isSmall = true;
    /**
     * True when the next back press with no WebView history only shows the "press again" toast.
     */
    private boolean isFirstBack = true;

    /**
     * Set by startPlay and cleared when a page navigation hides the player.
     */
    private boolean playIsShow = false;

    /**
     * 拦截返回键
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only BACK is handled here; other keys go to the superclass. In small mode, back cancels
        // any recording, hides the player and walks WebView history; with no history, two presses
        // within 2000 ms open a confirm dialog. Example: presses at 0 and 1500 ms show the dialog;
        // presses at 0 and 2500 ms do nothing, reset the state, and the next press shows the toast
        // again.
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            LogUtils.e("print", "fanhui");
            if (isSmall) {
                cancelRecord();
                LogUtils.e("print", "隐藏");
                hideIjkVideoView();
                if (webView.canGoBack()) {
                    hideIjkVideoView();
                    webView.goBack();
                } else {
                    if (isFirstBack) {
                        Toast.makeText(this, "再次点击退出！", Toast.LENGTH_SHORT).show();
                        lastMS = System.currentTimeMillis();
                        isFirstBack = false;
                    } else {
                        currMS = System.currentTimeMillis();
                        if (currMS - lastMS <= 2000) {
                            new AlertDialog.Builder(this).setTitle("提示：").setMessage("确定退出吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }).show();
                        }
                        isFirstBack = true;
                        lastMS = currMS;
                    }
                    isSmall = true;
                }
            } else {
                // In full-screen mode: inside a joined meeting the fragment handles back itself,
                // through onBackBtnClick when it is in pure interaction mode; otherwise the window
                // returns to portrait and the fragment to its portrait layout.
                if (MeetingManager.getInstance().hasJoin && fragment != null) {
                    if (fragment.ispPureInteraction) {
                        fragment.onBackBtnClick();
                    } else {
                        fragment.back();
                    }
                } else {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    fragment.portraitPlay();
                    isSmall = true;
                }
            }

        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    /**
     * Set by course_play and consumed by the first message_disconnect, so at most one disconnect
     * dialog appears per course entry.
     */
    private boolean showPopup = false;
    private String userAgent;
    /**
     * Set through sendOrder2H5. While true, the next play request only clears it, and page
     * navigations leave the player showing.
     */
    private boolean pausePlay = false;

    /**
     * True between onStop and the next onRestart or onResume; toasts from ToastEvent and player
     * hiding on LoadNewUrlEvent are skipped while it is set.
     */
    private boolean isStop;

    @Override
    protected void onRestart() {
        super.onRestart();
        isStop = false;
        Log.e("print1", "onRestart...");
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
        TCAgent.onPageEnd(this, "WebMainActivity.java");
        Log.e("print1", "onStop...");
        // Sensor rotation stops while the activity is not visible; onResume enables it again.
        mOrientationListener.disable();
    }

    @Override
    protected void onResume() {
        // Tells the page the app is active again and resumes the player; the orientation listener
        // comes back here because onStop disabled it.
        Log.e("print1", "onResume...");
        super.onResume();
        isStop = false;
        checkSocketConnect();
        if (fragment != null) {
            fragment.recoverPlay();
            mOrientationListener.enable();
        }
    }



    /**
     * Only sends app_active, without a payload, to the page.
     */
    private void checkSocketConnect() {
        if (jockey != null && webView != null) {
            jockey.send("app_active", webView);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("print1", "onPause...");
        // Playback is paused while the activity is covered; onResume calls recoverPlay.
        if (fragment != null) {
            fragment.pausePlay();
        }
    }

    @Override
    protected void onDestroy() {
        // Both receivers and EventBus are released before super.onDestroy. jockey is set to null
        // so late callbacks, such as upload results, skip their sends, and OutAppEvent is posted
        // while this activity is still registered.
        localBroadcastManager.unregisterReceiver(receiver);
        unregisterReceiver(mScreenReceiver);

        mOrientationListener.disable();
        jockey = null;
        EventBus.getDefault().post(new OutAppEvent());
        EventBus.getDefault().unregister(this);
        Log.e("print1", "onDestroy...");
        super.onDestroy();

    }

    /**
     * Static, so the play throttle is shared by every instance of this activity.
     */
    private static long lastClickTime;

    /**
     * Returns true when less than MIN_DELAY_TIME has passed since the previous call, and records
     * every call. Example: calls at 0, 1500 and 3000 ms give false (the first call compares with
     * 0), true, true, since each call is compared with the one just before it.
     */
    public static boolean isFastClick() {
        boolean flag = true;
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) >= MIN_DELAY_TIME) {
            flag = false;
        }
        lastClickTime = currentClickTime;
        return flag;
    }

    private static final int MIN_DELAY_TIME = 2000;

    /**
     * 设置接口
     */
    private void setJockeyEvents() {
        //开始播放
        jockey.on("play", new JockeyHandler() {
            // play: the payload holds a lesson map, liveType, coursestate and an optional
            // lessonlearnposition. Calls within 2000 ms of the previous one are dropped by
            // isFastClick. If pausePlay is set, the request only clears the flag and starts
            // nothing.
            @Override
            protected void doPerform(Map<Object, Object> payload) {

                //播放接口防抖处理
                if (isFastClick()) {
                    LogUtils.e("throttle", "fastclick  throttle  in 2 s");
                    return;
                }

                if (pausePlay) {
                    LogUtils.e("print", "play...pausePlay=" + pausePlay);
                    pausePlay = false;
                } else {
                    LogUtils.e("print", "play_contents=" + payload);
                    Map<Object, Object> lesson = (Map) payload.get("lesson");
                    String liveType = payload.get("liveType") + "";
                    Object lessonlearnposition = payload.get("lessonlearnposition");
                    // lessonlearnposition may arrive as a number or as text; parsing through
                    // Double turns "125.0" into 125.
                    long position = 0;
                    if(lessonlearnposition!=null){
                        position =(long)Double.parseDouble(lessonlearnposition + "");
                    }
                    String type = (String) lesson.get("type");
                    String courseId = lesson.get("courseId") + "";
                    String lessonId = lesson.get("id") + "";
                    String lessonTitle = lesson.get("title") + "";
                    String roomId = lesson.get("roomId") + "";
                    LogUtils.e("print4", "type=" + type + "lesson=" + lesson.toString());
                    List<String> twoM3U8Urls = new ArrayList<>();
                    String coursestate = (String) payload.get("coursestate");
                    // Recorded lessons and courses in playback state use HLS links: df1, df2 and
                    // df3 are collected in that order, skipping empty ones, and the first one left
                    // plays. Example: df1 empty, df2 "a.m3u8" and df3 "b.m3u8" give [a.m3u8,
                    // b.m3u8] and start a.m3u8.
                    if ("video".equals(type) || "playback".equals(coursestate)) {

                        // A missing hlsUrls map ends the request with a toast before the map is
                        // read.
                        String hlsStr = lesson.get("hlsUrls") == null ? "" : lesson.get("hlsUrls") + "";
                        if (TextUtils.isEmpty(hlsStr)) {
                            Toast.makeText(WebMainActivity.this, "没有视频", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Map<Object, Object> hlsUrls = (Map) lesson.get("hlsUrls");
                        LogUtils.e("print", "hlsUrls=" + hlsUrls);
                        String path1 = (String) hlsUrls.get("df1");
                        String path2 = (String) hlsUrls.get("df2");
                        String path3 = (String) hlsUrls.get("df3");

                        if (!TextUtils.isEmpty(path1))
                            twoM3U8Urls.add(path1);
                        if (!TextUtils.isEmpty(path2))
                            twoM3U8Urls.add(path2);
                        if (!TextUtils.isEmpty(path3))
                            twoM3U8Urls.add(path3);

                        // With all three links empty the failure is reported to the log server as
                        // PlayFail-5, and the list stays empty so nothing plays.
                        if (TextUtils.isEmpty(path1) && TextUtils.isEmpty(path2) && TextUtils.isEmpty(path3)) {
                            LogReportUtil.getInstance().sendLogToServer("vod-online-play", "H5通过“play”接口传送过来的三个清晰度的播放链接全为空",
                                    courseId, lessonId, "H5传递过来的数据为：payload=" + payload, "PlayFail-5", null, LogReportUtil.ERROR, null, null, null, null, null);
                        }

                        if (twoM3U8Urls != null && twoM3U8Urls.size() > 0) {
                            // isFirst true, so startPlay shows the fragment again and sizes its
                            // frame.
                            startPlay(twoM3U8Urls, twoM3U8Urls.get(0), false, courseId, lessonId, true, position, lessonTitle, liveType, roomId);
                        }
                    } else if ("live".equals(type)) {
                        // liveType "4" starts playback with an empty path and skips the link
                        // checks below.
                        if ("4".equals(liveType)) {
                            startPlay(twoM3U8Urls, "", true, courseId, lessonId, true, position, lessonTitle, liveType, roomId);
                            return;
                        }
                        // lesson.get(...) + "" turns a missing key into the text "null", which
                        // fails the prefix test. So rtmpUri is used only when it starts with
                        // "rtmp"; otherwise mediaUri must start with "http", or a toast ends the
                        // request.
                        String mediaUri = lesson.get("rtmpUri") + "";
                        if (TextUtils.isEmpty(mediaUri) || !mediaUri.startsWith("rtmp")) {
                            mediaUri = lesson.get("mediaUri") + "";
                            if (TextUtils.isEmpty(mediaUri) || !mediaUri.startsWith("http")) {
                                Toast.makeText(WebMainActivity.this, "没有直播", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        if (!TextUtils.isEmpty(mediaUri)) {
                            LogUtils.e("print4", "mediaUri=" + mediaUri);
                            startPlay(twoM3U8Urls, mediaUri, true, courseId, lessonId, true, position, lessonTitle, liveType, roomId);
                        } else {
                            LogReportUtil.getInstance().sendLogToServer("vod-online-play", "H5通过“play”接口传送过来的直播视频的播放链接为空",
                                    courseId, lessonId, "H5传递过来的数据为：payload=" + payload, "PlayFail-5", null, LogReportUtil.ERROR, null, null, null, null, null);
                        }
                    }
                    LogUtils.e("print", " type=" + type);
                }
            }
        });

        // 分享
        jockey.on("app_share", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                Log.e("print", "share...");

                // A missing image key becomes the text "null" here, so the key check further down
                // decides whether sharing happens.
                String path = payload.get("path") + "";
                String imageUrl = payload.get("image") + "";
                if (!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")) {
                    imageUrl = "http://" + imageUrl;
                }
                String title = payload.get("title") == null ? "" : payload.get("title") + "";
                String introduce = payload.get("introduce") == null ? "" : payload.get("introduce") + "";
                LogUtils.e("print", "path=" + path + "  imageUrl=" + imageUrl + "  title=" + title + "  introduce=" + introduce);

                if (TextUtils.isEmpty(title)) {
                    title = "分享";
                }

                if (TextUtils.isEmpty(introduce)) {
                    introduce = "";
                }

                // Sharing needs both path and image in the payload; otherwise a warning coded 6001
                // goes to the log server and the user sees an error toast.
                if (payload.get("path") != null && payload.get("image") != null) {
                    ShareUtil.showShare(WebMainActivity.this, path, title, imageUrl, introduce);
                } else {
                    LogReportUtil.getInstance().sendLogToServer("share", "分享时h5传递过来的分享数据不正确", null, null, "path=" + path + " imageUrl=" + imageUrl + " title=" + title + " introduce=" + introduce,
                            "6001", "path、imageUrl、title、introduce每个值都不能为空如果有一个是空的话分享失败", LogReportUtil.WARNING, null, null, null, null, null);
                    Toast.makeText(WebMainActivity.this, "分享信息错误！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //跳转至我的缓存
        jockey.on("my_cache", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {

                LogUtils.e("print", "ma_cache=" + payload);

                // The user id is re-read from preferences so DownloadActivity gets the one stored
                // by the latest get_token or logout.
                IcString.userId = getSharedPreferences("user", MODE_PRIVATE).getString("userId", "");

                LogUtils.e("print", "userid12=");

                Intent intent = new Intent(WebMainActivity.this, DownloadActivity.class);
                intent.putExtra("userId", IcString.userId);
                startActivity(intent);
            }
        });

        //缓存视频
        jockey.on("record_cache", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                // record_cache: queues a lesson download. courseId and lessonId are required
                // (report 6009), hlsUrls must be present (report 6010), and an empty title gets a
                // default; the live branch only validates and logs.
                LogUtils.e("print", "缓存数据：" + payload.toString());

                Map<Object, Object> data = (Map<Object, Object>) payload.get("data");

                String type = (String) data.get("type");
                String coursestate = (String) payload.get("coursestate");
                LogUtils.e("print4", "type=" + type + "lesson=" + data.toString());

                SharedPreferences userSP = getSharedPreferences("user", MODE_PRIVATE);
                // tId is re-read because navigation may have saved a new one since initLoginState.
                tId = userSP.getString("tId", null);

                if ("video".equals(type) || "playback".equals(coursestate)) {
                    String hlsStr = data.get("hlsUrls") == null ? "" : data.get("hlsUrls").toString();
                    String courseId = (String) data.get("courseId");
                    String lessonId = (String) data.get("id");
                    String title = (String) data.get("title");
                    String vid = (String) data.get("vid");

                    if (courseId == null || lessonId == null) {
                        Toast.makeText(WebMainActivity.this, "数据源错误！", Toast.LENGTH_SHORT).show();
                        LogReportUtil.getInstance().sendLogToServer("vod-download",
                                "点击缓存后h5发送过来的courseId或者lessonId为空 没法下载", courseId, lessonId,
                                "点击缓存按钮后h5发送过来的消息：" + payload, "6009", "根据h5发送过来的消息确定是哪个位置的错误", LogReportUtil.ERROR, null, null, null, null, null);
                        return;
                    }

                    if (TextUtils.isEmpty(hlsStr)) {
                        LogReportUtil.getInstance().sendLogToServer("vod-download", "点击缓存后h5发送过来的课程信息没有下载链接,没法下载",
                                courseId, lessonId, "点击缓存按钮后h5发送过来的消息：" + payload,
                                "6010", "根据h5发送过来的消息确定是哪个位置的错误", LogReportUtil.ERROR, null, null, null, null, null);
                        Toast.makeText(WebMainActivity.this, "没有可下载视频", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (TextUtils.isEmpty(title)) {
                        title = "学习课时";
                    }

                    // With tId "t12" the base path is HOME_PAGE + "t12/" + DOWNLOAD_BASE_PATH;
                    // without a saved tId the segment is left out.
                    if (tId == null) {
                        addLessonToQueue(title, courseId, lessonId, IcString.HOME_PAGE + IcString.DOWNLOAD_BASE_PATH, vid);
                    } else {
                        addLessonToQueue(title, courseId, lessonId, IcString.HOME_PAGE + tId + "/" + IcString.DOWNLOAD_BASE_PATH, vid);
                    }
                } else if ("live".equals(type)) {
                    String mediaStr = data.get("mediaUri").toString();
                    if (TextUtils.isEmpty(mediaStr)) {
                        Toast.makeText(WebMainActivity.this, "没有直播视频", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String mediaUri = (String) data.get("mediaUri");
                    if (!TextUtils.isEmpty(mediaUri)) {
                        LogUtils.e("print4", "mediaUri=" + mediaUri);
                    }
                }
                LogUtils.e("print", " type=" + type);
            }
        });

        /**
         * 调用支付接口
         */
        jockey.on("order_pay", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {

                // Kept so pay_gift_success can send the original request back to the page.
                lastPay = payload;

                //将Object类型的map转换为String类型的Map
                Map<String, String> payMap = new HashMap<>();
                // Every key and value is turned into text, so 12.0 becomes "12.0" and null becomes
                // "null".
                Set<Map.Entry<Object, Object>> set = payload.entrySet();
                Iterator<Map.Entry<Object, Object>> is = set.iterator();
                while (is.hasNext()) {
                    Map.Entry<Object, Object> next = is.next();
                    payMap.put(next.getKey() + "", next.getValue() + "");
                    LogUtils.e("print", "key=" + next.getKey() + "  value=" + next.getValue());
                }

                // A free gift, recognised by the priceId remembered in onSendMsgToH5, is confirmed
                // at once: the fragment shows its own gift result when it is in full-screen mode,
                // and pay_gift_success goes to the page without a server call.
                if (freePriceId != null && freePriceId.equals(payload.get("priceId") + "") && "gift".equals(payload.get("targetType") + "")) {
                    if (!fragment.isSmall()) {
                        fragment.showSelfSendGiftResult();
                    }
                    jockey.send("pay_gift_success", webView, lastPay);
                    LogUtils.e("print", "免费礼物赠送成功pay_gift_success");
                } else {
                    String payUrl = payload.get("url") + "";
                    String targetType = payload.get("targetType") + "";
                    if ("gift".equals(targetType)) {
                        isGift = true;
                    } else {
                        isGift = false;
                    }
                    //获取本机ip
                    String localIpAddress = Utils.getLocalIpAddress();
                    LogUtils.e("print1", "本机IP=" + localIpAddress);
                    payMap.put("clientIp", localIpAddress);

                    payMap.put("payment", "weixin");

                    //请求支付订单流程
                    SharedPreferences userSp = getSharedPreferences("user", MODE_PRIVATE);
                    String key = userSp.getString("key", null);
                    String value = userSp.getString("value", null);
                    final String payPath;
                    // The stored login pair is appended as a query parameter: "/pay" becomes
                    // LOGSEVER + "/pay?NEEDSTOKEN=<token>", while "/pay?x=1" gets
                    // "&NEEDSTOKEN=<token>" after it.
                    if (payUrl.contains("?")) {
                        payPath = IcString.LOGSEVER + payUrl + "&" + key + "=" + value;
                    } else {
                        payPath = IcString.LOGSEVER + payUrl + "?" + key + "=" + value;
                    }

                    // The server's reply goes to pay, which starts WeChat payment; the request is
                    // sent with the same user agent the WebView uses.
                    Utils.getPayNews(new KeTangTask.IRequestCallback() {
                        @Override
                        public void success(Object object) {
                            if (object != null) {
                                LogUtils.e("print1", "服务器返回的消息：" + object.toString());
                                pay(object.toString());
                            }
                        }

                        @Override
                        public void error(String msg) {

                        }
                    }, payPath, payMap, userAgent + "5iApp/" + CommonUtil.getVersionName(WebMainActivity.this));
                    LogUtils.e("print", "支付请求数据" + IcString.LOGSEVER + payUrl);
                }
            }
        });

        // 进入课程详情页
        jockey.on("course_play", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {

                // course_play: stores the course and user details for the player and makes the
                // next message_disconnect show its dialog.
                showPopup = true;
                LogUtils.e("print", "course_play...payload=" + payload);

                String username = payload.get("username") + "";
                String headIvUrl = payload.get("userlogo") + "";
                String ismember = payload.get("ismember") + "";
                courseId = payload.get("courseid") + "";
                String isLogin = payload.get("islogin") + "";
                String isFree = payload.get("isfree") + "";

                String lessonChat = payload.get("lessonallowchat") + "";
                int lessonallowchat = 0;

                // Chat flags arrive as numbers or text; "1.0" becomes 1, while a missing key gives
                // "null" and leaves the flag at 0.
                if (!TextUtils.isEmpty(lessonChat) && !"null".equals(lessonChat)) {
                    lessonallowchat = (int) Double.parseDouble(lessonChat + "");
                }

                String siteChat = payload.get("siteallowchat") + "";
                int siteallowchat = 0;
                if (!TextUtils.isEmpty(siteChat) && !"null".equals(siteChat)) {
                    siteallowchat = (int) Double.parseDouble(siteChat + "");
                }

                String coursePoster = payload.get("courseposter") + "";
                SharedPreferences userSP = getSharedPreferences("user", MODE_PRIVATE);
                IcString.userId = userSP.getString("userId", "");
                LogUtils.e("print", "进入课程详情页 userName=" + username + "userlogo=" + headIvUrl + "  userId=" + IcString.userId + " ismember=" + ismember + "  courseId=" + courseId + "  courseposter=" + coursePoster + "  isFree=" + isFree + "  isLogin=" + isLogin + "   lessonallowchat=" + lessonallowchat + "   siteallowchat=" + siteallowchat);

                if (fragment != null) {
                    fragment.initUserNews(username, headIvUrl, IcString.userId, ismember, coursePoster, isFree, isLogin, lessonallowchat + "", siteallowchat + "");
                }
                // Reports the cached lesson count and per-lesson progress of the course just
                // entered.
                sendCourseCacheNews();
            }
        });

        // 退出课程详情页
        jockey.on("play_out", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                LogUtils.e("print", "退出课程详情页");
                // Leaving a course clears stored interaction messages before the player is hidden.
                CommonUtil.clearInteractMsg(WebMainActivity.this);
                hideIjkVideoView();
            }
        });

        // 视频显示
        jockey.on("modal_hide", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                // modal_hide resumes and slides in the player; modal_show below pauses it and
                // slides it out.
                LogUtils.e("print", "展示播放器");
                showAndStart();
            }
        });

        // 视频隐藏
        jockey.on("modal_show", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                LogUtils.e("print", "隐藏播放器");
                hideAndPause();
            }
        });

        //版本检测
        jockey.on("check_update", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                // false makes versionTest show a toast when no newer version exists.
                LogUtils.e("print", "版本检测");
                versionTest(false);
            }
        });

        //弹幕消息

        jockey.on("get_message", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                // The message map's userName and info go to the player as a danmu entry.
                LogUtils.e("message", "message=" + payload.get("message"));
                Map<Object, Object> message = (Map) payload.get("message");
                String userName = message.get("userName") + "";
                String info = message.get("info") + "";//内容

                if (fragment != null) {
                    fragment.addDanMuMsg(userName, info, false);
                }
            }
        });

        //赠送的礼物消息
        jockey.on("get_gift_message", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                // Gift image paths are relative, so LOGSEVER is put in front; the gift animation
                // is shown only when the player is not in small mode.
                LogUtils.e("print", "赠送的礼物信息：" + payload.toString());
                Map<Object, Object> giftValue = (Map) payload.get("gift");
                Map<Object, Object> fromValue = (Map) payload.get("from");
                String giftUrl = giftValue.get("imgSrc") + "";
                giftUrl = IcString.LOGSEVER + giftUrl;
                String headImageUrl = fromValue.get("portraitUri") + "";
                String userName = fromValue.get("name") + "";
                String giftName = giftValue.get("title") + "";
                String giftNum = giftValue.get("num") + "";
                if (fragment != null && !fragment.isSmall()) {
                    fragment.addSendGiftMsg(headImageUrl, giftName, giftUrl, giftNum, userName);
                }
            }
        });


        //互动返回指令
        jockey.on("interact_message_get", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {

                // Status arrives as a number; parsing through Double turns 1.0 into 1. With a
                // fragment the instruction goes to getOrder; otherwise processdelayInteractMsg
                // stores it. Missing keys raise exceptions that are caught and printed here.
                LogUtils.e("互动", "返回指令：" + payload);

                String messType = "" + payload.get("messType");

                try {
                    Map<Object, Object> data = (Map) payload.get("data");
                    String userId = data.get("userId").toString();
                    int status = (int) Double.parseDouble("" + data.get("status"));

                    if (fragment != null) {
                        fragment.getOrder(messType, userId, status);
                    } else {
                        processdelayInteractMsg(messType, userId, status);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

        //缓存列表
        jockey.on("cache_list", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                // Only logs; the native cache list is not opened from here.
                LogUtils.e("print", "展示课程中缓存列表");
            }
        });


        //您已经退出聊天室，想继续请退出此课程重新进入！
        jockey.on("message_disconnect", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                // Shown only once per course_play, because showPopup is cleared right after.
                if (showPopup) {
                    new AlertDialog.Builder(WebMainActivity.this).setMessage("您已经退出聊天室，如果需要请退出此课程重新进入!")
                            .
                                    setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                }
                showPopup = false;
            }
        });


        // 开始播放下一个视频
        jockey.on("get_next_lesson", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                // get_next_lesson: loads the following lesson into the running player. toGetNext
                // is reset first, then lessonNum 0 means there is no next lesson and only a toast
                // appears.
                LogUtils.e("print", "get_next_lesson..." + payload);

                if (fragment != null)
                    fragment.toGetNext = false;

                int lessonNum = (int) Double.parseDouble("" + payload.get("lessonNum"));
                if (lessonNum == 0) {
                    Toast.makeText(WebMainActivity.this, "当前已经是最后一个视频了", Toast.LENGTH_SHORT).show();
                } else {
                    Map<Object, Object> data = (Map) payload.get("data");

                    // Position parsing matches play: "60.0" gives 60, and a missing key gives
                    // "null", which keeps 0.
                    String lessonLearnPosition = data.get("lessonLearnPosition") + "";
                    long position = 0;
                    if(!TextUtils.isEmpty(lessonLearnPosition) && !"null".equals(lessonLearnPosition)){
                        position =(long)Double.parseDouble(lessonLearnPosition);
                    }

                    Map<Object, Object> lesson = (Map) data.get("lesson");
                    String liveType = payload.get("liveType") + "";
                    if (lesson == null) {
                        Toast.makeText(WebMainActivity.this, "视频数据有误！", Toast.LENGTH_SHORT).show();
                    } else {
                        String type = (String) lesson.get("type");
                        String courseId = lesson.get("courseId") + "";
                        String lessonId = lesson.get("id") + "";
                        String lessonTitle = lesson.get("title") + "";
                        String roomId = lesson.get("roomId") + "";
                        LogUtils.e("print4", "type=" + type + "lesson=" + lesson.toString());

                        List<String> twoM3U8Urls = new ArrayList<>();
                        // Only lesson types "video" and "live" start playback here; the link
                        // selection follows the same order as in play.
                        if ("video".equals(type)) {
                            String hlsStr = lesson.get("hlsUrls") == null ? "" : lesson.get("hlsUrls") + "";
                            if (TextUtils.isEmpty(hlsStr)) {
                                Toast.makeText(WebMainActivity.this, "没有视频", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            Map<Object, Object> hlsUrls = (Map) lesson.get("hlsUrls");
                            LogUtils.e("print", "hlsUrls=" + hlsUrls);

                            String path1 = (String) hlsUrls.get("df1");
                            String path2 = (String) hlsUrls.get("df2");
                            String path3 = (String) hlsUrls.get("df3");

                            if (!TextUtils.isEmpty(path1))
                                twoM3U8Urls.add(path1);
                            if (!TextUtils.isEmpty(path2))
                                twoM3U8Urls.add(path2);
                            if (!TextUtils.isEmpty(path3))
                                twoM3U8Urls.add(path3);

                            if (twoM3U8Urls != null && twoM3U8Urls.size() > 0) {
                                // isFirst false: the fragment switches source in place and the
                                // frame keeps its current size and visibility.
                                startPlay(twoM3U8Urls, twoM3U8Urls.get(0), false, courseId, lessonId, false, position, lessonTitle, liveType, roomId);
                            }
                        } else if ("live".equals(type)) {
                            String mediaUri = lesson.get("rtmpUri") + "";
                            if (TextUtils.isEmpty(mediaUri) || !mediaUri.startsWith("rtmp")) {
                                mediaUri = lesson.get("mediaUri") + "";
                                if (TextUtils.isEmpty(mediaUri) || !mediaUri.startsWith("http")) {
                                    Toast.makeText(WebMainActivity.this, "没有直播", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            if (!TextUtils.isEmpty(mediaUri)) {
                                LogUtils.e("print4", "mediaUri=" + mediaUri);
                                startPlay(twoM3U8Urls, mediaUri, true, courseId, lessonId, false, position, lessonTitle, liveType, roomId);
                            }
                        }
                        LogUtils.e("print", " type=" + type);
                    }
                }
            }
        });


        //用户聊天权限
        jockey.on("user_chat_permission", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {

                LogUtils.e("print", "user_chat_permission...payload=" + payload);

                // Codes: "0" mutes the user, "1" unmutes and shows a dialog only if the user was
                // muted, "2" and "3" switch chat for the lesson off and on; other values change
                // nothing.
                String chat_permission = payload.get("chat_permission") + "";
                if (chat_permission != null && fragment != null) {
                    switch (chat_permission) {
                        case "0":
                            fragment.canChat = false;
                            break;
                        case "1":
                            if (!fragment.canChat) {
                                new AlertDialog.Builder(getActivity())
                                        .setMessage("您已被解除禁言！")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                            }
                            fragment.canChat = true;
                            break;
                        case "2":
                            fragment.lessonallowchat = false;
                            break;
                        case "3":
                            fragment.lessonallowchat = true;
                            break;
                    }
                }
            }
        });


        //登陆
        jockey.on("get_token", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                // Stores the login pair under the literal key "NEEDSTOKEN" with the page's token
                // as value; sendToken, order_pay and UploadAudioFile later send it as key=value.
                // setAlias then re-registers push with the new user id.
                String tokenValues = payload.get("NEEDSTOKEN") + "";
                String userId = payload.get("userid") + "";
                IcString.userId = userId;
                SharedPreferences tokenSP = getSharedPreferences("user", MODE_PRIVATE);
                SharedPreferences.Editor edit = tokenSP.edit();
                edit.putString("key", "NEEDSTOKEN");
                edit.putBoolean("isLogin", true);
                edit.putString("value", tokenValues);
                edit.putString("userId", userId);
                edit.putLong("lastTime", System.currentTimeMillis());
                edit.commit();
                setAlias();
                Log.e("print", "get_token...userid=" + userId);
            }
        });


        //退出登陆
        jockey.on("logout", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                // LogoutEvent is posted before the stored login data is cleared; with userId set
                // to "", setAlias registers an empty alias.
                EventBus.getDefault().post(new LogoutEvent());
                SharedPreferences userSp = getSharedPreferences("user", MODE_PRIVATE);
                SharedPreferences.Editor edit = userSp.edit();
                edit.putString("key", null);
                edit.putBoolean("isLogin", false);
                edit.putString("value", null);
                edit.putString("userId", null);
                edit.putLong("lastTime", 0);
                edit.commit();
                IcString.userId = "";
                setAlias();
                LogUtils.e("print", "退出登录");
            }
        });

        // 获取设备id
        jockey.on("send_deviceid", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                // Replies to send_deviceid with get_deviceid carrying the value from
                // CommonUtil.getDeviceId.
                Map<String, String> data = new HashMap<>();
                String deviceId = CommonUtil.getDeviceId(WebMainActivity.this);
                data.put("deviceId", deviceId);
                LogUtils.d("deviceId", data.toString());
                jockey.send("get_deviceid", webView, data);
            }
        });

        //扫描二维码
        jockey.on("app_scan", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                // The scan result comes back through onActivityResult and reaches the page as
                // app_scan_result.
                startScan();
            }
        });

        //for web record
        jockey.on("record_start", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                // record_start: an id equal to the active one is refused with record_faild code
                // 1000. A new id is stored, and recording starts only when maxTime is present; it
                // is cast to Double and truncated, so 60.0 gives 60.
                String id = payload.get("id") + "";
                if (getWebRecordId().equalsIgnoreCase(id)) {
                    Map<String, Object> returnLoad = new HashMap<>();
                    returnLoad.put("id", id);
                    returnLoad.put("type", "audio");
                    returnLoad.put("msg", "repeat  record id ");
                    returnLoad.put("code", "1000");
                    //Web 返回信息

                    if (jockey != null && webView != null) {
                        jockey.send("record_faild", webView, returnLoad);
                    }
                } else {
                    setWebRecordId(id);
                    if (payload.containsKey("maxTime")) {
                        Double maxTime = (Double) payload.get("maxTime");
                        startRecord(maxTime.intValue());
                    }
                }
            }
        });

        jockey.on("record_cancel", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                // Stops and deletes the current recording without uploading it.
                cancelRecord();
            }
        });
        jockey.on("record_end", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                // The two URLs are stored in fields before stopRecord, which passes them to
                // UploadAudioFile.
                upUrl = (String) payload.get("uploadParamsUrl");
                notifyUrl = (String) payload.get("uploadCallbackUrl");
                stopRecord();
            }
        });

    }

    /**
     * Starts ScanerActivity explicitly; the action string only names the request, and the result
     * returns under SCAN_CODE.
     */
    private void startScan() {
        Intent intent = new Intent("com.mylhyl.zxing.scanner.client.android.SCAN");
        intent.setClass(this, ScanerActivity.class);
        startActivityForResult(intent, SCAN_CODE);
    }

    /**
     * Creates the recorder once for mediaType and caches it. The second-tick listener only logs
     * whole seconds, so 2500 ms logs 2.
     */
    public RecordManagerI getRecordManager() {
        if (recordManager == null) {
            switch (mediaType) {
                case AAC:
                    recordManager = RecordFactory.getAAcRocrdInstance();
                    break;
                case WAV:
                    recordManager = RecordFactory.getWavRecordInstance();
                    break;
                case MP3:
                    recordManager = RecordFactory.getMp3RecordInstance();
                    break;
                case WAV_TO_MP3:
                    recordManager = RecordFactory.getWavRecordMp3OutInstance();
                    break;
                case AMR:
                    recordManager = RecordFactory.getAmrRocrdInstance();
                    break;
            }
            recordManager.setOnTimeSecondChanage(new RecordManagerI.OnTimeSecondChanage() {
                @Override
                public void onSecondChnage(int duration) {
                    int second = duration / 1000;
                    Log.w("", "录制的时常秒:" + second);
                }
            });
            recordManager.setOnTimeOutStopListener(new RecordManagerI.OnTimeOutStopListener() {
                @Override
                public void onStop() {


                }
            });
        }
        return recordManager;
    }


    private RecordManagerI recordManager;

    /**
     * The id is cleared first, so the page can reuse it. The back key calls this even when nothing
     * is recording; the file the manager reports is deleted if there is one.
     */
    private void cancelRecord() {
        clearWebRecordId();
        getRecordManager().stopRecord();
        mAudioFile = getRecordManager().getFile();
        if (mAudioFile != null) {
            mAudioFile.delete();
        }
    }

    /**
     * webupId is left set here and cleared only when the upload reports success or failure.
     */
    private void stopRecord() {
        getRecordManager().stopRecord();
        mAudioFile = getRecordManager().getFile();
        UploadAudioFile(mAudioFile, getWebRecordId(), upUrl, notifyUrl);
    }

    /**
     * Upload and callback addresses from record_end; both stay "" until the page sends them.
     */
    private String upUrl = "", notifyUrl = "";

    /**
     * Any recording still running is stopped first, so at most one runs; stopTime is passed to the
     * manager as the maximum length.
     */
    private void startRecord(int stopTime) {
        if (getRecordManager().isRecordIng()) {
            getRecordManager().stopRecord();
        }
        try {
            getRecordManager().startRecordCreateFile(stopTime);
        } catch (IOException e) {
            getRecordManager().stopRecord();
            e.printStackTrace();
            Toast.makeText(this, "无法录制 " + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uploads a finished recording in three steps: fetch upload parameters from upUri, post the
     * file to the returned upload server, then post the returned file info to notiyUri. Each
     * failure reaches the page as record_faild with a code and message, and the final success as
     * record_success; both clear the record id.
     */
    private void UploadAudioFile(final File file, final String id, final String upUri, final String notiyUri) {

        // A recording that never produced a file fails at once with code 1000.
        if (!file.exists()) {
            NotifyPortalUpLoadFileFail(id, 1000, "File  not  exists");
        } else {
            //first getFile upload params
            String userAgent = "5iApp";
            Map<String, String> param = new HashMap<>();
            param.put("fileType", "normal");
            param.put("fileName", file.getName());
            param.put("fileSize", String.valueOf(file.length()));
            param.put("fileTime", String.valueOf(file.lastModified()));
            // The extension is taken from the file path, so ".../rec.mp3" gives "mp3".
            param.put("fileExtend", MimeTypeMap.getFileExtensionFromUrl(file.getPath()));
            SharedPreferences userSP = getSharedPreferences("user", MODE_PRIVATE);

            String key = userSP.getString("key", null);
            String value = userSP.getString("value", null);
            // The stored login pair is added to the parameters, as in order_pay.
            param.put(key, value);
            // One client serves both the upload and the callback request.
            final OkHttpClient client = new OkHttpClient();

            Utils.getUploadParams(new KeTangTask.IRequestCallback() {
                @Override
                public void error(String msg) {
                    LogUtils.e("uploadParams", "call  upload  error：");
                    NotifyPortalUpLoadFileFail(id, 1000, "getUploadParams  fail  " + msg);
                }

                @Override
                public void success(Object object) {
                    if (object != null) {
                        LogUtils.e("uploadParams", "服务器返回的消息：" + object.toString());
                        try {
                            final JSONObject root = new JSONObject(object + "");
                            final int error = root.getInt("code");
                            // A non-zero code in the first reply is passed to the page with the
                            // server's own msg.
                            if (error != 0) {
                                final String msg = root.getString("msg");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NotifyPortalUpLoadFileFail(id, error, msg);
                                    }
                                });
                                return;
                            }

                            String uploadUri = root.getString("uploadServer");
                            JSONObject params = root.getJSONObject("params");
                            String upToken = params.getString("token");

                            final okhttp3.MediaType MEDIA_TYPE_FILE = okhttp3.MediaType.parse("audio/mpeg");
                            // Multipart form with group "content", the upload token, the save name
                            // and the file itself sent as audio/mpeg.
                            RequestBody requestBody = new MultipartBody.Builder()
                                    .setType(MultipartBody.FORM)
                                    .addFormDataPart("group", "content")
                                    .addFormDataPart("token", upToken)
                                    .addFormDataPart("savename", file.getName())
                                    .addFormDataPart("__fileUploadName__", file.getName(), RequestBody.create(MEDIA_TYPE_FILE, file))
                                    .build();

                            //upload  aduioFile
                            Log.e("", "second2 =======  " + uploadUri);
                            final Request request = new Request.Builder()
                                    .url(uploadUri)
                                    .post(requestBody)
                                    .build();
                            // OkHttp runs these callbacks on its own threads, so each result is
                            // moved to the UI thread before touching jockey.
                            client.newCall(request).enqueue(new okhttp3.Callback() {
                                @Override
                                public void onFailure(Call call, final IOException e) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            NotifyPortalUpLoadFileFail(id, 1000, " uploadfile fail  " + e.getMessage());
                                            return;
                                        }
                                    });
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    String resp = response.body().string();
                                    Log.e("uploadFile", "upload  ---  ====" + resp);

                                    try {
                                        JSONObject root = new JSONObject(resp);
                                        // The upload server reports its result in "error", not
                                        // "code".
                                        final int error = root.getInt("error");
                                        if (error != 0) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    NotifyPortalUpLoadFileFail(id, error, " upload fail  ");
                                                    return;
                                                }
                                            });
                                        } else {
                                            // The fileInfo array is wrapped as {"fileInfo":[...]}
                                            // and posted form-encoded to notiyUri; addEncoded
                                            // sends the JSON text exactly as given, without
                                            // percent-encoding it.
                                            JSONArray fileArr = root.getJSONArray("fileInfo");
                                            JSONObject fileInfo = new JSONObject();
                                            fileInfo.put("fileInfo", fileArr);
                                            final String showUrl = root.getString("showUrl");
                                            final String url = root.getString("url");
                                            okhttp3.MediaType FORM_CONTENT_TYPE
                                                    = okhttp3.MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
                                            RequestBody requestBody = new FormBody.Builder()
                                                    .addEncoded("fileInfo", fileInfo.toString())
                                                    .build();
                                            Request request = new Request.Builder()
                                                    .url(notiyUri)
                                                    .post(requestBody)
                                                    .build();
                                            client.newCall(request).enqueue(new okhttp3.Callback() {
                                                @Override
                                                public void onFailure(Call call, final IOException e) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            //Web 返回信息
                                                            NotifyPortalUpLoadFileFail(id, 1000, " notify portal add  fail  " + e.getMessage());
                                                            return;
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onResponse(Call call, Response response) throws IOException {
                                                    String resp = response.body().string();
                                                    Log.e("notify", "notify  ---  ====" + resp);
                                                    try {
                                                        JSONObject root = new JSONObject(resp);
                                                        final int code = root.getInt("code");
                                                        final String msg = root.getString("msg");
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Only code 0 from the callback address counts as
                                                                // success; showUrl and url from the upload reply
                                                                // then go to the page.
                                                                if (code == 0) {
                                                                    NotifyPortalUpLoadFileSuccess(id, showUrl, url);
                                                                } else {
                                                                    NotifyPortalUpLoadFileFail(id, code, " notify portal add  fail  " + msg);
                                                                }
                                                                return;
                                                            }
                                                        });
                                                    } catch (JSONException e1) {
                                                        e1.printStackTrace();
                                                    }
                                                }
                                            });

                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, upUri, param, userAgent);
        }
    }

    /**
     * Tells the page the recording is stored, sending the id, type "audio", showUrl and url, then
     * clears the record id.
     */
    private void NotifyPortalUpLoadFileSuccess(String id, String showUrl, String url) {
        LogUtils.e("NotifyPortal", showUrl);
        Map<String, String> payload = new HashMap<>();
        payload.put("id", id);
        payload.put("type", "audio");
        payload.put("showUrl", showUrl);
        payload.put("url", url);
        //Web 返回信息
        if (jockey != null && webView != null) {
            jockey.send("record_success", webView, payload);
        }
        clearWebRecordId();
    }

    /**
     * Sends record_faild with the id, type "audio", the code as text and the message, then clears
     * the record id so the page can start again.
     */
    private void NotifyPortalUpLoadFileFail(String id, int code, String msg) {
        Map<String, String> payload = new HashMap<>();
        payload.put("id", id);
        payload.put("type", "audio");
        payload.put("code", String.valueOf(code));
        payload.put("msg", msg);

        if (jockey != null && webView != null) {
            jockey.send("record_faild", webView, payload);
        }
        clearWebRecordId();
    }

    /**
     * Keeps interaction instructions that arrive while no fragment exists. Matching ignores case:
     * "roll" stores the user id when status is 1 and clears it otherwise, the other two types
     * store the status, and any other type is dropped.
     */
    private void processdelayInteractMsg(String messType, String userId, int status) {
        if (messType.equalsIgnoreCase("roll")) {
            if (status == 1) {
                CommonUtil.setInteractMsgRollUserId(this, userId);
            } else {
                CommonUtil.setInteractMsgRollUserId(this, "");
            }
        } else if (messType.equalsIgnoreCase("voiceincentive")) {
            CommonUtil.setInteractMsgVoiceincentiveStatus(this, status);
        } else if (messType.equalsIgnoreCase("rollswitched")) {
            CommonUtil.setInteractMsgRollswitchedStatus(this, status);
        }
    }

    /**
     * Push alias result: code 0 cancels any pending retry, code 6002 schedules setAlias again
     * after 30 s on a timer thread, and other codes cancel the retry. A 6002 on each retry keeps
     * rescheduling on the same Timer.
     */
    TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {

            LogUtils.e("push", "code=" + code + "  alias=" + alias + "  tags=" + tags);
            switch (code) {
                case 0:
                    if (setAliastimer != null) {
                        setAliastimer.cancel();
                        setAliastimer = null;
                    }
                    break;
                case 6002:
                    if (setAliastimer == null) {
                        setAliastimer = new Timer();
                    }
                    setAliastimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            //延迟30s重新设置
                            setAlias();
                        }
                    }, 30 * 1000);
                    break;

                default:
                    if (setAliastimer != null) {
                        setAliastimer.cancel();
                        setAliastimer = null;
                    }
                    break;
            }

        }
    };

    private Timer setAliastimer;

    /**
     * The alias combines the current user and school ids; with either missing it is the empty
     * string.
     */
    private void setAlias() {
        JPushInterface.setAlias(WebMainActivity.this, getAliasOrTags("US", IcString.userId, IcString.schoolId), mAliasCallback);
    }

    /**
     * Example: id "42" and schoolId "7" give "US42@7"; an empty id or schoolId gives "".
     */
    private String getAliasOrTags(String prefixStr, String id, String schoolId) {
        if (TextUtils.isEmpty(schoolId) || TextUtils.isEmpty(id)) {
            return "";
        }
        return prefixStr + id + "@" + schoolId;
    }

    /**
     * Set only when showCacheList inflates its popup; while it is null, addDownloadingNotify,
     * addCompleteListView and RemoveViewEvent change nothing on screen.
     */
    private LinearLayout cacheLayout;
    /**
     * Course currently open, set by course_play; the cache queries and lists below use it and do
     * nothing while it is empty.
     */
    private String courseId;

    /**
     * 向h5发送当前课程的缓存进度和缓存数量
     */
    private void sendCourseCacheNews() {
        // Sends per-lesson progress from a worker thread and the cached lesson count from the
        // calling thread; the two run at the same time, so their order on the page is not fixed.
        if (!TextUtils.isEmpty(courseId)) {
            new Thread() {
                @Override
                public void run() {
                    List<CacheDbBean> cacheList = CacheDbCenter.getInstance(WebMainActivity.this).getCacheList(courseId);

                    if (cacheList != null) {

                        for (int i = 0; i < cacheList.size(); i++) {
                            CacheDbBean item = cacheList.get(i);
                            String memoryStr = item.getMemory();
                            LogUtils.e("print", "memoryStr3=" + memoryStr);
                            float progress = 0;
                            // Stored memory text has the form "a-b" with the progress after the
                            // dash; "12345-37.456" gives 37.46, while null, "-1" and "0" leave
                            // progress at 0.
                            if (memoryStr != null && !"-1".equals(memoryStr) && !"0".equals(memoryStr)) {
                                String[] memorysplite = memoryStr.split("-");
                                if (memorysplite != null && memorysplite.length == 2) {
                                    String progressStr = String.format(Locale.US, "%.2f", Float.parseFloat(memorysplite[1]));
                                    progress = Float.parseFloat(progressStr);
                                }
                            }
                            // Goes through handler, so the page is reached from the main thread
                            // even though this loop runs on a worker thread.
                            downloadProgressUpdate(item.getCourseId(), item.getLessonId(), progress);
                        }
                    }
                }
            }.start();

            // The count is 0 both for no rows and for a null list, and cache_number is sent either
            // way.
            List<CacheDbBean> cacheList = CacheDbCenter.getInstance(this).getCacheList(courseId);
            int number = 0;
            if (cacheList != null && cacheList.size() > 0) {
                number = cacheList.size();
            }
            Map<String, String> payload = new HashMap<>();
            payload.put("number", number + "");
            jockey.send("cache_number", webView, payload);
        }
    }


    /**
     * 插入缓存列表
     *
     * @param title
     * @param courseId
     * @param lessonId
     * @param basePath
     * @param vid
     */
    private void addLessonToQueue(String title, String courseId, String lessonId, String basePath, String vid) {

        // Needs vid, courseId, lessonId and basePath; anything empty only shows an error toast.
        if (!TextUtils.isEmpty(vid) && !TextUtils.isEmpty(courseId) && !TextUtils.isEmpty(lessonId) && !TextUtils.isEmpty(basePath)) {

            int netype = NetWorkState.GetNetype(this);
            // Network types: 1 queues immediately; 2 queues only if the per-user setting allows
            // downloads on mobile data, otherwise the lesson is stored paused for later; -1 stores
            // it paused for when a network returns. Any other value does nothing.
            switch (netype) {
                case 1:
                    DownloaderLessonQueue.getInstance().addLessonToQueue(courseId, lessonId, basePath, title, vid);
                    break;
                case 2:
                    SharedPreferences sp = getSharedPreferences("setting_" + IcString.userId, MODE_PRIVATE);
                    boolean canDownload = sp.getBoolean("download", false);
                    if (canDownload) {
                        DownloaderLessonQueue.getInstance().addLessonToQueue(courseId, lessonId, basePath, title, vid);
                        Toast.makeText(this, "您设置了允许移动网络缓存视频,当前正在使用移动网络下载！", Toast.LENGTH_SHORT).show();
                    } else {
                        checkAndinsert(title, courseId, lessonId, basePath, vid);
                        SharedPreferences stateSp = getSharedPreferences("state", MODE_PRIVATE);
                        SharedPreferences.Editor edit = stateSp.edit();
                        // Clearing isPause lets startDownloadQueue restart the queue on the next
                        // launch.
                        edit.putBoolean("isPause", false);
                        edit.commit();
                        Toast.makeText(this, "您设置了禁止移动网络缓存视频,当前为移动网络,待wifi连接时会自动下载。", Toast.LENGTH_SHORT).show();
                    }

                    break;
                case -1:
                    checkAndinsert(title, courseId, lessonId, basePath, vid);
                    SharedPreferences stateSp = getSharedPreferences("state", MODE_PRIVATE);
                    SharedPreferences.Editor edit = stateSp.edit();
                    edit.putBoolean("isPause", false);
                    edit.commit();
                    Toast.makeText(this, "已加入队列请连接网络再下载", Toast.LENGTH_SHORT).show();
                    break;

            }
        } else {
            Toast.makeText(this, "下载数据错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same checks as addLessonToQueue plus a non-empty title; anything empty and the method does
     * nothing.
     */
    private void checkAndinsert(String title, String courseId, String lessonId, String basePath, String vid) {
        if (!TextUtils.isEmpty(vid) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(courseId) && !TextUtils.isEmpty(lessonId) && !TextUtils.isEmpty(basePath)) {
            List<CacheDbBean> cacheList = CacheDbCenter.getInstance(this).getCacheList(courseId, lessonId);
            // A row is inserted only when the lookup returns null; an existing list, even an empty
            // one, skips the insert.
            if (cacheList == null) {
                CacheDbCenter.getInstance(this).insert(new CacheDbBean(courseId, lessonId, basePath, null, null, vid, title, DbString.CACHE_NULL, null, DbString.CACHE_PAUSE, IcString.userId));
            }
            CacheDbCenter.getInstance(this).update(DbString.CACHE_DOWNLOADING, DbString.CACHE_PAUSE);
            CacheDbCenter.getInstance(this).update(DbString.CACHE_STOP, DbString.CACHE_PAUSE);
        }
    }

    /**
     * Starts the player and slides its frame from 900 pixels above into place over 300 ms.
     */
    private void showAndStart() {
        if (frameLayout != null && fragment != null) {
            fragment.startPlayer();
            ObjectAnimator animator = ObjectAnimator.ofFloat(frameLayout, "translationY", -900f, 0f);
            animator.setDuration(300);
            animator.start();
            isShow = true;
        }
    }

    /**
     * Pauses playback and slides the frame 900 pixels up out of view over 300 ms.
     */
    private void hideAndPause() {
        if (frameLayout != null && fragment != null) {
            fragment.pausePlay();
            ObjectAnimator animator = ObjectAnimator.ofFloat(frameLayout, "translationY", 0f, -900f);
            animator.setDuration(300);
            animator.start();
            isShow = false;
        }
    }

    /**
     * 显示课程中的缓存列表
     */
    private void showCacheList() {
        // Bottom popup listing this course's cache; its height is 400 dp, so 1100 pixels at
        // density 2.75. It fills cacheLayout, which keeps the download lists updating while it is
        // open.
        View contentView = getLayoutInflater().inflate(R.layout.show_cache_list_on_lesson_layout, null);
        int windowHeight = (int) (getResources().getDisplayMetrics().density * 400);

        final PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, windowHeight, true);

        cacheLayout = (LinearLayout) contentView.findViewById(R.id.cache_linearLayout);
        ImageButton close_list = (ImageButton) contentView.findViewById(R.id.close_cache_Btn);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_normal));
        window.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        window.setTouchable(true);
        addDownloadingNotify();
        close_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
    }

    /**
     * 刷新显示正在下载的缓存信息
     */
    public void addDownloadingNotify() {

        // Rebuilds the list from the database: unfinished lessons first as DownloadShowItem rows,
        // then the completed section from addCompleteListView.
        if (cacheLayout != null && !TextUtils.isEmpty(courseId)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            List<CacheDbBean> list = CacheDbCenter.getInstance(this).getCacheList(courseId);

            cacheLayout.removeAllViews();

            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getState() != DbString.CACHE_END) {
                        DownloadShowItem item = new DownloadShowItem(this, list.get(i));
                        item.setLayoutParams(params);
                        cacheLayout.addView(item);
                    }
                }
            }

            addCompleteListView();
        }
    }

    /**
     * 添加已经缓存完成的列表
     */
    public void addCompleteListView() {
        // Adds a heading and one DownloadCompeteItem per finished lesson of the current course;
        // when none are finished, the heading itself says so.
        if (cacheLayout != null && !TextUtils.isEmpty(courseId)) {
            View headView = getheadView();
            TextView cache_state = (TextView) headView.findViewById(R.id.cache_state);
            cache_state.setText("已完成缓存的课时");
            cacheLayout.addView(headView);
            List<CacheDbBean> list = CacheDbCenter.getInstance(this).getCourseCacheListForComplete(courseId, DbString.CACHE_END);
            if (list == null || list.size() == 0) {
                cache_state.setText("当前课程还没有缓存完成的课时");
            } else {
                LogUtils.e("print", "下载完成的数量：" + list.size());
                for (int i = 0; i < list.size(); i++) {
                    DownloadCompeteItem item = new DownloadCompeteItem(this, list.get(i), true);
                    cacheLayout.addView(item);
                }
            }
            cache_state.setTextColor(IcString.themeColor);
        }
    }

    /**
     * 获取表头
     *
     * @return
     */
    public View getheadView() {
        // Inflated fresh on each call, so every rebuild gets its own heading view.
        return getLayoutInflater().inflate(R.layout.download_complete_head_item, null);
    }

    /**
     * Player frame size in portrait, computed once from the screen width; 0 means not yet
     * computed.
     */
    private int width;
    private int viewHeight;


    /**
     * Page links coming from other screens load in this WebView; the player is hidden only while
     * the activity is in the foreground.
     */
    @Override
    public void onEventMainThread(LoadNewUrlEvent event) {
        LogUtils.e("print", "加载帖子url：" + event.getUrl());
        if (!isStop) {
            hideIjkVideoView();
        }
        webView.loadUrl(event.getUrl());
    }

    /**
     * Runs on an EventBus background thread and only logs the new network state.
     */
    public void onEventAsync(NetStateChanageEvent event) {
        boolean connected = NetWorkState.isNetworkConnected(this);
        if (connected) {
            LogUtils.e("print", "网络重新连接了...");
        } else {
            LogUtils.e("print", "网络中断。。。");
        }
    }

    /**
     * Removes the cache row named by the event and resends this course's counts to the page.
     */
    public void onEventMainThread(RemoveViewEvent event) {
        if (cacheLayout != null) {
            cacheLayout.removeView(event.view);
        }
        sendCourseCacheNews();
    }

    public void onEventMainThread(NotifyDownloadActivityEvent event) {
        addDownloadingNotify();
        LogUtils.e("print", "NotifyDownloadActivityEvent...");
        sendCourseCacheNews();
    }

    /**
     * Toasts are skipped while the activity is stopped.
     */
    public void onEventMainThread(ToastEvent event) {
        if (!isStop) {
            Toast.makeText(this, event.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    public void onEventMainThread(ReflshLocalViewEvent event) {
        LogUtils.e("互动", "当前是自己的  ReflshLocalViewEvent...");
        if (fragment != null) {
            fragment.reflshInteractiveView(true);
        }
    }

    public void onEventMainThread(UpdatePlayProgressEvent event) {
        LogUtils.e("互动", "UpdatePlayProgressEvent...");
        // Positions arrive in milliseconds and go to the page in whole seconds, so 125900 becomes
        // "125".
        long position = event.getPosition() / 1000;
        sendPlayProgress(event.getCurrCourseId(), event.getCurrLessonId(), (position + ""), event.getState());
    }

    public void onEventMainThread(ChanageDanMuAndGiftEvent event) {
        LogUtils.e("print", "ChanageDanMuAndGiftEvent...localViewIsShow=" + event.isLocalViewIsShow() + "  remoteViewIsShow=" + event.isRemoteViewIsShow());
        if (fragment != null) {
            fragment.changeDanMuAndGiftShow(event.isLocalViewIsShow(), event.isRemoteViewIsShow());
        }
    }

    /**
     * Runs on an EventBus background thread; a new Timer waits 1000 ms and then posts the progress
     * to handler as message 2.
     */
    public void onEventAsync(final UpdateProgressToH5Event event) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (handler != null) {
                    Map<Object, Object> payload = new HashMap<>();
                    payload.put("courseId", event.getCourseId());
                    payload.put("lessonId", event.getLessonId());
                    payload.put("progress", event.getProgress());

                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = payload;
                    handler.sendMessage(msg);
                }
            }
        }, 1000);
    }

    /**
     * Removes IcString.OLD_VIDEO_PATH on a background thread.
     */
    private void deleteAllOldVideo() {
        new Thread() {
            @Override
            public void run() {
                File file = new File(IcString.OLD_VIDEO_PATH);
                deleteAllFile(file);
            }
        }.start();
    }

    /**
     * Recursive: files are deleted, and a directory is deleted only if it was empty when listed.
     * Example: A holding file f and empty folder B loses f and B, while A itself stays until a
     * later run finds it empty.
     */
    private void deleteAllFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();

            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    deleteAllFile(files[i]);
                }
            } else {
                LogUtils.e("print", "正在删除3.4文件=" + file.getAbsolutePath());
                file.delete();
            }
        } else if (file.isFile()) {
            LogUtils.e("print", "正在删除3.4文件=" + file.getAbsolutePath());
            file.delete();
        }
    }

    private void startDownloadQueue() {
        SharedPreferences sharedPreferences = getSharedPreferences("state", MODE_PRIVATE);
        // A saved pause flag keeps the queue stopped whatever the network.
        boolean isPause = sharedPreferences.getBoolean("isPause", false);
        if (!isPause) {
            // NET_STATE 1 starts the queue; 2 starts it only when the user allowed downloads on
            // mobile data, with a toast saying so. Other values leave the queue stopped.
            switch (NetWorkState.NET_STATE) {
                case 1:
                    EventBus.getDefault().post(new StartQueueEvent());
                    break;
                case 2:
                    SharedPreferences sp = getSharedPreferences("setting_" + IcString.userId, MODE_PRIVATE);
                    boolean canDownload = sp.getBoolean("download", false);
                    if (canDownload) {
                        EventBus.getDefault().post(new StartQueueEvent());
                        EventBus.getDefault().post(new ToastEvent("您设置了允许使用移动网络缓存视频,当前正在使用移动网络下载！"));
                    }
                    break;
            }

        }
    }

    /**
     * Only prints screen-on and screen-off events.
     */
    private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        // 屏幕亮屏/熄屏广播
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                System.out.println("—— SCREEN_ON ——");
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                System.out.println("—— SCREEN_OFF ——");
            }
        }
    };

    /**
     * Hides the fragment and its frame and stops sensor rotation; playIsShow is left to the
     * callers. fragment must already exist, which initView ensures.
     */
    public void hideIjkVideoView() {
        getSupportFragmentManager().beginTransaction().hide(fragment).commit();
        frameLayout.setVisibility(View.GONE);
        fragment.hide();
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        LogUtils.e("print5", "hideIjkVideoView");
    }

    /**
     * isFirst true shows the fragment and frame and sizes the frame; false only swaps the source.
     * Either way the previous playback is stopped first and sensor rotation is enabled.
     */
    private void startPlay(List<String> twoM3U8Urls, String path, boolean isLive, String courseId, String lessonId, boolean isFirst, long position, String lessonTitle, String liveType, String roomId) {
        LogUtils.e("print", "isFirst=" + isFirst);
        if (isFirst) {
            getSupportFragmentManager().beginTransaction().show(fragment).commit();
            fragment.stopPlayer(true);
            frameLayout.setVisibility(View.VISIBLE);
            fragment.show(twoM3U8Urls, path, isLive, courseId, lessonId, position, lessonTitle, liveType, roomId);

            // The frame is 16:9 at full width: 1080 pixels give 1080 * 9 / 16 = 607 in integer
            // division. Both values are cached after the first computation.
            width = width == 0 ? getResources().getDisplayMetrics().widthPixels : width;
            int dpi = getResources().getDisplayMetrics().densityDpi;
            viewHeight = viewHeight == 0 ? width * 9 / 16 : viewHeight;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, viewHeight);
            // A 40 dp top margin converted by hand: at densityDpi 480 it is 40 * 480 / 160 = 120
            // pixels.
            params.topMargin = (int) (40 * dpi / 160.0);
            frameLayout.setLayoutParams(params);
            playIsShow = true;
        } else {
            fragment.stopPlayer(true);
            fragment.show(twoM3U8Urls, path, isLive, courseId, lessonId, position, lessonTitle, liveType, roomId);
            playIsShow = true;
        }
        if (mOrientationListener != null) {
            mOrientationListener.enable();
        }
    }

    /**
     * 传给h5，发送下载进度
     */
    public void downloadProgressUpdate(String courseId, String lessonId, float progress) {

        // Safe to call from any thread, since the page is reached through handler on the main
        // thread.
        LogUtils.e("print", "发送给h5下载进度信息2：courseId=" + courseId + "   lessonId=" + lessonId + "  progress=" + progress);
        if (handler != null) {
            Map<Object, Object> payload = new HashMap<>();
            payload.put("courseId", courseId);
            payload.put("lessonId", lessonId);
            payload.put("progress", progress);

            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = payload;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This callback runs only when the activity handles orientation changes itself instead of
        // being recreated; portrait restores the 16:9 frame, landscape fills the screen.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            PortraitPlay();
            if (fragment != null) {
                fragment.portraitPlay();
            }
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LandPlay();//横屏
            if (fragment != null) {
                fragment.landPlay();
            }
        }
    }

    /**
     * 隐藏虚拟按键
     */
    private void hideVirtualButtons() {
        // Waits for the first layout change after going full screen, sizes the frame to the window
        // width and the shorter screen side, tells the fragment the width, then removes itself so
        // it runs once. Example: a 1080 by 2160 reading is swapped to 2160 by 1080, giving height
        // 1080.
        LogUtils.e("print", "hideVirtualButtons...");
        View decorView = getWindow().getDecorView();
        changeListener = new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                LogUtils.e("print", "onLayoutChange...");
                if (!isSmall) {
                    int landWidth = getResources().getDisplayMetrics().widthPixels;
                    int landHeight = getResources().getDisplayMetrics().heightPixels;
                    if (landWidth < landHeight) {
                        int temp = landWidth;
                        landWidth = landHeight;
                        landHeight = temp;
                    }

                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    int width = wm.getDefaultDisplay().getWidth();
                    LogUtils.e("print", "window_width=" + width);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, landHeight);
                    frameLayout.setLayoutParams(params);
                    LogUtils.e("print", "landWidth=" + landWidth + "   landHeight=" + landHeight);
                    if (fragment != null) {
                        fragment.hideNagitiveBar(width);
                    }

                    decorView.removeOnLayoutChangeListener(changeListener);
                }
            }
        };
        decorView.addOnLayoutChangeListener(changeListener);
    }

    /**
     * 处理横屏逻辑
     */
    private void LandPlay() {

        // Fills the screen with the player and removes the top bar; isSmall false makes back
        // return to portrait instead of leaving the page.
        LogUtils.e("print", "LandPlay...");
        topBarutils.removeView();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        LogUtils.e("print", "window_width=" + width);
        int landWidth = getResources().getDisplayMetrics().widthPixels;
        int landHeight = getResources().getDisplayMetrics().heightPixels;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(params);
        isSmall = false;
    }

    /**
     * 处理竖屏逻辑
     */
    private void PortraitPlay() {

        // Restores the top bar and the cached 16:9 size with its 40 dp top margin; isSmall is
        // reset by the back key, not here.
        topBarutils.addView(this);
        width = width == 0 ? getResources().getDisplayMetrics().widthPixels : width;
        int dpi = getResources().getDisplayMetrics().densityDpi;
        viewHeight = viewHeight == 0 ? width * 9 / 16 : viewHeight;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, viewHeight);
        params.topMargin = (int) (40 * dpi / 160.0);

        frameLayout.setLayoutParams(params);
    }

    /**
     * Sends the stored login pair as one entry, such as {"NEEDSTOKEN": "<token>"}, under
     * app_token; nothing is sent before get_token or after logout, when key and value are null.
     */
    private void sendToken() {
        Log.e("print", "send...");
        SharedPreferences tokenSP = getSharedPreferences("user", Context.MODE_APPEND);
        String key = tokenSP.getString("key", null);
        String value = tokenSP.getString("value", null);
        Map<String, String> payload = new HashMap<>();
        payload.put(key, value);
        if (key != null && value != null && jockey != null && webView != null) {
            jockey.send("app_token", webView, payload);
        }
    }


    /**
     * Asks the page for the lesson after the given one; the get_next_lesson handler turns the
     * lesson data the page sends into playback.
     */
    public void getNextLesson(String currCourseId, String currLessonId) {
        Map<String, String> payload = new HashMap<>();
        payload.put("courseid", currCourseId);
        payload.put("lessonid", currLessonId);
        if (jockey != null && webView != null) {
            jockey.send("next_lesson", webView, payload);
            LogUtils.e("print", "获取下一个课时的信息：" + payload);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // UPLOAD_CODE answers whichever upload callback is pending, SCAN_CODE forwards the scanned
        // text, and super always runs last.
        LogUtils.e("print", "onActivityResult...requestCode=" + requestCode + "  resultCode=" + resultCode + "  intent=" + intent);
        if (requestCode == UPLOAD_CODE) {
            Uri result = null;
            // A camera capture returns OK with no intent, so the prepared cameraImageUri is used;
            // a picker returns its choice as intent data. A cancel leaves result null.
            if (resultCode == RESULT_OK && intent == null && cameraImageUri != null) {
                LogUtils.e("print", "cameraImageUri=" + cameraImageUri);
                result = cameraImageUri;
            } else {
                if (intent != null && resultCode == RESULT_OK) {
                    result = intent.getData();
                }
            }

            LogUtils.e("print", "result2..." + result);
            // When nothing was chosen and a single-Uri callback is pending, that callback gets
            // null and the method returns.
            if (result == null && valueCallback != null) {
                valueCallback.onReceiveValue(null);
                valueCallback = null;
                return;
            }
            // From Lollipop the array callback from onShowFileChooser is answered, with null for
            // no choice or a one-element array; older versions answer the single-Uri callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (pathCallback == null) return;
                if (result == null) {
                    pathCallback.onReceiveValue(null);
                    pathCallback = null;
                } else {
                    Uri uri[] = {result};
                    pathCallback.onReceiveValue(uri);
                    pathCallback = null;
                }
            } else {
                if (valueCallback == null) return;
                valueCallback.onReceiveValue(result);
                valueCallback = null;
            }
        } else if (requestCode == SCAN_CODE) {
            if (intent != null) {
                // The scanner returns its text in the SCAN_RESULT extra; it reaches the page as
                // {"data": text}.
                String stringExtra = intent.getStringExtra("SCAN_RESULT");
                Log.e("二维码扫描结果", stringExtra);
                Map<String, String> data = new HashMap<>();
                data.put("data", stringExtra);
                jockey.send("app_scan_result", webView, data);
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);

    }

    /**
     * Fetches version data and applies its settings: downloadUrl is taken only if none is set yet,
     * schoolId and the log server address are always replaced. A higher versionCode opens a
     * non-cancelable update dialog; otherwise a toast appears only when isLoginTest is false.
     */
    public void versionTest(final boolean isLoginTest) {

        final int versionCode = CommonUtil.getVersionCode(this);
        Utils.getNewestVersion(new KeTangTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e("print", "本地版本：" + versionCode + "  最新版本：" + object.toString());
                try {
                    JSONObject root = new JSONObject(object + "");

                    if (root.has("downloadUrl")) {
                        if (TextUtils.isEmpty(IcString.downloadUrl))
                            IcString.downloadUrl = root.getString("downloadUrl");
                    }
                    if (root.has("schoolId")) {
                        IcString.schoolId = "" + root.getInt("schoolId");
                    }

                    if (root.has("logServer")) {
                        IcString.LOG_REPORT_PATH = root.getString("logServer");
                    }

                    String versionStr = root.getString("versionCode");
                    // An empty versionCode gives 0, which is never newer than the installed
                    // version.
                    int newVersionCode = 0;
                    if (!TextUtils.isEmpty(versionStr)) {
                        newVersionCode = Integer.parseInt(versionStr);
                    }
                    if (IcString.isTest) {
                        Toast.makeText(WebMainActivity.this, "当前build版本：" + versionCode, Toast.LENGTH_SHORT).show();
                    }
                    if (newVersionCode > versionCode) {
                        String url = root.getString("url");
                        String desc = root.getString("versionDesc");
                        String versionName = root.getString("versionName");
                        appName = "";
                        if (root.has("appName")) {
                            appName = root.getString("appName");
                        }
                        // The description arrives URL-encoded and is decoded as UTF-8 before
                        // display.
                        final String versionDesc = URLDecoder.decode(desc, "utf-8");
                        LogUtils.e("print", "最新版本信息；url=" + url + "  versionDesc=" + versionDesc);

                        AlertDialog.Builder builder = new AlertDialog.Builder(WebMainActivity.this);

                        final AlertDialog show = builder.setCancelable(false).setView(R.layout.new_version_show_layout).show();
                        TextView title = (TextView) show.findViewById(R.id.title);
                        TextView content = (TextView) show.findViewById(R.id.version_content);
                        Button cancel = (Button) show.findViewById(R.id.cancel);
                        Button update = (Button) show.findViewById(R.id.update);
                        ScrollView scroll_content = (ScrollView) show.findViewById(R.id.scroll_content);

                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scroll_content.getLayoutParams();

                        // The scroll area gets the screen height minus 200 dp: 1920 pixels at
                        // density 3 leave 1920 - 600 = 1320.
                        layoutParams.height = (int) (getResources().getDisplayMetrics().heightPixels - 200 * getResources().getDisplayMetrics().density);

                        scroll_content.setLayoutParams(layoutParams);

                        title.setText(appName + versionName + "版本升级通知");
                        content.setText(versionDesc);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                show.dismiss();
                            }
                        });
                        update.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showUpdateDialog(versionDesc, url, show);
                            }
                        });
                    } else if (!isLoginTest) {
                        Toast.makeText(WebMainActivity.this, "当前已经是最新版本了", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                Toast.makeText(WebMainActivity.this, "版本检测失败！", Toast.LENGTH_SHORT).show();
            }
        }, WebMainActivity.this);
    }

    private String appName;

    /**
     * Network types 1, 2 and 3 download the package with progress shown in the dialog, then
     * dismiss it and install the file; -1 shows a toast. Errors dismiss the dialog and toast on
     * the UI thread.
     */
    private void showUpdateDialog(String msg, String updateUrl, final AlertDialog dialog) {

        int netype = NetWorkState.GetNetype(this);
        switch (netype) {
            case 1:
            case 2:
            case 3:
                final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progress);
                Utils.getNewVersionApk(new KeTangTask.IDownloadListener() {
                    @Override
                    public void upgradeProgress(final float progress, String lastFileName) {
                        if (progressBar != null) {
                            progressBar.setProgress((int) progress);
                        }
                    }

                    @Override
                    public void completed(File file) {
                        if (dialog != null)
                            dialog.dismiss();
                        Utils.installApk(WebMainActivity.this, file);
                    }

                    @Override
                    public void start() {

                    }

                    @Override
                    public void error(String msg) {
                        if (dialog != null)
                            dialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(WebMainActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }, updateUrl);
                break;

            case -1:
                Toast.makeText(this, "请先连接网络", Toast.LENGTH_SHORT).show();
                break;
        }
    }


    /**
     * Sends the learning position of a lesson to the page as app_lesson_learn_position_update;
     * position is whole seconds as text, see UpdatePlayProgressEvent.
     */
    public void sendPlayProgress(String courseId, String lessonId, String position, String state) {
        if (jockey != null && webView != null) {
            Map<Object, Object> payload = new HashMap<>();
            payload.put("courseid", courseId);
            payload.put("lessonid", lessonId);
            payload.put("position", position);
            payload.put("state", state);
            LogUtils.e("print", "app学习进度发送给h5的数据：" + payload);
            jockey.send("app_lesson_learn_position_update", webView, payload);
        }
    }

    /**
     * Stores pausePlay before sending, so the next play request and page navigation see it.
     */
    public void sendOrder2H5(String interfaceName, Object payload, boolean pausePlay) {
        this.pausePlay = pausePlay;
        if (jockey != null && webView != null) {
            jockey.send(interfaceName, webView, payload);
        }
    }

    /**
     * 处理微信支付结果
     *
     * @param payResult
     */
    private void payResultHandle(int payResult) {
        // Codes from the payment broadcast: -2 cancelled, -1 error, 0 done. For non-gift orders
        // each case goes back one page; a finished gift payment instead shows the gift in
        // full-screen mode and sends pay_gift_success with the stored order.
        switch (payResult) {
            case -2:
                Toast.makeText(this, "订单取消", Toast.LENGTH_SHORT).show();
                if (!isGift) {
                    webView.goBack();
                }
                break;
            case -1:
                Toast.makeText(this, "订单错误", Toast.LENGTH_SHORT).show();
                if (!isGift) {
                    webView.goBack();
                }
                break;
            case 0:
                Toast.makeText(this, "支付完成", Toast.LENGTH_SHORT).show();
                if (!isGift) {
                    webView.goBack();
                } else if (lastPay != null && jockey != null) {
                    LogUtils.e("print", "当前时小屏吗：" + fragment.isSmall());
                    if (!fragment.isSmall()) {
                        fragment.showSelfSendGiftResult();
                    }
                    jockey.send("pay_gift_success", webView, lastPay);
                }
                break;
        }
    }

    /**
     * Permission request codes; each also indexes permissionMsg, so 0 is the storage text, 1 the
     * camera text and 2 the microphone text.
     */
    private static final int REQUEST_SDCARD = 0;
    private static final int REQUEST_CAMARE = 1;
    private static final int REQUEST_MIC = 2;

    private String[] permissionMsg = {
            "缓存需要SD卡读写权限，不允许会缓存失败！",
            "直播互动需要摄像头权限，不允许会导致无法互动",
            "直播互动需要麦克风权限,不允许会导致无法互动！"
    };


    /**
     * 请求微信支付信息
     *
     * @param payStr
     */
    public void pay(final String payStr) {

        // In the server reply, error 1 means the data field holds a usable WeChat order; any other
        // value is reported and a failure toast is shown.
        Toast.makeText(this, "获取订单中...", Toast.LENGTH_SHORT).show();
        try {
            Log.e("print", "支付信息：" + payStr);
            JSONObject json = new JSONObject(payStr);
            if (json != null) {
                int error = json.getInt("error");
                if (error == 1) {

                    //微信支付
                    if (!wxVersionIsOk()) {
                        LogReportUtil.getInstance().sendLogToServer("wxPay", "微信支付时本地微信版本太低不支持微信支付", null, null, null, "Pay-Fail-1", "用户微信版本太低不支持微信支付", LogReportUtil.INFO, null, null, null, null, null);
                        return;
                    }

                    String data = json.getString("data");
                    String replace = data.replaceAll("\\\\", "");

                    LogUtils.e("print5", "data=" + data);
                    // The order fields are copied one to one into a PayReq; the request only hands
                    // them to the WeChat app, and the result comes back later through the
                    // payResult broadcast.
                    JSONObject root = new JSONObject(data);

                    String appId = root.getString("appid");
                    String partnerid = root.getString("partnerid");
                    String prepayid = root.getString("prepayid");
                    String packageAge = root.getString("package");
                    String nonceStr = root.getString("noncestr");
                    String timeStamp = root.getString("timestamp");
                    String sign = root.getString("sign");

                    LogUtils.e("print5", "appId=" + appId + "  timeStamp" + timeStamp + "  nonceStr=" + nonceStr + "  package=" + packageAge + "  prepay_id=" + prepayid + "  paySign=" + sign);

                    PayReq req = new PayReq();
                    req.appId = appId;
                    req.partnerId = partnerid;
                    req.prepayId = prepayid;
                    req.nonceStr = nonceStr;
                    req.timeStamp = timeStamp;
                    req.packageValue = packageAge;
                    req.sign = sign;
                    req.extData = "app data"; // optional
                    // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
                    boolean sent = api.sendReq(req);
                    // A false return means the request did not reach the WeChat app; it is
                    // reported and a failure toast is shown.
                    if (!sent) {
                        LogReportUtil.getInstance().sendLogToServer("wxPay", "微信支付请求服务器后返回的数据向微信APP发送不成功", null, null,
                                "服务器返回的支付信息数据：" + json, "Pay-Fail-1", null, LogReportUtil.WARNING, null, null, null, null, null);
                        Toast.makeText(this, "支付失败!", Toast.LENGTH_SHORT).show();
                    }
                    LogUtils.e("print", "掉起微信app支付" + sent);
                } else {
                    LogReportUtil.getInstance().sendLogToServer("wxPay", "微信支付请求服务器后返回的数据不正常", null, null,
                            "服务器返回的支付信息数据：" + json + " error=" + error, "Pay-Fail-1", "根据error的值去查微信支付的错误码(老陈提供的)", LogReportUtil.ERROR, null, null, null, null, null);
                    Toast.makeText(this, "支付失败!", Toast.LENGTH_SHORT).show();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogReportUtil.getInstance().sendLogToServer("wxPay", "微信支付时请求服务器返回的json数据格式不正确解析错误", null, null,
                    "服务器返回的支付信息数据：" + payStr + "  错误种类：JSONException=" + e.toString(), "Pay-Fail-1", "根据服务器的数据对比格式是否正确", LogReportUtil.ERROR, null, null, null, null, null);
        } catch (Exception e) {

        }
    }

    //微信支付api
    private IWXAPI api;

    /**
     * Creates the WeChat API for IcString.APP_ID and compares the installed app's supported API
     * level with a fixed minimum; below it, a toast explains that payment is not possible.
     */
    private boolean wxVersionIsOk() {
        api = WXAPIFactory.createWXAPI(this, IcString.APP_ID, true);
        boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
        if (!isPaySupported) {
            Toast.makeText(this, "当前微信版本太低，无法支付...", Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Continues the chain begun by openRequestPerssion: camera leads to the microphone request
        // and the microphone to storage, whether or not each was granted. A refusal only shows a
        // toast.
        if (requestCode == REQUEST_CAMARE) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //权限GET
            } else {
                Toast.makeText(this, "没有打开摄像头权限,无法进行直播！", Toast.LENGTH_SHORT).show();
            }
            open_perssion(Manifest.permission.RECORD_AUDIO, REQUEST_MIC, REQUEST_MIC);
        } else if (requestCode == REQUEST_MIC) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //权限GET
            } else {
                Toast.makeText(this, "没有打开麦克风权限,无法进行直播！", Toast.LENGTH_SHORT).show();
            }
            open_perssion(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_SDCARD, REQUEST_SDCARD);
        } else if (requestCode == REQUEST_SDCARD) {
            Log.i(TAG, "Received response for Camera permission request.");
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //获取到权限可以做操作
            } else {
                Toast.makeText(this, "没有打开读写权限,无法缓存视频！", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 打开指定权限，已有权限返回true;  否则发起请求并返回false
     *
     * @param permissions
     * @param messageIndex 提示信息在permissionMsg中的下标
     */
    public boolean open_perssion(String permissions, int messageIndex, int requestCode) {
        // Returns true when the permission is already granted; otherwise it starts a request and
        // returns false, and the answer arrives in onRequestPermissionsResult.
        boolean hasPermissions = true;
        if (ActivityCompat.checkSelfPermission(this, permissions) != PackageManager.PERMISSION_GRANTED) {
            requestSDCarePermission(permissions, permissionMsg[messageIndex], requestCode);
            hasPermissions = false;
        }
        return hasPermissions;
    }

    /**
     * Both branches request the single permission with the same code, so the user is always asked
     * directly.
     */
    private void requestSDCarePermission(String permission, String text, int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        } else {
            // 直接请求权限。
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }


    /**
     * 请求动态权限
     */
    public void openRequestPerssion() {

        // Each step moves on only when the previous permission was already granted. Example:
        // camera granted and microphone missing asks for the microphone, and its answer then
        // triggers the storage request from onRequestPermissionsResult.
        boolean hasCamera = open_perssion(Manifest.permission.CAMERA, REQUEST_CAMARE, REQUEST_CAMARE);
        if (hasCamera) {
            boolean hasMic = open_perssion(Manifest.permission.RECORD_AUDIO, REQUEST_MIC, REQUEST_MIC);
            if (hasMic) {
                open_perssion(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_SDCARD, REQUEST_SDCARD);
            }
        }
    }

}
