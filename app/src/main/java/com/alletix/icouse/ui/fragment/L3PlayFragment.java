package com.alletix.icouse.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import cn.tee3.avd.MScreen;
import cn.tee3.avd.VideoDevice;
import com.alletix.db.CacheDbCenter;
import com.alletix.db.DbString;
import com.alletix.db.DownloadCache;
import com.alletix.download.DownloadTestUtil;
import com.alletix.download.HttpUtils;
import com.alletix.download.KeTangTask;
import com.alletix.download.NetWorkState;
import com.alletix.download.bean.CacheDbBean;
import com.alletix.download.bean.ToastEvent;
import com.alletix.download.bean.UpdateProgressToH5Event;
import com.alletix.icouse.IcString;
import com.alletix.icouse.R;
import com.alletix.icouse.bean.ChanageDanMuAndGiftEvent;
import com.alletix.icouse.bean.GiftBean;
import com.alletix.icouse.bean.SendGiftBean;
import com.alletix.icouse.bean.UpdatePlayProgressEvent;
import com.alletix.icouse.ui.activity.WebMainActivity;
import com.alletix.icouse.ui.interactive.MeetingEvents.DeviceComparator;
import com.alletix.icouse.ui.interactive.MeetingEvents.RoleLevelPrivilege;
import com.alletix.icouse.ui.interactive.MeetingManager;
import com.alletix.icouse.ui.interactive.STRoomService;
import com.alletix.icouse.ui.interactive.fragment.LiveVideoShowFragment;
import com.alletix.icouse.ui.interactive.fragment.ShareSreenShowFragment;
import com.alletix.icouse.utils.BrightnessTools;
import com.alletix.icouse.utils.ChargeUtil;
import com.alletix.icouse.utils.ImageUtil;
import com.alletix.icouse.utils.LogReportUtil;
import com.alletix.icouse.utils.LogUtils;
import com.alletix.icouse.utils.NetState;
import com.alletix.icouse.utils.ToastUtil;
import com.alletix.icouse.utils.Utils;
import com.alletix.icouse.widget.DanmuTextView;
import com.alletix.icouse.widget.FreeGiftBtn;
import com.alletix.icouse.widget.GiftButton;
import com.alletix.icouse.widget.SendGiftShow;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import de.greenrobot.event.EventBus;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.media.IjkVideoView;

/**
 * Implementing OnAudioFocusChangeListener lets requestAudioFocus and abandonAudioFocus register
 * this fragment itself with AudioManager, so focus changes arrive in onAudioFocusChange.
 */
public class L3PlayFragment extends Fragment implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Outlet to the hosting page. onSendMsgToH5 carries chat text, order messages and gift payment
     * maps, and its flag is true only for the gift maps built in initGiftContent and
     * showGiftDialog. onSendPlayMsgToH5 carries the playType/playStatus map from
     * sendPlayStatusAndPlayType.
     */
    public interface IOnSendMsgToH5Listener {
        void onSendMsgToH5(Map<Object, Object> msg, boolean flag);

        void onSendPlayMsgToH5(Map<Object, Object> msg);
    }

    /**
     * Asks the host to show the player embedded (true) or full screen (false); no caller in this
     * class reads the returned boolean.
     */
    public interface IOnScreenStateChanagedListener {
        boolean onScreenStateChanaged(boolean isSmall);
    }

    /**
     * These order names match the literals that allowChat passes to showChoiceDialog, whose
     * confirm handler switches on the same strings.
     */
    private static final String ORDER_SING_LOGIN = "sign_login";
    private static final String ORDER_SIGN_UP = "sign_up";
    private static final String ORDER_BUY_COURSE = "buy_course";
    private static final String ORDER_NO_CHAT = "no_chat";
    private static final String VIDEO_PATH = "videoPath";
    /**
     * Message types that sendOrder puts under data.messType when asking to speak or reporting
     * camera and microphone state to the page.
     */
    public static String ORDER_SPEAK = "applySpeak", ORDER_CAMERA = "applyWebcam", ORDER_MIC = "applyMic";
    public static String ALLOW_SPEAK = "allowSpeak";
    /**
     * Status strings sent with orders. NEGATIVE turns a request or device off and POSITIVE turns
     * it on. POSITIVE2 is sent for speaking once it is active: after allowSpeak grants it, when
     * free mode is detected, and when the audio-state callback reports the microphone open.
     */
    public static String POSITIVE2 = "2", POSITIVE = "1", NEGATIVE = "0";
    /**
     * Play-state codes attached to UpdatePlayProgressEvent posts: START from onPrepared, PAUSE
     * from the pause button, CHANGE before a definition switch, LESSON_CHANGE when hidden or
     * handed to interaction, END on completion and NORMAL from the five-minute progress timer.
     */
    private static String PLAY_UNKNOWN = "0";
    private static String PLAY_START = "1";
    private static String PLAY_PAUSE = "2";
    private static String PLAY_CHANGE = "3";
    private static String PLAY_LESSON_CHANGE = "4";
    private static String PLAY_BG = "5";
    private static String PLAY_END = "6";
    private static String PLAY_NORMAL = "7";
    /**
     * Chat input opens only when both this and siteallowchat are true. initUserNews sets them from
     * "1"/"0" strings, and any other value leaves the previous setting unchanged.
     */
    public boolean lessonallowchat;
    private boolean siteallowchat;
    private String userId;
    private String userName;
    private String headImageUrl;
    /**
     * Video in focus, with its owner, set by the loudest-audio callback and by roll events.
     * setShowDevices lets this video replace one of the two windows, and ProcessRollEvent
     * unsubscribes the previous one when focus moves to another user.
     */
    private String Focused_UserId;
    private String Focused_VideoId;
    private AudioManager audioManager;
    /**
     * Playlist path of a fully downloaded lesson, set by videoIsDownload; switchDefinition goes
     * back to it when the cached definition is picked again.
     */
    private String cachePath;
    /**
     * Polls the live status URI every 5 s after the stream reports "stop". It is cancelled when
     * the state returns to "run", and also by show(), hide() and onDestroy, so at most one poll
     * runs.
     */
    private Timer checkLiveTimer;
    /**
     * Screen brightness on the 0..255 scale, read in show() and moved 5 at a time by
     * setBrightness.
     */
    private int currBrightness;
    private TextView play_button, play_out, play_next;
    private ImageView quanping;
    private ProgressBar loadingBar;
    /**
     * Recorded-lesson controls disappear this many milliseconds after the last tap that showed
     * them.
     */
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
    /**
     * Set on ACTION_DOWN and cleared as soon as a volume, brightness or seek gesture fires. If it
     * is still true at ACTION_UP, the touch counts as a tap and toggles the controls.
     */
    private boolean showContrlView;
    private RelativeLayout play_layout;
    private IjkVideoView videoView;
    private String mVideoPath;
    private View bg_view;
    private TextView currTime, endTime;
    private SeekBar play_progress;
    private LinearLayout play_progress_layout;
    private ImageView pause;
    /**
     * True while the player is embedded in the page. landPlay clears it and portraitPlay sets it.
     * Danmu messages are added only when it is false, and a join that succeeds while it is true is
     * undone at once with back().
     */
    private boolean isSmall = true;
    /**
     * Tracks whether the live controls are on screen, so playLiveVideo can toggle them on each
     * tap.
     */
    private boolean controlIsShow = false;
    private ImageButton quanping_live;
    private RelativeLayout live_quanping_control;
    private RelativeLayout record_control;
    private Button speed_switch_btn, speed_btn_05, speed_btn_10, speed_btn_15, speed_btn_20, definition_btn, definition_btn_3, definition_btn_2, definition_btn_1;
    private ImageView play_bgIV;
    private String coursePoster;
    private Button back_play, back_btn, videoBtn;
    private Button ivMicctlBtn;
    private TextView download_tv, lesson_titleTV;
    private String currLessonId, currCourseId;
    private EditText input_chat;
    private LinearLayout speed_select_layout, definition_select_layout, input_chat_layout;
    private LinearLayout interactive_layout;
    /**
     * Mirrors the visibility of definition_select_layout, so the definition button can toggle the
     * picker and other paths can close it.
     */
    private boolean definitionSelectIsShow;
    private ImageButton refresh_btn;
    private Button send_chat_btn;
    private String roomId = null;
    /**
     * passwd is passed to MeetingManager Init and Join. ismember and isFree hold "1"/"0" strings
     * from initUserNews, and allowChat uses them to choose between allowing chat and offering
     * sign-up or purchase.
     */
    private String passwd = "", ismember = "0", isFree = "0";
    private ImageButton gift_btn, chat_button;
    private TextView text_currCount;
    private int leftMargin, bottomMargin, height, width;
    /**
     * Wall-clock milliseconds at which show() began and hide() ran; log reports send both divided
     * by 1000, as seconds.
     */
    private long startTime, stopTime;
    private float density;
    private boolean isLogin = false;
    public boolean canChat = true;
    /**
     * Set by the sign-up and purchase dialogs, then forwarded to the page through joinTheCourse
     * the next time portraitPlay runs.
     */
    private boolean pausePlay;
    /**
     * Player positions in ms, taken when the player is prepared and when stopPlayer runs; log
     * reports send them as seconds.
     */
    private int startPosition, stopPosition;
    /**
     * currPosition is the resume point in ms: show() sets it from seconds times 1000, and the play
     * button sets it to -1 so a manual replay starts from the beginning. lastPostition is the
     * point pausePlay saves for recoverPlay.
     */
    private long lastPostition, currPosition;
    private FrameLayout.LayoutParams layoutParams;
    private ScrollView gift_show_scrollView, msg_content_scrollView;
    private LinearLayout dan_mu_layout;
    private LinearLayout gift_show_layout;
    /**
     * Gift animations waiting for a slot. addSendGiftMsg shows at most three at once, and
     * createGiftShow takes the oldest waiting entry when one of them ends.
     */
    private List<SendGiftBean> waitShows = new ArrayList<SendGiftBean>();
    private View isRtmp_v;
    /**
     * Chosen by show(). It selects live or recorded behaviour for gestures, error handling,
     * progress reports and charging.
     */
    private boolean playIsLive;
    /**
     * Live status endpoint taken from the watchCount response. When it is empty,
     * playExceptionHanding treats an error the same way as for a recorded lesson.
     */
    private String bwliveStatusUri;
    /**
     * Shared timer for short delayed UI tasks and for the one-second progress updater. hide()
     * cancels and nulls it, and each user creates a new one when it is null, because a cancelled
     * Timer throws on schedule.
     */
    private Timer timer;
    private LinearLayout dan_mu_and_gift_linearLayout;
    private ImageButton handsUpBtn;
    private LinearLayout free_gift_show_layout;
    private TextView handUpBtnTips;
    private ImageButton switchBtnFake;
    private FrameLayout localFL, switchFL;
    private RelativeLayout localFLParnt;
    private FrameLayout remoteFL;
    private FrameLayout screenFL;
    private LiveVideoShowFragment localFrg;
    private LiveVideoShowFragment remoteFrg;
    private ShareSreenShowFragment screenFrg;
    private IOnSendMsgToH5Listener sendMsgListener;
    /**
     * Stream URLs indexed by definition minus one: definition 1 at index 0, 2 at index 1 and 3 at
     * index 2.
     */
    private List<String> twoM3U8Urls;
    private TextView tvSound, tv_brightness;
    /**
     * Raw pointer position of the previous drag step in showMoveView. lastL and lastB keep the
     * last left and bottom edges that were applied, which the local-window avoidance compares
     * against.
     */
    private int lastX, lastY;
    private int lastL, lastB;
    /**
     * Gesture origin in view coordinates. After each 15 s seek it is moved to the current point,
     * so a long swipe seeks once for every further 100 px.
     */
    private float startX, startY, downX, downY;
    /**
     * Original layout params of the floating remote window and the shared-screen window, captured
     * in onCreateView. back() and reflshInteractiveView restore them after swaps and margin
     * changes.
     */
    private FrameLayout.LayoutParams remoteInitParams;
    private ViewGroup.LayoutParams sreenInitParams;
    /**
     * Videos chosen by setShowDevices for the large screen window (curDevice) and the small remote
     * window (preDevice); a null value hides that window.
     */
    VideoDevice curDevice = null, preDevice = null;
    private IOnScreenStateChanagedListener listener;
    /**
     * True while the local microphone is meant to be muted. The audio-state callback mutes the
     * microphone again whenever this is set.
     */
    private boolean isMuteMic = true;
    /**
     * True while the remote camera fills the large window and the shared screen floats. The remote
     * and screen touch listeners swap between dragging and control toggling on this flag.
     */
    private boolean isChangeScree = false, isMove = false, isInteraction = false;
    private List<GiftBean> giftList;
    /**
     * Cleared by prohibitMic and prohibitCam when the teacher forbids the device, and restored by
     * allowMic, allowCam, back() and a new hands-up request; the camera and microphone buttons
     * refuse to act while the matching flag is false.
     */
    private boolean agreeOpenMic = true;
    private boolean agreeOpenCam = true;
    /**
     * Count of the last gift sent. showSelfSendGiftResult reuses it together with currPayGiftBean
     * to show the user's own gift once payment returns.
     */
    private int gift_curr_num;
    private GiftBean currPayGiftBean;
    private List<GiftBean> freeGift = new ArrayList<>();
    private List<GiftBean> paygift = new ArrayList<>();
    /**
     * -1 means no cached copy (cacheDefinition) or no definition known (currDefinition); otherwise
     * each holds 1..3. Playback is from the local cache when the two are equal and not -1.
     */
    private int cacheDefinition = -1, currDefinition = -1;
    /**
     * progressTimer is the 60 s playback watchdog started by videoViewStart. proTimer reports
     * recorded-lesson progress every five minutes.
     */
    private Timer progressTimer, proTimer;
    private boolean bOnVoiceIncentive = false;
    private boolean bInRollMode = false; // 是否滚动播放中
    private boolean isHide = false; //直播时是否已隐藏
    private boolean isInteractiving = false; // 是否正在进入互动直播教室
    private boolean isBackChat = false;  //是否正在语聊状态页面
    private boolean isHandsUp = false;  //是否正在举手
    private boolean hasHandsUp = false;  //是否已经举手
    private boolean isUnHandsUp = false;  //是否正在取消举手
    private boolean localViewIsOpen = false; // 本地画面是否已经打开
    private boolean remoteViewIsOpen = false; // 远端画面是否已经打开
    /**
     * Path given to getInstance replaces this value, and onCreateView copies it into mVideoPath
     * before show() sets the path that plays.
     */
    String path = "http://vod.example:8086/playUris.m3u8?token=TOKEN_PLACEHOLDER&vid2=VIDEO_ID_PLACEHOLDER";
    /**
     * Request code for the system write-settings screen that setSystemSetting opens when
     * brightness cannot yet be written.
     */
    private int REQUEST_CODE = 1001;
    /**
     * Set when a next-lesson request is sent and cleared by show(), so repeated taps on play_next
     * send only one request per lesson.
     */
    public boolean toGetNext = false;
    /**
     * Remembers that pausePlay stopped a playing video, so recoverPlay resumes only in that case.
     */
    private boolean videoViewIsPlaying = false;
    /**
     * Set when the user confirms sign-up or purchase; portraitPlay then asks the page to take over
     * and clears it.
     */
    private boolean refreshH5Page = false; // 刷新前端h5页面
    public boolean ispPureInteraction = false; // 是纯互动的form
    /**
     * Speaking mode from the interaction query: "-1" until a query answers, "1" when speaking
     * needs hands-up approval, "2" for free speaking.
     */
    private String interactMode = "-1";


    /**
     * Handler that runs the delayed hide of the recorded controls; delayedHide is the only code
     * that posts to it.
     */
    private final Handler mHideHandler = new Handler();
    /**
     * Collapses the recorded-lesson controls and both pickers, and resets the two visibility flags
     * so the next tap shows them again.
     */
    private final Runnable mHideRunabe = new Runnable() {
        @Override
        public void run() {
            if (record_control != null) {
                if (record_control.getVisibility() == View.VISIBLE) {
                    record_control.setVisibility(View.GONE);
                    speed_select_layout.setVisibility(View.GONE);
                    definition_select_layout.setVisibility(View.GONE);
                    definitionSelectIsShow = false;
                    controlIsShow = false;
                }
            }
        }
    };

    // 1: start playback, 2: reload the current path paused and seek back to the saved position
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    LogUtils.e("Handler",
                            " hander\u4e2d\u4e8b\u4ef6 \u5904\u7406\u89c6\u9891\u64ad\u653e===================  ");
                    videoStart();
                    break;
                case 2:
                    if (videoView != null) {
                        videoView.setVideoPath(mVideoPath);
                        videoView.pause();
                    }
                    seekTo(currPosition);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Minimum travel in pixels before a vertical swipe changes volume or brightness, or a
     * horizontal swipe seeks.
     */
    private int FACTOR = 100;
    /**
     * Position captured by hide() when it stops a playing video; it is sent with the LESSON_CHANGE
     * progress report.
     */
    private int outPosition = -1;

    /**
     * Removing before posting keeps a single pending hide, so each tap restarts the 3000 ms
     * countdown instead of stacking several hides.
     */
    private void delayedHide(int delayMillis) {
        mHideHandler.removeCallbacks(mHideRunabe);
        mHideHandler.postDelayed(mHideRunabe, delayMillis);
    }

    /**
     * Every call returns a new player for the screen that hosts it, with videoPath as the path that
     * onCreateView assigns; show() sets the path that actually plays.
     */
    public static L3PlayFragment getInstance(String videoPath) {
        L3PlayFragment fragment = new L3PlayFragment();
        fragment.path = videoPath;
        return fragment;
    }


    /**
     * Binds every view by id first, because initEvents dereferences each view it attaches a
     * listener to, and remoteFL and screenFL must exist before their default layout params are
     * saved.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play_l3, container, false);
        bg_view = view.findViewById(R.id.bg_view);
        videoView = (IjkVideoView) view.findViewById(R.id.ijkVideoView);
        play_button = (TextView) view.findViewById(R.id.play_button);
        play_out = (TextView) view.findViewById(R.id.play_out);
        play_next = (TextView) view.findViewById(R.id.play_next);
        play_layout = (RelativeLayout) view.findViewById(R.id.playBtn_layout);
        loadingBar = (ProgressBar) view.findViewById(R.id.progressBar);
        quanping = (ImageView) view.findViewById(R.id.quanping);
        currTime = (TextView) view.findViewById(R.id.currTime);
        endTime = (TextView) view.findViewById(R.id.end_time);
        play_progress = (SeekBar) view.findViewById(R.id.play_progress);
        play_progress_layout = (LinearLayout) view.findViewById(R.id.play_progress_layout);
        pause = (ImageView) view.findViewById(R.id.pause);
        play_bgIV = (ImageView) view.findViewById(R.id.play_bgIV);
        live_quanping_control = (RelativeLayout) view.findViewById(R.id.live_quanping_control);
        quanping_live = (ImageButton) view.findViewById(R.id.quanping_live);
        record_control = (RelativeLayout) view.findViewById(R.id.record_control);
        speed_switch_btn = (Button) view.findViewById(R.id.speed_switch_btn);
        speed_select_layout = (LinearLayout) view.findViewById(R.id.speed_select_layout);
        speed_btn_05 = (Button) view.findViewById(R.id.speed_btn_05);
        speed_btn_10 = (Button) view.findViewById(R.id.speed_btn_1);
        speed_btn_15 = (Button) view.findViewById(R.id.speed_btn_15);
        speed_btn_20 = (Button) view.findViewById(R.id.speed_btn_20);
        definition_btn = (Button) view.findViewById(R.id.definition_btn);
        definition_select_layout = (LinearLayout) view.findViewById(R.id.definition_select_layout);
        definition_btn_3 = (Button) view.findViewById(R.id.definition_btn_3);
        definition_btn_2 = (Button) view.findViewById(R.id.definition_btn_2);
        definition_btn_1 = (Button) view.findViewById(R.id.definition_btn_1);
        download_tv = (TextView) view.findViewById(R.id.download_tv);
        back_play = (Button) view.findViewById(R.id.back_play);
        lesson_titleTV = (TextView) view.findViewById(R.id.lesson_titleTV);
        back_btn = (Button) view.findViewById(R.id.back_btn);
        refresh_btn = (ImageButton) view.findViewById(R.id.refresh_btn);
        send_chat_btn = (Button) view.findViewById(R.id.send_msg_btn);
        gift_btn = (ImageButton) view.findViewById(R.id.gift_button);
        input_chat = (EditText) view.findViewById(R.id.input_chat_et);
        text_currCount = (TextView) view.findViewById(R.id.text_currCount);
        chat_button = (ImageButton) view.findViewById(R.id.chat_button);
        input_chat_layout = (LinearLayout) view.findViewById(R.id.input_chat_layout);
        isRtmp_v = view.findViewById(R.id.isRtmp);
        dan_mu_layout = (LinearLayout) view.findViewById(R.id.dan_mu_layout);
        msg_content_scrollView = (ScrollView) view.findViewById(R.id.msg_content_scrollView);
        gift_show_scrollView = (ScrollView) view.findViewById(R.id.gift_show_scrollView);
        gift_show_layout = (LinearLayout) view.findViewById(R.id.gift_show_layout);
        dan_mu_and_gift_linearLayout = (LinearLayout) view.findViewById(R.id.dan_mu_and_gift_linearLayout);
        free_gift_show_layout = (LinearLayout) view.findViewById(R.id.free_gift_show_layout);
        handsUpBtn = (ImageButton) view.findViewById(R.id.handsUpBtn);
        videoBtn = (Button) view.findViewById(R.id.videoBtn);//切换视频
        ivMicctlBtn = (Button) view.findViewById(R.id.micCtlBtn);//切换音频
        localFLParnt = (RelativeLayout) view.findViewById(R.id.id_localShowParent);
        localFL = (FrameLayout) view.findViewById(R.id.id_localShow);
        switchBtnFake = (ImageButton) view.findViewById(R.id.switchCamera);
        remoteFL = (FrameLayout) view.findViewById(R.id.id_interactive_show);
        screenFL = (FrameLayout) view.findViewById(R.id.id_ScreenShow);
        switchFL = (FrameLayout) view.findViewById(R.id.switch_frameLayout);
        remoteInitParams = (FrameLayout.LayoutParams) remoteFL.getLayoutParams();  //保存远端默认的布局参数
        sreenInitParams = screenFL.getLayoutParams();  //保存共享屏幕默认的布局参数
        //----------------------------屏幕音量亮度开关------------------------------------
        tvSound = (TextView) view.findViewById(R.id.tv_sound);
        tv_brightness = (TextView) view.findViewById(R.id.tv_brightness);
        handUpBtnTips = (TextView) view.findViewById(R.id.handUpBtnTips);
        interactive_layout = (LinearLayout) view.findViewById(R.id.interactive_layout);

        // Runs after all findViewById calls above; a view missing from the layout would fail here
        // with a NullPointerException.
        initEvents();

        // mVideoPath starts as the getInstance path; show(), switchDefinition and videoIsDownload
        // replace it later.
        mVideoPath = path;
        return view;
    }

    /**
     * Wires every control. Touch listeners on the video and overlay views decide between tapping,
     * dragging and swipe gestures; click listeners route to playback, chat, gifts, hands-up and
     * device toggles; and player callbacks drive preparation, seeking, completion and error
     * handling.
     */
    private void initEvents() {
        // Debounces camera switching to one switch per 2 s. lastTS is updated on rejected clicks
        // too, so taps at 0, 1500 and 3000 ms switch only at 0, because 3000 - 1500 is still under
        // 2000.
        switchBtnFake.setOnClickListener(new View.OnClickListener() {
            private long lastTS;
            private long currentTS;

            @Override
            public void onClick(View v) {
                Log.e("switchBtnFake", " =========switchBtnFake  clicled");
                currentTS = System.currentTimeMillis();
                if(currentTS - lastTS > 2000){
                    MeetingManager.getInstance().switchVideo();
                }else{
                    Toast.makeText(getContext(), "正在切换摄像头,请不要重复点击", Toast.LENGTH_SHORT).show();
                }
                lastTS = currentTS;
            }
        });

        // The empty click listener makes bg_view clickable, so its own touch handling consumes
        // ACTION_DOWN and the touch listener keeps receiving MOVE and UP for the whole gesture.
        bg_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        bg_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                LogUtils.e("print", "isChangeScree3=" + isChangeScree);
                // When windows are not swapped, the background acts like the video area and taps
                // and swipes drive the controls; after a swap, touching it drags the floating
                // screen window instead.
                if (!isChangeScree) {
                    showContorlView(event);
                    refresh_btn.setVisibility(View.GONE);
                } else {
                    showMoveView(view, event, screenFL);
                }
                // Returning false lets the view's own onTouchEvent run as well, which the click
                // listener above relies on.
                return false;
            }
        });
        play_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.e("print", "play_button...");
                // Clearing the saved position makes playButtonPressed take the plain videoStart
                // branch, so a manual replay starts at 0 instead of at the old resume point.
                currPosition = -1;
                playButtonPressed();
            }
        });
        play_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only acts in full screen. During an interactive session back() ends it and
                // resumes the live stream; otherwise the host is asked to go small and the danmu
                // and gift overlays are emptied.
                if (!isSmall) {
                    if(MeetingManager.getInstance().hasJoin){
                        back();
                    }else if (listener != null) {
                        listener.onScreenStateChanaged(true);
                        dan_mu_layout.removeAllViews();
                        gift_show_layout.removeAllViews();
                    }

                }
            }
        });

        play_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap asks the hosting activity for the next lesson and later taps only
                // show a toast; show() clears the guard once the next lesson arrives.
                if(!toGetNext){
                    // The cast assumes the fragment is hosted by WebMainActivity.
                    WebMainActivity webMainActivity = (WebMainActivity) getActivity();
                    webMainActivity.getNextLesson(currCourseId,currLessonId);
                    toGetNext = true;
                }else{
                    Toast.makeText(getActivity(), "正在获取下一视频,请不要多次点击", Toast.LENGTH_SHORT).show();
                }
            }

        });
        // Returning false from the touch listener while also holding a click listener makes the
        // poster consume taps, so they do not reach the views behind it.
        play_bgIV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return false;
            }
        });

        play_bgIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        quanping_live.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quanpingLiveIsClick();
            }
        });
        quanping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the navigation bar before the host switches to full screen.
                quanping.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                if (listener != null) {
                    listener.onScreenStateChanaged(false);
                }
                LogUtils.e("play", "点击了全屏");
            }
        });
        back_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onScreenStateChanaged(true);
                }

                // Returning to the small player closes the definition picker and resets its flag,
                // so the picker is not left open in the small layout.
                definition_select_layout.setVisibility(View.GONE);
                definitionSelectIsShow = false;

            }
        });
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Focus is requested before both start and pause, so the player keeps the music
                // stream when it resumes.
                requestAudioFocus();
                if (videoView.isPlaying()) {
                    pauseVideoView();
                    //每次暂停，及时回传播放进度、以及状态
                    if (!playIsLive) {
                        // A pause of a recorded lesson is reported to the page at once, with the
                        // current position in ms and the PAUSE code.
                        EventBus.getDefault().post(new UpdatePlayProgressEvent(currCourseId, currLessonId, videoView.getCurrentPosition(), PLAY_PAUSE));
                    }
                    pause.setImageResource(R.drawable.play_red);


                } else {

                    videoViewStart();
                    pause.setImageResource(R.drawable.pause_red);
                }
            }
        });
        // Maps the 0..100 seek bar onto the video duration; the seek bar is only read when a drag
        // ends.
        play_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                LogUtils.e("onStartTrackingTouch", "onStartTrackingTouch");
                // Pausing while the thumb is dragged keeps the video from running ahead of the
                // chosen point; the loading bar covers the gap until the seek lands.
                if (videoView.isPlaying()) {
                    loadingBar.setVisibility(View.VISIBLE);
                    pauseVideoView();
                }

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LogUtils.e("onStopTrackingTouch", "onStartTrackingTouch");
                if (videoView != null) {
                    int progress = seekBar.getProgress();
                    int duration = videoView.getDuration();
                    // Progress is a percentage of the duration in ms: a 600000 ms video dragged to
                    // 25 seeks to 600000 * 25 / 100 = 150000 ms.
                    int seekToPosition = duration * progress / 100;
                    seekTo(seekToPosition);
                    // If the video is still paused after the seek request, playback is started at
                    // once; the seek-complete callback also calls videoViewStart.
                    if (!videoView.isPlaying()) {
                        loadingBar.setVisibility(View.GONE);
                        videoViewStart();
                    }
                }
            }
        });
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackBtnClick();
            }
        });
        send_chat_btn.setOnClickListener(new View.OnClickListener() {//发送按钮
            @Override
            public void onClick(View view) {
                // A muted user only gets a dialog; dismissing it also hides the full-screen chat
                // controls.
                if (!canChat) {//禁言
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("您已被禁言！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            hideQuanpingButton();
                            dialogInterface.dismiss();
                        }
                    }).show();
                } else {
                    final String input_msg = input_chat.getText().toString();
                    // Messages longer than 50 characters are refused with a toast, and empty ones
                    // with another toast, before anything is sent.
                    if(input_msg!=null && input_msg.length()>50){
                        Toast.makeText(getContext(), "一次发送不能超过50个字", Toast.LENGTH_SHORT).show();
                    }else if (!TextUtils.isEmpty(input_msg)) {
                        LogUtils.e("print", "input_msg=" + input_msg);
                        if (input_msg != null) {
                            if(!TextUtils.isEmpty(userName)){
                                // The message is shown locally at once under the user's name, or
                                // under 自己 when the name is empty, because the sent message is not
                                // echoed back by this code.
                                addDanMuMsg(userName,input_msg,true);
                            }else{
                                addDanMuMsg("自己",input_msg,true);
                            }
                            input_chat.setText(null);
                            //发送弹幕上互动
                            if(sendMsgListener!=null){
                                Map<Object, Object> message = new HashMap<>();
                                Map<Object, Object> messageData = new HashMap<>();
                                message.put("type","text");
                                messageData.put("text",input_msg);
                                message.put("data",messageData);
                                // Chat goes to the page as {type: "text", data: {text: message}}
                                // with flag false.
                                sendMsgListener.onSendMsgToH5(message,false);
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), "内容不能为空！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        chat_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//打开聊天
                // Chat needs both the lesson and the site to allow it; after that allowChat(true)
                // checks login, membership and mute, and shows its own dialog when it refuses.
                if (!lessonallowchat || !siteallowchat) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("当前课时暂不支持聊天功能！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();

                } else {
                    if (allowChat(true)) {//没禁言
                        input_chat_layout.setVisibility(View.VISIBLE);
                        input_chat.requestFocus();
                        /**弹出键盘**/
                        if (timer == null) {
                            timer = new Timer();
                        }
                        timer.schedule(new TimerTask() {
                            public void run() {
                                // The task runs on the timer thread after the delay, when the
                                // fragment may already be detached, so a null activity ends it
                                // quietly.
                                Activity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(input_chat, InputMethodManager.SHOW_FORCED);
                                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                            }
                        }, 300);
                    }
                }
            }
        });
        input_chat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Shows the running character count of the chat input; the 50-character limit is
                // enforced only on send.
                text_currCount.setText(editable.length() + "");

            }
        });

        gift_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideQuanpingButton();
                // Only paid gifts are offered in this popup; free gifts have their own buttons
                // built by initGiftContent.
                giftShowDialog(paygift);

            }
        });
        refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reflshLiveVideo();
            }
        });

        //切换倍速
        speed_switch_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.e("print", "展示更换倍速切换");
                // Toggles the speed picker; each speed button sets the label and the rate, then
                // closes the picker.
                if (speed_select_layout.getVisibility() == View.GONE) {
                    speed_select_layout.setVisibility(View.VISIBLE);
                } else {
                    speed_select_layout.setVisibility(View.GONE);
                }


            }
        });
        speed_btn_05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speed_switch_btn.setText("0.5X");
                if (videoView != null) {
                    // The rate change goes straight to the IjkVideoView; switchDefinition resets
                    // only the label to 倍速.
                    videoView.setspeed(0.5f);
                }
                speed_select_layout.setVisibility(View.GONE);
            }
        });
        speed_btn_10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speed_switch_btn.setText("1.0X");
                if (videoView != null) {
                    videoView.setspeed(1f);
                }
                speed_select_layout.setVisibility(View.GONE);
            }
        });
        speed_btn_15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speed_switch_btn.setText("1.5X");
                if (videoView != null) {
                    videoView.setspeed(1.5f);
                }
                speed_select_layout.setVisibility(View.GONE);
            }
        });
        speed_btn_20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speed_switch_btn.setText("2.0X");
                if (videoView != null) {
                    videoView.setspeed(2.0f);
                }
                speed_select_layout.setVisibility(View.GONE);
            }
        });
        //切换清晰度

        definition_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                LogUtils.e("print", "展示更换清晰度页面");
                // Toggles the definition picker; showDefinitionSelect also binds the three
                // definition buttons each time it opens.
                if (definitionSelectIsShow) {
                    definition_select_layout.setVisibility(View.GONE);
                    definitionSelectIsShow = false;
                } else {
                    showDefinitionSelect();
                }
            }
        });

        handsUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pure interactive courses use handsup(), which follows the interactMode already
                // fetched; live classes use the request/cancel flow in
                // liveToInterActionHandsUpClick.
                if (ispPureInteraction) {
                    handsup();
                } else {
                    liveToInterActionHandsUpClick();
                }
            }
        });

        // Same clickable trick as bg_view, so the remote window receives the whole gesture.
        remoteFL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        remoteFL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                LogUtils.e("print", "isChangeScree4=" + isChangeScree);
                // Roles mirror bg_view and screenFL: when not swapped the remote window floats and
                // can be dragged, and after a swap it fills the screen and taps toggle the
                // controls.
                if (!isChangeScree) {
                    showMoveView(view, event, remoteFL);
                } else {
                    showContorlView(event);
                    refresh_btn.setVisibility(View.GONE);
                }
                return false;
            }
        });

        screenFL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Not swapped: the shared screen is the large window, so taps and swipes drive the
        // controls. Swapped: it floats and is dragged.
        screenFL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {


                LogUtils.e("print", "isChangeScree3=" + isChangeScree);
                if (!isChangeScree) {
                    showContorlView(event);
                    refresh_btn.setVisibility(View.GONE);
                } else {
                    showMoveView(view, event, screenFL);
                }

                return false;
            }
        });
        videoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: joined to the room, no hands-up request or cancel in
                // flight, then camera allowed by the teacher; only then does videoClickToDo toggle
                // the camera.
                if(!MeetingManager.getInstance().hasJoin){
                    Toast.makeText(getActivity(), "还没有加入聊天室,请稍后...", Toast.LENGTH_SHORT).show();
                }else if(isHandsUp){
                    Toast.makeText(getActivity(), "正在申请举手,请不要重复点击!", Toast.LENGTH_SHORT).show();
                } else  if(isUnHandsUp){
                    Toast.makeText(getActivity(), "正在取消举手,请不要重复点击!", Toast.LENGTH_SHORT).show();
                }else if (agreeOpenCam) {
                    //允许打开摄像头
                    videoClickToDo();

                } else {
                    Toast.makeText(getActivity(), "当前不允许打开摄像头", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ivMicctlBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard order as the camera button, with the microphone permission last.
                if(!MeetingManager.getInstance().hasJoin){
                    Toast.makeText(getActivity(), "还没有加入聊天室,请稍后...", Toast.LENGTH_SHORT).show();
                }else if(isHandsUp){
                    Toast.makeText(getActivity(), "正在申请举手,请不要重复点击!", Toast.LENGTH_SHORT).show();
                } else  if(isUnHandsUp){
                    Toast.makeText(getActivity(), "正在取消举手,请不要重复点击!", Toast.LENGTH_SHORT).show();
                }else if (!agreeOpenMic) {
                    //没有允许打开麦克风
                    Toast.makeText(getActivity(), "当前不允许打开麦克风", Toast.LENGTH_SHORT).show();
                } else {
                    if(MeetingManager.getInstance().getMe() != null) {
                        // Muting is toggled only while the session audio is open. isMuteMic is
                        // flipped after each call so it matches the icon and the order sent to the
                        // page.
                        if(MeetingManager.getInstance().getMe().getStatus().isAudioOn()) {
                            if (!isMuteMic) {
                                MeetingManager.getInstance().muteMicrophone();
                                LogUtils.e("互动", "静音");
                                sendOrder(ORDER_MIC, NEGATIVE);

                                ivMicctlBtn.setBackgroundResource(R.drawable.hua_tong);
                                isMuteMic = !isMuteMic;
                            } else {
                                MeetingManager.getInstance().unmuteMicrophone();
                                LogUtils.e("互动", "取消静音");
                                ivMicctlBtn.setBackgroundResource(R.drawable.hua_tong_pressed);
                                sendOrder(ORDER_MIC, POSITIVE);
                                isMuteMic = !isMuteMic;
                            }
                        } else {
                            LogUtils.e("互动", "当前音频没有打开");
                        }
                    }

                }
            }
        });

        // The player is prepared but not yet playing. The poster and spinner are hidden, playback
        // starts unless hide() has already run, and START is reported with the position at this
        // moment.
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                startPosition = videoView.getCurrentPosition();
                LogUtils.e("print", "发送");
                play_bgIV.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                play_progress_layout.setVisibility(View.VISIBLE);
                // isHide is set by hide() and cleared by show(), so a stream that finishes
                // preparing after the player was hidden stays paused.
                if (!isHide) {
                    startPlayer();
                }
                EventBus.getDefault().post(new UpdatePlayProgressEvent(currCourseId, currLessonId, startPosition, PLAY_START));
            }
        });

        // Every completed seek resumes playback, including seeks made while paused, which is how
        // the playButtonPressed resume path starts playing after it seeks.
        videoView.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                LogUtils.e("print", "setOnSeekCompleteListener...");
                loadingBar.setVisibility(View.GONE);
                if (videoView != null) {
                    videoViewStart();
                }

            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {

                // Recorded lessons report END with position 0. The five-minute progress timer is
                // stopped, since there is nothing left to report.
                if (!playIsLive) {
                    EventBus.getDefault().post(new UpdatePlayProgressEvent(currCourseId, currLessonId, 0L, PLAY_END));
                }
                if (proTimer != null) {
                    proTimer.cancel();
                    proTimer = null;
                }
                LogUtils.e("play", "当前视频播放结束");
                sendPlayStatusAndPlayType("free", null);
                play_bgIV.setVisibility(View.VISIBLE);
                play_layout.setVisibility(View.VISIBLE);
                // The replay button shows for both kinds; the next-lesson button only for recorded
                // lessons, and the exit button only in full screen.
                if (playIsLive) {
                    play_button.setVisibility(View.VISIBLE);
                    play_next.setVisibility(View.GONE);
                } else {
                    play_button.setVisibility(View.VISIBLE);
                    play_next.setVisibility(View.VISIBLE);
                }


                if (isSmall) {
                    play_out.setVisibility(View.GONE);
                } else {
                    play_out.setVisibility(View.VISIBLE);
                }

                // Counters, progress and the pause icon are reset so the overlay reads as a
                // finished video.
                currTime.setText("00:00");
                endTime.setText("00:00");
                play_progress.setProgress(0);
                loadingBar.setVisibility(View.GONE);
                play_progress_layout.setVisibility(View.GONE);
                pause.setImageResource(R.drawable.play_red);


            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                LogUtils.e("print", "播放错误：what=" + what + "  extra=" + extra);

                // -10000 goes to playExceptionHanding, which separates network loss and poor
                // networks from other failures. 200 and 1 show a toast and send a log report, with
                // the offline tag when a cached copy exists and the online tag otherwise. Other
                // codes are only logged.
                switch (what) {
                    case -10000:
                        playExceptionHanding();
                        break;
                    case 200:
                        EventBus.getDefault().post(new ToastEvent("播放器内部错误！"));
                        // cacheDefinition other than -1 means a local copy exists for this lesson,
                        // so the report is tagged as offline play.
                        if (cacheDefinition != -1) {
                            LogReportUtil.getInstance().sendLogToServer("vod-offline-play", "播放器内部错误 error=200", currCourseId, currLessonId, null, "6007", null, LogReportUtil.WARNING, startTime / 1000 + "", stopTime / 1000 + "", startPosition / 1000 + "", stopPosition / 1000 + "", currDefinition + "");
                        } else {
                            LogReportUtil.getInstance().sendLogToServer("vod-online-play", "播放器内部错误 error=200", currCourseId, currLessonId, null, "6007", null, LogReportUtil.WARNING, startTime / 1000 + "", stopTime / 1000 + "", startPosition / 1000 + "", stopPosition / 1000 + "", currDefinition + "");
                        }
                        break;
                    case 1:
                        EventBus.getDefault().post(new ToastEvent("播放器内部错误！"));
                        if (cacheDefinition != -1) {
                            LogReportUtil.getInstance().sendLogToServer("vod-offline-play", "播器内部错误 error=1", currCourseId, currLessonId, null, "6008", null, LogReportUtil.ERROR, startTime / 1000 + "", stopTime / 1000 + "", startPosition / 1000 + "", stopPosition / 1000 + "", currDefinition + "");
                        } else {
                            LogReportUtil.getInstance().sendLogToServer("vod-online-play", "播器内部错误 error=1", currCourseId, currLessonId, null, "6008", null, LogReportUtil.ERROR, startTime / 1000 + "", stopTime / 1000 + "", startPosition / 1000 + "", stopPosition / 1000 + "", currDefinition + "");
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // Gestures on the video itself. The right 200 px strip changes volume on vertical swipes,
        // the left strip changes brightness, horizontal swipes on recorded lessons seek 15 s, and
        // a touch that triggered none of these toggles the controls on release.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The edge strips are a fixed 200 px wide whatever the screen width.
                float screenWidth = getResources().getDisplayMetrics().widthPixels;
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        LogUtils.e("print", "ACTION_DOWN....");
                        showContrlView = true;
                        downX = event.getX();
                        downY = event.getY();

                        break;

                    case MotionEvent.ACTION_UP:

                        // A touch with no gesture reaches ACTION_UP with showContrlView still
                        // true: live streams toggle the live controls, recorded lessons show the
                        // playback controls.
                        if (showContrlView) {
                            LogUtils.e("print", "展示playIsLive=" + playIsLive + "  isSmall=" + isSmall + "   controlIsShow=" + controlIsShow);
                            if (playIsLive) {
                                playLiveVideo();
                            } else {
                                playRecordingVideo();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        LogUtils.e("print", "action_move....");
                        // Distances are measured from the ACTION_DOWN point. Volume needs downX
                        // within 200 px of the right edge, sideways drift under 50 px and vertical
                        // travel over FACTOR; a downward swipe (distanceY > 100) lowers the volume
                        // and an upward one raises it.
                        float distanceX = event.getX() - downX;
                        float distanceY = event.getY() - downY;

                        //声音调节
                        if (downX > screenWidth - 200 && Math.abs(distanceX) < 50 && distanceY > FACTOR) {
                            //下滑调低
                            setVolume(false);
                            showContrlView = false;
                        } else if (downX > screenWidth - 200 && Math.abs(distanceX) < 50 && distanceY < -FACTOR) {
                            //上滑调高
                            setVolume(true);
                            showContrlView = false;
                        }

                        //亮度调节
                        if (downX < 200 && Math.abs(distanceX) < 50 && distanceY > FACTOR) {
                            // A downward swipe on the left strip passes true, and setBrightness
                            // lowers the level by 5 when given true, so swiping down dims the
                            // screen.
                            setBrightnessChanage(true);
                            showContrlView = false;
                        } else if (downX < 200 && Math.abs(distanceX) < 50 && distanceY < -FACTOR) {
                            setBrightnessChanage(false);
                            showContrlView = false;
                        }

                        //快进快退
                        if (!playIsLive) {
                            // Horizontal seeking applies only to recorded lessons and needs
                            // vertical drift under 50 px.
                            if (Math.abs(distanceY) < 50 && distanceX > FACTOR) {
                                //右滑快进
                                int currentT = videoView.getCurrentPosition();
                                // A swipe 120 px to the right at position 60000 seeks to 75000;
                                // seekTo sends no lower or upper bound, so the player handles
                                // positions past either end.
                                seekTo(currentT + 15 * 1000);
                                // Moving the origin to the current point means the next 15 s step
                                // needs another 100 px of travel, instead of firing on every MOVE
                                // event.
                                downX = event.getX();
                                downY = event.getY();
                                Log.e("info", "distanceX快进=" + distanceX);
                                showContrlView = false;
                            } else if (Math.abs(distanceY) < 50 && distanceX < -FACTOR) {
                                //左滑快退
                                int currentT = videoView.getCurrentPosition();
                                seekTo(currentT - 15 * 1000);
                                downX = event.getX();
                                downY = event.getY();
                                Log.e("info", "distanceX=" + distanceX);
                                showContrlView = false;
                            }


                        }
                        break;
                }

                // Returning false lets the view's own touch handling run as well.
                return false;
            }
        });
    }

    /**
     * True while a hands-up request has been sent but not yet granted.
     */
    public boolean bInHandsUpState() {
        return isHandsUp && !hasHandsUp;
    }

    /**
     * Pure interactive course in a session: leave the session, go small and ask the activity to
     * hide the player. Live class in a session: only leave, which resumes the live stream.
     * Otherwise: just leave full screen.
     */
    public void onBackBtnClick() {
        if(ispPureInteraction && MeetingManager.getInstance().hasJoin) {//隐藏Fragment
            back();
            exitFullScreen();
            WebMainActivity web = (WebMainActivity) getActivity();
            web.hideIjkVideoView();
        } else if(MeetingManager.getInstance().hasJoin) {//返回到直播
            back();
        } else {//直接退出L3直播小窗，进入全屏
            exitFullScreen();
        }
    }

    /**
     * Pure interactive hands-up toggle. With speaking granted it gives speaking up: it tells the
     * page, hides the interaction toolbar, mutes, closes the camera and resets the icons.
     * Otherwise it raises a hand according to interactMode.
     */
    private void handsup() {
        LogUtils.e("print18", "handsup...");
        //举手
        if(hasHandsUp) {
            handsUpBtn.setBackgroundResource(R.drawable.ju_shou);
            sendOrder(ORDER_SPEAK, NEGATIVE);
            interactive_layout.setVisibility(View.GONE);
            MeetingManager.getInstance().muteMicrophone(); //静音语音功能
            ivMicctlBtn.setBackgroundResource(R.drawable.hua_tong);
            isMuteMic = true;
            MeetingManager.getInstance().closeVideo(); //关闭视频
            closeLocalView();
            videoBtn.setBackgroundResource(R.drawable.camare);
            hasHandsUp = false;
        } else {
            // Mode "1" only sends the request and shows the waiting tip; speaking starts when
            // getOrder receives allowSpeak. Mode "2" grants speaking at once. Any other value,
            // including the initial "-1", does nothing.
            switch (interactMode) {
                case "1":
                    LogUtils.e("print18", "举手模式");
                    // 以举手方式加入L3课程
                    handsUpBtn.setBackgroundResource(R.drawable.ju_shou_on);
                    sendOrder(ORDER_SPEAK, POSITIVE);
                    handUpBtnTips.setVisibility(View.VISIBLE);
                    break;
                case "2":
                    LogUtils.e("print18", "自由模式");
                    //以自由模式方式加入L3课程
                    handsUpBtn.setBackgroundResource(R.drawable.ju_shou_on);
                    sendOrder(ORDER_SPEAK, POSITIVE2);
                    hasHandsUp = true;
                    interactive_layout.setVisibility(View.VISIBLE);
                    break;
            }
        }

    }

    /** 进入互动 */
    private void startInteraction() {
        // Starts a pure interactive course. It shows the four interaction containers, queries the
        // speaking mode, initialises the session, and registers a join listener when not yet
        // joined.
        screenFL.setVisibility(View.VISIBLE);
        remoteFL.setVisibility(View.VISIBLE);
        localFL.setVisibility(View.VISIBLE);
        switchFL.setVisibility(View.VISIBLE);

        // The mode URL gets the public tenant id as an extra path segment when the app runs in
        // public mode.
        String interactPath;
        if(IcString.isPublic) {
            interactPath = IcString.HOME_PAGE + IcString.publicTid + "/" + IcString.INTERICT_MODE_URL;
        }else {
            interactPath = IcString.HOME_PAGE + IcString.INTERICT_MODE_URL;
        }

        Utils.getInteractNews(new KeTangTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e("互动", "查询互动的模式："+object);
                try {
                    JSONObject root = new JSONObject(object+"");
                    // Mode is read only when roomType is "4" or, when roomType is absent, liveType
                    // is "4"; otherwise interactMode keeps its previous value, which show() resets
                    // to "-1".
                    if(root.has("roomType")) {
                        String roomType = root.getString("roomType");
                        if("4".equals(roomType)) {
                            if(root.has("interactMode")) {
                                interactMode = root.getString("interactMode");
                                LogUtils.e("print18", "interactMode..." + interactMode);
                            }
                        }
                    } else if(root.has("liveType")) {
                        String liveType = root.getString("liveType");
                        if("4".equals(liveType)) {
                            if(root.has("interactMode")) {
                                interactMode = root.getString("interactMode");
                                LogUtils.e("print18", "interactMode..." + interactMode);
                            }
                        }
                    }

                    //根据模式设置状态
                    switch (interactMode) {
                        // Hands-up mode: the session waits for approval before speaking.
                        case "1":
                            //举手模式
                            MeetingManager.getInstance().bVoiceFreeType = false;
                            break;
                        // Free mode: speaking is granted immediately and reported to the page with
                        // POSITIVE2.
                        case "2":
                            //自由模式
                            MeetingManager.getInstance().bVoiceFreeType = true;
                            hasHandsUp = true;
                            handsUpBtn.setBackgroundResource(R.drawable.ju_shou_on);
                            L3PlayFragment.this.sendOrder(ORDER_SPEAK, POSITIVE2);
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //初始化互动
                initInteractive();

                // The join listener is set only when not already joined; initInteractive has just
                // been called, and its init callback calls Join.
                if(!MeetingManager.getInstance().hasJoin) {
                    //监听互动内部加入回调结果
                    STRoomService.getInstance().setOnSTJoinResult(new STRoomService.ISTJoinResultListener(){

                        @Override
                        public void onJoinResult(int result) {
                            LogUtils.e("互动", "回调监听 onJoinResult...result="+result);
                            // A join that finishes while the player is small is left again at once
                            // with back(). Otherwise the service is bound to this fragment, the
                            // session request is accepted and charging switches to the interactive
                            // type.
                            if (result == 0) {// 加入成功，才能进行后续的一些操作
                                MeetingManager.getInstance().hasJoin = true;
                                if(isSmall()) {
                                    back();
                                }else {
                                    STRoomService.getInstance().initService(L3PlayFragment.this);
                                    MeetingManager.getInstance().agreeRequest(true);
                                    charge(true);
                                }
                            } else {// 加入失败，弹窗提示错误
                                // On failure hasJoin is cleared and STRoomService turns the result
                                // code into a message for the user.
                                MeetingManager.getInstance().hasJoin = false;
                                String errMsg = STRoomService.getInstance().getErrorInfoByCode(result);
                                LogUtils.e("互动", "errMsg="+errMsg);
                                ToastUtil.getInstance().toastMsg(errMsg);
                            }
                        }

                        @Override
                        public void onKickedByDuplicateJoin() {
                            // Being pushed out by a login elsewhere leaves the same way the back
                            // button does.
                            ToastUtil.getInstance().toastMsg("您的账号在其他设备进入课程，导致您被迫退出。建议您修改密码后重新进入。\n");
                            L3PlayFragment.this.onBackBtnClick();
                        }
                    });
                }
            }

            @Override
            public void error(String msg) {
                ToastUtil.getInstance().toastMsg("加入互动失败！");
            }
        }, interactPath,currCourseId, currLessonId, getContext());
    }

    /**
     * Live-class hands-up button with three states: in a granted session it leaves; with no
     * request in flight it raises a hand; with a request in flight it cancels it. allowChat(false)
     * gates all three and resets the request state when it refuses.
     */
    private void liveToInterActionHandsUpClick() {
        LogUtils.e("print", "点击了举手。。。");
        play_layout.setVisibility(View.GONE);     // 点击举手弹窗 消失
        // With isChat false a muted member is still allowed; only login and membership can stop
        // the request here.
        if(!allowChat(false)) {
            isHandsUp = false;
            isUnHandsUp = false;
            handUpBtnTips.setVisibility(View.GONE);
            refresh_btn.setVisibility(View.VISIBLE);
            return;
        }

        //点击举手  请求举手
        if(hasHandsUp && MeetingManager.getInstance().hasJoin) {
            // Hand already granted and session joined: pressing again leaves the interaction.
            back();
        }else if(!isHandsUp) {
            // isHandsUp stays true until a grant or a cancel; the camera and microphone buttons
            // refuse to act meanwhile.
            handUpBtnTips.setText("发言申请中...");
            isHandsUp = true;
            isUnHandsUp = false;
            getHandsUpModeAndSendUpMsg();
            handsUpBtn.setBackgroundResource(R.drawable.ju_shou_on);
        }else if(isHandsUp) {
            // Cancelling only tells the page; the icon is reset at once without waiting for an
            // answer.
            handUpBtnTips.setText("取消发言...");
            isUnHandsUp = true;
            isHandsUp = false;
            L3PlayFragment.this.sendOrder(ORDER_SPEAK, NEGATIVE);
            handsUpBtn.setBackgroundResource(R.drawable.ju_shou);
        }
    }

    /**
     * Sends the hands-up request in the form the room expects. Only roomType "5" is handled: mode
     * "1" sends applySpeak 1, and mode "2" sends isInteractAuth 1 unless a hand is already up. A
     * failed query sends nothing.
     */
    private void getHandsUpModeAndSendUpMsg() {
        String interactPath;
        if(IcString.isPublic) {
            interactPath = IcString.HOME_PAGE + IcString.publicTid + "/" + IcString.INTERICT_MODE_URL;
        }else {
            interactPath = IcString.HOME_PAGE + IcString.INTERICT_MODE_URL;
        }

        Utils.getInteractNews(new KeTangTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e("互动", "查询互动的模式："+object);
                try {
                    JSONObject root = new JSONObject(object+"");
                    if(root.has("roomType")) {
                        String roomType = root.getString("roomType");
                        if("5".equals(roomType)) {
                            if(root.has("interactMode")) {
                                interactMode = root.getString("interactMode");
                                LogUtils.e("print18", "举手模式 interactMode..." + interactMode);
                                switch (interactMode) {
                                    case "1":
                                        //举手模式
                                        MeetingManager.getInstance().bVoiceFreeType = false;
                                        L3PlayFragment.this.sendOrder(ORDER_SPEAK, POSITIVE);
                                        break;
                                    case "2":
                                        //自由模式
                                        MeetingManager.getInstance().bVoiceFreeType = true;
                                        // In free mode the page is asked for interaction rights
                                        // instead of a hand-raise, and only while no hand is up.
                                        if(!MeetingManager.getInstance().bHandsupFlag)
                                            sendCommonOrder("isInteractAuth", POSITIVE);
                                        break;
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
            }
        }, interactPath,currCourseId, currLessonId, getContext());
    }

    /** 处理举手模式下  申请上台消息回来的结果   */
    private void ProcessLiveToActionHandUpAgreed() {
        // Runs when the page grants interaction or speaking in a live class. It marks the hand
        // granted, shows the interaction containers, starts the session and waits for the join
        // result.
        hasHandsUp = true;

        screenFL.setVisibility(View.VISIBLE);
        remoteFL.setVisibility(View.VISIBLE);
        localFL.setVisibility(View.VISIBLE);
        switchFL.setVisibility(View.VISIBLE);

        // Cleared before joining, because back() sets it; a join result that arrives after the
        // user has left again is then undone with back().
        isBackChat = false;

        // initInteractive must run before the join listener can fire, since its init callback is
        // what calls Join.
        initInteractive();

        STRoomService.getInstance().setOnSTJoinResult(new STRoomService.ISTJoinResultListener(){

            @Override
            public void onJoinResult(int result) {
                LogUtils.e("互动", "回调监听 onJoinResult...result="+result);
                if (result == 0) {// 加入成功，才能进行后续的一些操作
                    MeetingManager.getInstance().hasJoin = true;
                    // Joining after the player went small, or after the user left again, leaves at
                    // once.
                    if(isSmall() || isBackChat) {
                        back();
                    }else {
                        STRoomService.getInstance().initService(L3PlayFragment.this);
                        // bHandsupFlag on the shared manager records the granted hand for the
                        // other hands-up paths.
                        MeetingManager.getInstance().bHandsupFlag = true;
                        handsUpBtn.setBackgroundResource(R.drawable.ju_shou_on);
                        handUpBtnTips.setVisibility(View.GONE);
                        MeetingManager.getInstance().agreeRequest(true);
                        isHandsUp = false;
                        charge(true);
                    }
                } else {// 加入失败，弹窗提示错误
                    MeetingManager.getInstance().hasJoin = false;
                    String errMsg = STRoomService.getInstance().getErrorInfoByCode(result);
                    LogUtils.e("互动", "errMsg="+errMsg);
                    ToastUtil.getInstance().toastMsg(errMsg);
                }
            }

            @Override
            public void onKickedByDuplicateJoin() {
                ToastUtil.getInstance().toastMsg("您的账号在其他设备进入课程，导致您被迫退出。建议您修改密码后重新进入。\n");
                L3PlayFragment.this.onBackBtnClick();
            }
        });
    }

    /**
     * Called when the page withdraws speaking in a live class: clears the hand, tells the page,
     * and leaves the session only if it was joined, which resumes the live stream.
     */
    private void exitInterActionToLive() {
        MeetingManager.getInstance().bHandsupFlag = false;
        handsUpBtn.setBackgroundResource(R.drawable.ju_shou);
        refresh_btn.setVisibility(View.VISIBLE);

        //发结束举手消息
        L3PlayFragment.this.sendOrder(ORDER_SPEAK, NEGATIVE);

        // Without a joined session there is nothing to leave; only the button state and tip are
        // reset.
        if(MeetingManager.getInstance().hasJoin)
            back();//退出互动回到直播

        handUpBtnTips.setVisibility(View.GONE);
    }

    /** 举手按钮   操作 */
    private void handsupBtnBeClick() {
        // Hands-up flow with a busy guard. Taps are refused while a raise or cancel is in flight.
        // Otherwise it chooses raise or cancel from bHandsupFlag, checks allowChat, queries the
        // room mode and then runs handsUpToDo.
        if(isHandsUp) {//正在申请举手
            Toast.makeText(getActivity(), "正在申请举手,请不要重复点击!", Toast.LENGTH_SHORT).show();
        }else if(isUnHandsUp) {//正在取消举手
            Toast.makeText(getActivity(), "正在取消举手,请不要重复点击!", Toast.LENGTH_SHORT).show();
        }else {//点击举手
            // Chooses the tip text and sets the in-flight flag before the network query, so a
            // second tap during the query is refused.
            if(!MeetingManager.getInstance().bHandsupFlag) {
                handUpBtnTips.setText("发言申请中...");
                isHandsUp = true;
            }else {
                handUpBtnTips.setText("取消发言...");
                isUnHandsUp = true;
            }
            handUpBtnTips.setVisibility(View.VISIBLE);

            LogUtils.e("print", "点击了举手。。。");
            play_layout.setVisibility(View.GONE);     // 点击举手弹窗 消失
            // A refused chat check clears both in-flight flags, so the next tap starts afresh.
            if(!allowChat(false)) {
                isHandsUp = false;
                isUnHandsUp = false;
                handUpBtnTips.setVisibility(View.GONE);
                refresh_btn.setVisibility(View.VISIBLE);
                return;
            }
            String interactPath;
            if(IcString.isPublic) {
                interactPath = IcString.HOME_PAGE + IcString.publicTid + "/" + IcString.INTERICT_MODE_URL;
            }else {
                interactPath = IcString.HOME_PAGE + IcString.INTERICT_MODE_URL;
            }

            // handsUpToDo runs after any successful query, even when the response does not parse
            // or its roomType is not "5".
            Utils.getInteractNews(new KeTangTask.IRequestCallback() {
                @Override
                public void success(Object object) {
                    LogUtils.e("互动", "查询互动的模式："+object);
                    try {
                        JSONObject root = new JSONObject(object+"");
                        if(root.has("roomType")) {
                            String roomType = root.getString("roomType");
                            if("5".equals(roomType)) {
                                if(root.has("interactMode")) {
                                    interactMode = root.getString("interactMode");
                                    LogUtils.e("print18", "interactMode..." + interactMode);
                                    //根据模式设置状态
                                    switch (interactMode) {
                                        case "1":
                                            //举手模式
                                            MeetingManager.getInstance().bVoiceFreeType = false;
                                            break;
                                        case "2":
                                            //自由模式
                                            MeetingManager.getInstance().bVoiceFreeType = true;
                                            if(!MeetingManager.getInstance().bHandsupFlag)
                                                sendCommonOrder("isInteractAuth", POSITIVE);
                                            break;
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    handsUpToDo();
                }

                @Override
                public void error(String msg) {
                    // A failed query ends the attempt: both in-flight flags are cleared so the
                    // button works again.
                    ToastUtil.getInstance().toastMsg("举手发言失败，请稍后再试 ！");
                    isHandsUp = false;
                    isUnHandsUp = false;
                    handUpBtnTips.setVisibility(View.GONE);

                }
            }, interactPath,currCourseId, currLessonId, getContext());
        }

    }

    /*全屏处理事件*/
    private void quanpingLiveIsClick() {
        // Switches the window to low-profile system UI, asks the activity for its permissions,
        // then asks the host for full screen.
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        window.setAttributes(params);
        WebMainActivity web = (WebMainActivity) getActivity();
        web.openRequestPerssion();
        screen_live();
    }

    /*
   * 视频播放异常处理
   * */
    private void playExceptionHanding() {
        // Handles player error -10000. Without a network only a toast is shown. Recorded lessons,
        // and live lessons without a status URI, go straight to exceptionHandling. Live lessons
        // first ask the status URI what state the stream is in.
        LogUtils.e("print18", "playExceptionHanding...bwliveStatusUri="+bwliveStatusUri+" playIsLive="+playIsLive);
        boolean networkConnected = NetWorkState.isNetworkConnected(getContext());//判断网络
        // Position and duration are taken now, before the asynchronous checks run, so reports show
        // where the error happened.
        final int currentPosition = videoView.getCurrentPosition();
        final int duration = videoView.getDuration();
        // A cached lesson still needs the network to authorise playback, so the offline toast says
        // so instead of the plain network message.
        if(!networkConnected) {
            if (cacheDefinition != -1) {
                EventBus.getDefault().post(new ToastEvent("播放本地缓存需联网鉴权，请检查网络连接"));
            } else {
                EventBus.getDefault().post(new ToastEvent("网络中断，请连接网络"));
            }
        }else {
            //判断直播点播状态
            if (TextUtils.isEmpty(bwliveStatusUri) || !playIsLive) { //点播
                // Recorded play, or live play without a status endpoint, is classified by
                // exceptionHandling alone.
                exceptionHandling(currentPosition , duration);

            } else { //直播
                // The state query answers asynchronously; its callback decides between classifying
                // the error, waiting for the stream to come back, or reporting that it has not
                // started.
                Utils.getLiveState(new KeTangTask.IRequestCallback() {
                    @Override
                    public void success(Object object) {
                        try {
                            LogUtils.e("print18", "playExceptionHanding object="+object);
                            JSONObject root = new JSONObject(object+"");
                            if(root.has("state")) {
                                String state = root.getString("state");
                                if(!TextUtils.isEmpty(state)) {
                                    switch (state) {
                                        // "run" means the stream is live, so the error is
                                        // classified like any other playback failure.
                                        case "run":
                                            //直播正常
                                            exceptionHandling(currentPosition, duration);
                                            break;
                                        // "stop" means the broadcaster stopped sending. The event
                                        // is logged, the user is told, and polling starts so
                                        // playback can restart by itself.
                                        case "stop":
                                            //当前设备停止推流了
                                            //上报Log
                                            LogReportUtil.getInstance().sendLogToServer("vod-online-play", "当前设备停止推流了  当前播放进度："+ currentPosition + "  视频总长度：" + duration, currCourseId, currLessonId, null, "PlayFail-6", null, LogReportUtil.WARNING, ""+(startTime/1000), ""+(stopTime/1000), ""+(startPosition/1000),""+(stopPosition/1000),""+currDefinition);
                                            Toast.makeText(getActivity(), "直播暂时中断...", Toast.LENGTH_LONG).show();
                                            // Reusing an existing poll timer adds a second polling
                                            // task to it rather than replacing the first.
                                            if (checkLiveTimer == null)
                                                checkLiveTimer = new Timer();
                                            //定时查询直播状态，恢复推流后刷新视频
                                            checkLiveTimer.schedule(new TimerTask() {
                                                // Polls every 5000 ms, first after 5000 ms, on the
                                                // timer thread, so the network call does not block
                                                // the main thread.
                                                @Override
                                                public void run() {
                                                    try {
                                                        JSONObject root = new JSONObject(HttpUtils.doGet(bwliveStatusUri)+"");
                                                        LogUtils.e("print18", "playExceptionHanding object2="+root.toString());
                                                        if(root.has("state")) {
                                                            String state = root.getString("state");
                                                            // On "run" the poll stops itself, then the refresh
                                                            // is posted to the main thread, since
                                                            // reflshLiveVideo touches views.
                                                            if("run".equals(state)) {
                                                                LogUtils.e("print18", "当前为重新开始推流 开始刷新");
                                                                checkLiveTimer.cancel();
                                                                checkLiveTimer = null;
                                                                // Skipped when the fragment has been detached in the
                                                                // meantime.
                                                                if(getActivity()!=null)
                                                                    getActivity().runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            reflshLiveVideo();//刷新视频
                                                                        }
                                                                    });
                                                            }
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            }, 5000, 5000);

                                            break;
                                        // "unready" means the broadcast has not started yet; only
                                        // a toast is shown.
                                        case "unready":
                                            Toast.makeText(getActivity(), "直播暂未开始...", Toast.LENGTH_LONG).show();
                                            break;
                                    }
                                }
                            }
                            // This call runs for every response that parses, whatever its state.
                            exceptionHandling(currentPosition, duration);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void error(String msg) {

                    }
                }, bwliveStatusUri);
            }

        }
    }

    /**
     * Restarts the current stream from scratch: pause if playing, hide the overlay, then reload
     * mVideoPath through videoStart.
     */
    private void reflshLiveVideo() {
        if (videoView.isPlaying()) {
            pauseVideoView();
        }
        play_layout.setVisibility(View.GONE);
        videoStart();
    }

    //未知错误和网络质量差的区别
    private void exceptionHandling(final int currentPosition, final int duration) {
        // Classifies a playback failure by measured bandwidth and sends a log report; runs on a
        // new thread because it sleeps while sampling.
        new Thread() {
            @Override
            public void run() {
                try {
                    double speedSum = 0.0;
                    // A sample of zero or less does not count, because i is decremented again, so
                    // the loop keeps sleeping 500 ms until three positive readings have been
                    // summed.
                    for (int i = 0; i < 3; i++) {
                        sleep(500);
                        double downloadKBitsPerSecond = ConnectionClassManager.getInstance().getDownloadKBitsPerSecond();
                        if (downloadKBitsPerSecond > 0) {
                            speedSum += downloadKBitsPerSecond;
                        } else i--;
                    }
                    // Average of three samples: 120 + 180 + 150 = 450 gives 150 kb/s, which is not
                    // below 150 and so is treated as an adequate network.
                    double lastKBitsPerSecond = speedSum != 0 ? (speedSum / 3) : 0;
                    // Under 150 kb/s the failure is put down to a poor network. Cached play
                    // reports DlPlayFail-2 and online play PlayFail-6, and both tell the user with
                    // a toast.
                    if (lastKBitsPerSecond < 150) {
                        if (-1 != cacheDefinition) {
                            EventBus.getDefault().post(new ToastEvent("系统内部错误！"));
                            LogReportUtil.getInstance().sendLogToServer("vod-offline-play", "可能为网络较差 播器返回错误码 error=-10000,当前网络质量为：" + lastKBitsPerSecond + "kb/s  当前播放进度：" + currentPosition + "  视频总长度：" + duration, currCourseId, currLessonId,
                                    null, "DlPlayFail-2", null, LogReportUtil.ERROR, "" + (startTime / 1000), "" + (stopTime / 1000), "" + (startPosition / 1000), "" + (stopPosition / 1000), "" + currDefinition);
                        } else {
                            LogReportUtil.getInstance().sendLogToServer("vod-online-play", "未知错误 播器返回错误码 error=-10000,当前网络质量为：" + lastKBitsPerSecond + "kb/s  当前播放进度：" + currentPosition + "  视频总长度：" + duration, currCourseId, currLessonId,
                                    null, "PlayFail-6", null, LogReportUtil.ERROR, "" + (startTime / 1000), "" + (stopTime / 1000), "" + (startPosition / 1000), "" + (stopPosition / 1000), "" + currDefinition);
                            EventBus.getDefault().post(new ToastEvent("系统内部错误！"));
                        }
                    } else {
                        // With adequate bandwidth the report code depends on where playback was.
                        // Cached play always uses DlPlayFail-2.
                        if (-1 != cacheDefinition) {
                            LogReportUtil.getInstance().sendLogToServer("vod-offline-play", "播器返回错误码 error=-10000,当前网络质量为：" + lastKBitsPerSecond + "kb/s  当前播放进度：" + currentPosition + "  视频总长度：" + duration, currCourseId, currLessonId,
                                    null, "DlPlayFail-2", null, LogReportUtil.ERROR, "" + (startTime / 1000), "" + (stopTime / 1000), "" + (startPosition / 1000), "" + (stopPosition / 1000), "" + currDefinition);
                        } else {
                            if (null != videoView) {
                                // Live streams report PlayFail-2, and recorded lessons that failed
                                // at position 0 report PlayFail-5.
                                if (0 == currentPosition || (playIsLive)) {
                                    if (playIsLive) {
                                        LogReportUtil.getInstance().sendLogToServer("vod-online-play", "播器返回错误码 error=-10000,当前网络质量为：" + lastKBitsPerSecond + "kb/s  当前播放进度：" + currentPosition + "  视频总长度：" + duration, currCourseId, currLessonId,
                                                null, "PlayFail-2", null, LogReportUtil.ERROR, "" + (startTime / 1000), "" + (stopTime / 1000), "" + (startPosition / 1000), "" + (stopPosition / 1000), "" + currDefinition);
                                    } else {
                                        LogReportUtil.getInstance().sendLogToServer("vod-online-play", "播器返回错误码 error=-10000,当前网络质量为：" + lastKBitsPerSecond + "kb/s  当前播放进度：" + currentPosition + "  视频总长度：" + duration, currCourseId, currLessonId,
                                                null, "PlayFail-5", null, LogReportUtil.ERROR, "" + (startTime / 1000), "" + (stopTime / 1000), "" + (startPosition / 1000), "" + (stopPosition / 1000), "" + currDefinition);
                                    }
                                } else {
                                    // A failure strictly inside the video reports PlayFail-3;
                                    // positions at or past the end, or negative, report
                                    // PlayFail-6.
                                    if (currentPosition > 0 && currentPosition < duration) {
                                        LogReportUtil.getInstance().sendLogToServer("vod-online-play", "播器返回错误码 error=-10000,当前网络质量为：" + lastKBitsPerSecond + "kb/s  当前播放进度：" + currentPosition + "  视频总长度：" + duration, currCourseId, currLessonId,
                                                null, "PlayFail-3", null, LogReportUtil.ERROR, "" + (startTime / 1000), "" + (stopTime / 1000), "" + (startPosition / 1000), "" + (stopPosition / 1000), "" + currDefinition);
                                    } else {
                                        LogReportUtil.getInstance().sendLogToServer("vod-online-play", "播器返回错误码 error=-10000,当前网络质量为：" + lastKBitsPerSecond + "kb/s  当前播放进度：" + currentPosition + "  视频总长度：" + duration, currCourseId, currLessonId,
                                                null, "PlayFail-6", null, LogReportUtil.ERROR, "" + (startTime / 1000), "" + (stopTime / 1000), "" + (startPosition / 1000), "" + (stopPosition / 1000), "" + currDefinition);
                                    }
                                }
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Does nothing without a host listener; with one it asks for the small layout and empties the
     * danmu and gift overlays.
     */
    private void exitFullScreen() {
        //切换到小屏
        if (null != listener) {
            listener.onScreenStateChanaged(true);
            dan_mu_layout.removeAllViews();
            gift_show_layout.removeAllViews();
        }
    }

    //暂停播放
    private void pauseVideoView() {
        // Tells the page the player is free before pausing, and stops the 60 s watchdog so a
        // paused video is not reported as lagging.
        sendPlayStatusAndPlayType("free", null);
        LogUtils.e("print16", "pauseVideoView...");
        videoView.pause();
        progressTimerCancel();
    }

    //取消进度读取
    private void progressTimerCancel() {
        // Cancel and null together, because a cancelled Timer cannot take new tasks and
        // startProgressTimer only creates one when the field is null.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    //拖动调整进度
    private void seekTo(long toTime) {
        // The watchdog is stopped during the seek; onSeekComplete calls videoViewStart, which
        // starts it again with a fresh baseline.
        sendPlayStatusAndPlayType("play", null);
        LogUtils.e("print16", "seekTo...");
        // Positions beyond int range are cut by the cast; lesson positions in ms fit well within
        // it.
        videoView.seekTo((int) toTime);
        progressTimerCancel();
    }

    //开始播放
    private void videoViewStart() {
        // Reports "play", starts the player, and restarts the watchdog, so its first tick records
        // a new baseline instead of comparing against a position from before the pause.
        sendPlayStatusAndPlayType("play", null);
        LogUtils.e("print16", "videoViewStart...");
        videoView.requestFocus();
        videoView.start();
        progressTimerCancel();

        startProgressTimer();
    }

    //是否允许聊天,不允许时弹出相应提示
    private boolean allowChat(boolean isChat) {
        // Returns true only for a logged-in member who is not muted, or who is muted while isChat
        // is false. Every other case shows a dialog and returns false.
        boolean allow = false;
        if (isLogin) {
            if ("1".equals(ismember)) {
                // A muted member is refused only when isChat is true, so muting blocks chat but
                // not hands-up requests.
                if (!canChat && isChat) {
                    new AlertDialog.Builder(getActivity()).setMessage("您已被禁言！")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                } else {
                    allow = true;
                }
            } else if ("1".equals(isFree)) {
                // Logged-in non-members are offered sign-up for free courses and purchase
                // otherwise.
                showChoiceDialog("您还未报名该课程,确认报名？", "sign_up");
            } else {
                showChoiceDialog("您还未购买该课程,确认购买？", "buy_course");
            }
        } else if ("1".equals(isFree)) {
            // Users who are not logged in get the sign-up offer with the login order for free
            // courses, and the purchase offer otherwise.
            showChoiceDialog("您还未报名该课程,确认报名？", "sign_login");
        } else {
            showChoiceDialog("您还未购买该课程,确认购买？", "buy_course");
        }
        return allow;
    }

    /**
     * Confirming sign-up, login or purchase leaves full screen and sets refreshH5Page, so
     * portraitPlay later tells the page to take over. Cancel only dismisses the dialog.
     */
    private void showChoiceDialog(String msg_content, final String nextOrder) {
        LogUtils.e("print", "showChoiceDialog...msg_content=" + msg_content + "  nextOrder=" + nextOrder);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg_content).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (nextOrder) {
                    // Only sign-up asks the page to pause playback; login and purchase leave it
                    // running.
                    case "sign_up":
                        exitFullScreen();
                        refreshH5Page = true;
                        pausePlay = true;
                        break;
                    case "sign_login":
                        exitFullScreen();
                        refreshH5Page = true;
                        pausePlay = false;
                        break;
                    case "buy_course":
                        exitFullScreen();
                        refreshH5Page = true;
                        pausePlay = false;
                        break;
                    case "no_chat":
                    default:
                        break;
                }
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    private void signUpAndLogin() {
    }

    //通知H5去报名
    private void joinTheCourse(boolean pausePlay) {
        // The page receives go_sign_up, with pausePlay telling it whether to pause; nothing is
        // sent when the fragment is detached.
        WebMainActivity web = (WebMainActivity) getActivity();
        if (web != null) {
            web.sendOrder2H5("go_sign_up", null, pausePlay);
        }
    }

    //请求音频焦点
    private void requestAudioFocus() {
        // The AudioManager is fetched once and cached; the focus request asks for permanent focus
        // on the music stream.
        if (audioManager == null) {
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        audioManager.requestAudioFocus(this,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);
    }

    //释放音频焦点
    private void abandonAudioFocus() {
        // Uses the same cached AudioManager as requestAudioFocus, so the matching listener is
        // released.
        if (audioManager == null) {
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        audioManager.abandonAudioFocus(this);
    }

    // 设置音量
    private void setVolume(boolean isUp) {
        // Moves the music stream one step and shows the new level for one second. The value is not
        // clamped here; setStreamVolume receives it as computed.
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(getContext().AUDIO_SERVICE);
        int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (isUp) {
            // Each qualifying MOVE event changes the volume by one step, so a long swipe changes
            // it several times.
            currVolume++;
        } else {
            currVolume--;
        }

        // FLAG_SHOW_UI also shows the system volume panel next to the in-player label.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currVolume, AudioManager.FLAG_SHOW_UI);

        tvSound.setVisibility(View.VISIBLE);
        tvSound.setTextColor(IcString.themeColor);
        tvSound.setText("音量:" + currVolume);
        // The label is hidden on the main thread after 1000 ms; each step schedules another hide
        // on the shared timer.
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (null != getActivity()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvSound.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }, 1000);
    }

    //调节屏幕亮度
    @TargetApi(Build.VERSION_CODES.M)
    private void setSystemSetting(boolean isUp) {
        // From API 23 writing system brightness needs the user to grant write-settings. Without it
        // the settings screen opens and this swipe changes nothing.
        if (!Settings.System.canWrite(getActivity())) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + getActivity().getPackageName()));
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            setBrightness(isUp);
        }
    }

    //设置亮度 isUp增加还是减少
    private void setBrightnessChanage(boolean isUp) {
        // Before API 23 the permission is granted at install, so brightness is written directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setBrightness(isUp);
        } else {
            setSystemSetting(isUp);
        }
    }

    //设置亮度 isUp增加还是减少
    private void setBrightness(boolean isUp) {
        // Automatic brightness is switched off first, so the manual value written below is the one
        // the screen uses.
        boolean isAutoBrightness = BrightnessTools.isAutoBrightness(getActivity().getContentResolver());
        if (isAutoBrightness) {
            BrightnessTools.stopAutoBrightness(getActivity());
        }
        // 改变当前的亮度
        LogUtils.e("print","当前亮度是："+currBrightness);
        tv_brightness.setVisibility(View.VISIBLE);
        tv_brightness.setTextColor(IcString.themeColor);
        // isUp true lowers the level by 5 and false raises it by 5, then the value is held to
        // 0..255: from 100, true gives 95; from 2, true gives -3, stored as 0.
        if (isUp) {
            // 亮度减
            currBrightness -= 5;
            if (currBrightness > 255) {
                currBrightness = 255;
            }
            // 到最小后不可在小
            else if (currBrightness < 0) {
                currBrightness = 0;
            }
            // The label shows the value returned by BrightnessTools rather than currBrightness.
            int setBrightness = BrightnessTools.setBrightness(getActivity(), currBrightness);
            tv_brightness.setText("亮度：" + setBrightness);
        } else {
            // 亮度加
            currBrightness += 5;
            if (currBrightness > 255) {
                currBrightness = 255;
            }
            // 到最小后不可在小
            else if (currBrightness < 0) {
                currBrightness = 0;
            }
            int setBrightness = BrightnessTools.setBrightness(getActivity(), currBrightness);
            tv_brightness.setText("亮度：" + setBrightness);
        }
        // Same one-second label hide as setVolume, on the shared timer.
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (null != getActivity()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_brightness.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }, 1000);
    }

    /**
     * Drags a floating window with raw screen coordinates and treats a near-still touch as a tap
     * that swaps the large and small windows. While the local camera is open, the dragged window
     * is kept out of the bottom-left corner.
     */
    private void showMoveView(View view, MotionEvent event, FrameLayout moveFL) {
        int action = event.getAction();
        LogUtils.e("print", "action=" + action);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        switch (action) {
            // Raw coordinates are used because layout() moves the view itself, which would shift
            // coordinates measured relative to the view.
            case MotionEvent.ACTION_DOWN://手指按下
                startX = event.getRawX();
                startY = event.getRawY();
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE://手指在屏幕上移动
                int newX = (int) event.getRawX();
                int newY = (int) event.getRawY(); //获取移动坐标
                // dx and dy are the movement since the previous MOVE, not since the start, so the
                // view follows the finger step by step.
                int dx = newX - lastX;
                int dy = newY - lastY;//dx,dy两个变量表示相对于上次移动,手指水平方向和竖直方向各自移动的距离
                int left = view.getLeft() + dx;
                int bottom = view.getBottom() + dy;
                int right = view.getRight() + dx;
                int top = view.getTop() + dy;
                // The local camera window is assumed to sit in the bottom-left corner and to be
                // the same size as the dragged view. A move into that corner is pushed out along
                // the axis it did not come from.
                if (localViewIsOpen && left < view.getWidth() && bottom > height - view.getHeight()) {
                    // Coming from the left, already inside the corner's width, the view is held
                    // just above the corner; coming from below the corner's top edge, it is held
                    // just to its right.
                    if (lastL < view.getWidth()) {
                        bottom = height - view.getHeight();
                        top = bottom - view.getHeight();
                    } else if (lastB > bottom) {
                        // With a 300 px wide view, left becomes 300, placing it immediately right
                        // of the local window.
                        left = view.getWidth();
                        right = left + view.getWidth();
                    }
                }
                // The screen bounds are applied after the corner rule, so the screen edges win if
                // both apply. The top stops at 50 px.
                if (left < 0) {
                    left = 0;
                    right = left + view.getWidth();
                }
                if (top < 50) {
                    top = 50;
                    bottom = top + view.getHeight();
                }
                if (right > width) {
                    right = width;
                    left = right - view.getWidth();
                }
                if (bottom > height) {
                    bottom = height;
                    top = bottom - view.getHeight();
                }
                // layout() places the view directly. The position lasts until the parent lays out
                // again, which is why swaps and resets set layout params instead.
                view.layout(left, top, right, bottom);//设置view在布局中的位置
                lastL = left;
                lastB = bottom;
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                view.postInvalidate();
                isMove = true;
                break;
            case MotionEvent.ACTION_UP://手指放开屏幕
                // A release within 20 px of the press on both axes counts as a tap and swaps which
                // device fills the large window.
                int fupX = (int) event.getRawX();
                int fupY = (int) event.getRawY();
                //几乎没有移动才算点击,切换大小屏
                if (!(Math.abs(fupX - startX) > 20) && !(Math.abs(fupY - startY) > 20)) {
                    LogUtils.e("print15", "切换大小屏X=" + Math.abs(fupX - startX) + " currX=" + fupX + " startX=" + startX);
                    LogUtils.e("print15", "切换大小屏X=" + Math.abs(fupY - startY) + " currY=" + fupY + " startY=" + startY);
                    switchRenderSource(height);
                } else {
                    LogUtils.e("print", "不用切换大小屏");
                }
                isMove = false;
                break;
        }
    }

    /**
     * Gesture handling for overlay views. Volume, brightness and seek swipes match the video's own
     * touch listener, and a tap toggles the live or recorded controls.
     */
    private void showContorlView(MotionEvent event) {
        float widthPix = getResources().getDisplayMetrics().widthPixels;//屏幕的宽度
         float moveX;
         float moveY;

        switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    LogUtils.e("print","ACTION_DOWN....");
                    showContrlView = true;
                    downX = event.getX();
                    downY = event.getY();

                    break;
                // Thresholds are the same as on the video: 200 px edge strips, less than 50 px of
                // cross-axis drift, and FACTOR (100 px) of travel.
                case MotionEvent.ACTION_MOVE:
                {
                    LogUtils.e("print", "action_move....");
                    moveX = event.getX();
                    moveY = event.getY();
                    float distanceX = moveX - downX;
                    float distanceY = moveY - downY;

                    //音量
                    if (downX > widthPix - 200 && Math.abs(distanceX) < 50 && distanceY > FACTOR) {//往下滑减
                        setVolume(false);
                        showContrlView = false;
                    } else if (downX > widthPix - 200 && Math.abs(distanceX) < 50 && distanceY < -FACTOR) {//往上滑加
                        setVolume(true);
                        showContrlView = false;
                    }

                    //亮度
                    if (downX < 200 && Math.abs(distanceX) < 50 && distanceY > FACTOR) {
                        setBrightnessChanage(true);
                        showContrlView = false;
                    } else if (downX < 200 && Math.abs(distanceX) < 50 && distanceY < -FACTOR) {
                        setBrightnessChanage(false);
                        showContrlView = false;
                    }

                    //快进快退
                    if (!playIsLive) {
                        // Seeking is for recorded lessons only; the origin moves after each 15 s
                        // step so a long swipe seeks in repeated steps.
                        if (Math.abs(distanceY) < 50 && distanceX > FACTOR) {//快进
                        int currentT = videoView.getCurrentPosition();
                        seekTo(currentT + 15 * 1000);
                            downX = event.getX();
                            downY = event.getY();

                            Log.e("info", "distanceX快进=" + distanceX);
                        showContrlView = false;
                    } else if (Math.abs(distanceY) < 50 && distanceX < -FACTOR) {
                        int currentT = videoView.getCurrentPosition();
                        seekTo(currentT - 15 * 1000);
                            downX = event.getX();
                            downY = event.getY();

                            Log.e("info", "distanceX=" + distanceX);
                        showContrlView = false;
                    }
                    }

                    break;
                }
                // No gesture fired since ACTION_DOWN, so the touch is a tap.
                case MotionEvent.ACTION_UP:
                {
                    if (showContrlView) {
                        if (playIsLive) {
                            playLiveVideo();
                        } else {
                            playRecordingVideo();
                        }
                    }
                    break;
                }
        }

        // Logging only; the tap was already handled above.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            LogUtils.e("print", "展示playIsLive=" + playIsLive + "  isSmall=" + isSmall + "   controlIsShow=" + controlIsShow);
        }
    }

    /**
     * Starts or restarts playback of the current lesson. It restarts the five-minute progress
     * report for recorded lessons, checks the viewing quota with the server, then either resumes
     * at the saved position or loads the path from the start.
     */
    private void playButtonPressed() {

        LogUtils.e("play","点击了播放");

        requestAudioFocus();//获取音频焦点
        loadingBar.setVisibility(View.VISIBLE);
        play_layout.setVisibility(View.GONE);

        // Any report timer from earlier playback is cancelled first, so replays do not stack
        // several five-minute reporters.
        if (proTimer != null) {
            proTimer.cancel();
            proTimer = null;
        }

        // Recorded lessons post a NORMAL progress event every 5 * 60 * 1000 = 300000 ms, first
        // after 300000 ms.
        if (! playIsLive) {
            // Start the timer

            if (proTimer == null) {
                proTimer = new Timer();
            }
            // 添加播放进度 每五分钟记录一次学习进度
            proTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    if (videoView != null) {
                        EventBus.getDefault().post(new UpdatePlayProgressEvent(currCourseId, currLessonId, videoView.getCurrentPosition(), PLAY_NORMAL));
                    }

                }

            }, 5 * 60 * 1000, 5 * 60 * 1000);
        }

        // Without both ids no quota check runs and nothing is loaded; the loading bar stays
        // visible.
        if (!TextUtils.isEmpty(currCourseId) && !TextUtils.isEmpty(currLessonId)) {
            Utils.watchCount(getContext(), new KeTangTask.IRequestCallback() {
                @Override
                public void success(Object object) {
                    try {
                        JSONObject jsonObject = new JSONObject("" + object);
                        // The status URI arrives with the quota answer, before play starts, so
                        // playExceptionHanding can tell later whether live state checks are
                        // possible.
                        if (jsonObject.has("bwliveStatusUri")) {
                            bwliveStatusUri = jsonObject.getString("bwliveStatusUri");
                        }
                        // A "no_quota" error ends here with a toast; any other answer counts as a
                        // view and continues.
                        if (jsonObject.has("error") && "no_quota".equals(jsonObject.getString("error"))) {
                            Toast.makeText(getActivity(), "您的观看次数已用完,无法继续学习!", Toast.LENGTH_SHORT).show();
                        } else {
                            LogUtils.e("print", "查询信息" + object);
                            // The count is reduced before loading, for recorded and live lessons
                            // alike.
                            Utils.reduceCount(getContext(), currCourseId, currLessonId);
                            LogUtils.e("print", "currPosition=" + currPosition);
                            // When the app is in the background nothing is loaded, so playback
                            // does not start while the user is away.
                            if (Utils.isAppIsInBackground(getContext())) {
                                LogUtils.e("后台运行", "========AppIsInBackground======= ");
                            } else {
                                LogUtils.e("前台运行", "========AppIsInForceground======= ");
                                // Recorded lessons resume only when there is a positive saved
                                // position and a logged-in user id; otherwise they start from the
                                // beginning.
                                if (!playIsLive) {
                                    if (currPosition > 0 && !TextUtils.isEmpty(IcString.userId)) {
                                        LogUtils.e("print", "currPosition=" + currPosition);
                                        // The path is set and the player paused, so the following
                                        // seek lands before playback begins; onSeekComplete then
                                        // starts it.
                                        if (videoView != null) {
                                            videoView.setVideoPath(mVideoPath);
                                            videoView.pause();
                                        }
                                        seekTo(currPosition);
                                        // This branch does not pass through videoStart, so
                                        // charging is started here directly.
                                        charge(false);
                                    } else {
                                        // videoStart reloads the path and starts charging;
                                        // onPrepared starts playback when the player is ready.
                                        videoStart();
                                    }
                                } else {
                                    videoStart();
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void error(String msg) {

                }
            }, currCourseId, currLessonId);
        }
    }

    /**
     * Loads the gift catalogue from the in-memory JSON cache keyed by its URL, or from the server,
     * and caches a successful answer. The public tenant id is inserted into the URL in public
     * mode.
     */
    private void getGiftContent() {

        String path;
        if (IcString.isPublic) {

            path = IcString.LOGSEVER + "/" + IcString.publicTid + IcString.GIFT_PATH;
        } else {
            path = IcString.LOGSEVER + IcString.GIFT_PATH;
        }
        LogUtils.e("print","请求礼物信息的path="+path);

        // A cached answer skips the network entirely, so the catalogue is fetched once per cache
        // lifetime.
        Object cacheData = DownloadCache.getJsonMsg(path);
        if(cacheData != null){
            initGiftContent(cacheData);
        }else{
        Utils.getGiftNews(new KeTangTask.IRequestCallback() {
            @Override
            public void success(Object object) {

                LogUtils.e("print", "礼物信息：" + object);
                // Only a non-null answer is cached and parsed; an error leaves the existing gift
                // lists unchanged.
                if (!TextUtils.isEmpty(path) && object != null) {
                    DownloadCache.putJsonMsg(path, object);
                    initGiftContent(object);
                }

            }

            @Override
            public void error(String msg) {

            }
        }, path);
          }
    }

    /**
     * Parses the gift array into GiftBean objects, splits them by price into free and paid lists,
     * and rebuilds the free-gift buttons. A missing field in any item throws JSONException and
     * stops the parse at that item.
     */
    private void initGiftContent(Object object) {
        try {
            giftList = new ArrayList<GiftBean>();
            JSONArray array = new JSONArray(object.toString());
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemObject = array.getJSONObject(i);
                GiftBean bean = new GiftBean();
                // The bean is added before its fields are filled, so an item that fails part-way
                // stays in giftList with the fields set before the failing one.
                giftList.add(bean);
                bean.setId(itemObject.getString("id"));
                bean.setPrice(itemObject.getString("price"));

                bean.setPriceId(itemObject.getString("priceId"));
                bean.setTitle(itemObject.getString("title"));
                bean.setType(itemObject.getString("type"));
                bean.setSmallPicture(itemObject.getString("smallPicture"));
                bean.setMiddlePicture(itemObject.getString("middlePicture"));
                bean.setLargePicture(itemObject.getString("largePicture"));
            }
            LogUtils.e("print", "解析到的数据=" + giftList.toString());
            // The lists are cleared in place rather than replaced, since gift_btn passes paygift
            // directly to giftShowDialog.
            if (freeGift != null) {
                freeGift.clear();
            } else {
                freeGift = new ArrayList<GiftBean>();
            }
            if (paygift != null) {
                paygift.clear();
            } else {
                paygift = new ArrayList<GiftBean>();
            }
            for (GiftBean giftBean : giftList) {
                String priceStr = giftBean.getPrice();
                // A price parsing to zero, such as "0" or "0.00", counts as free; every other
                // price is paid.
                if (Double.parseDouble(priceStr) == 0) {
                    freeGift.add(giftBean);
                } else {
                    paygift.add(giftBean);
                }
            }

            // Old free-gift buttons are removed first, so a reload does not duplicate them.
            free_gift_show_layout.removeAllViews();
            if (freeGift != null) {
                for (int i = 0; i < freeGift.size(); i++) {
                    final GiftBean giftBean = freeGift.get(i);
                    // Only the first four free gifts, indexes 0 to 3, get a button.
                    if(i<=3) {
                        FreeGiftBtn freeGiftBtn = new FreeGiftBtn(getContext(), giftBean);
                        free_gift_show_layout.addView(freeGiftBtn);
                        freeGiftBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                AlertDialog.Builder dialog =new AlertDialog.Builder(getActivity());
                                dialog.setMessage("确定送出免费礼物" + giftBean.getTitle() + "?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A free gift is always sent with a count of 1, through
                                        // the same payment map as a paid gift.
                                        gift_curr_num = 1;
                                        LogUtils.e("print", "送的礼物数量：" + gift_curr_num);
                                        Map<Object, Object> msg = new HashMap<Object, Object>();
                                        msg.put("price", giftBean.getPrice());
                                        msg.put("targetId", giftBean.getId());
                                        msg.put("priceId", giftBean.getPriceId());
                                        msg.put("payment", "weixin");
                                        msg.put("title", giftBean.getTitle());
                                        msg.put("num", gift_curr_num + "");
                                        sendMsgListener.onSendMsgToH5(msg, true);
                                        currPayGiftBean = giftBean;
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                                LogUtils.e("print", "freeGiftBtn_onClick...");
                            }
                        });
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the host for full screen; with no listener set nothing changes.
     */
    private void screen_live() {
        if (listener != null) {
            listener.onScreenStateChanaged(false);
        }
        LogUtils.e("play", "点击了全屏");
    }

     /**
      * Opens the definition picker and binds its three buttons. Picking the cached definition, or
      * any definition when nothing is cached, switches at once; picking another one while a cache
      * exists asks first, because it means leaving the local file for online play.
      */
     private void showDefinitionSelect() {
        definition_select_layout.setVisibility(View.VISIBLE);
        definitionSelectIsShow = true;
         definition_btn_3.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // cacheDefinition -1 means there is no local copy to lose, so no confirmation is
            // needed.
            if(cacheDefinition == -1 || 3 == cacheDefinition){
                switchDefinition(3);
            }else{
                showDefinitionDialog(3);
            }

        }
    });
         definition_btn_2.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {

                 if(cacheDefinition == -1 || 2 == cacheDefinition){
                     switchDefinition(2);
                 }else{
                     showDefinitionDialog(2);
                 }

             }
         });
         definition_btn_1.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {

                 if(cacheDefinition == -1 || 1 == cacheDefinition){
                     switchDefinition(1);
                 }else{
                     showDefinitionDialog(1);
                 }
             }
         });
     }

     /**
      * Confirming switches to the chosen online definition and hides the cached-play badge;
      * cancelling only closes the dialog and the picker. The dialog cannot be dismissed by tapping
      * outside it.
      */
     private void showDefinitionDialog(final int todefinition) {
         AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
         dialog.setMessage("您切换的清晰度未下载，确定切换到在线播放?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
                 dialog.dismiss();
                 switchDefinition(todefinition);
                 download_tv.setVisibility(View.GONE);
             }
         }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                 // Closes the picker as well, so a cancelled choice leaves no open menu behind.
                 if(definitionSelectIsShow){
                     definition_select_layout.setVisibility(View.GONE);
                     definitionSelectIsShow = false;
                 }
             }
         }).setCancelable(false).show();
     }

    /**
     * Switches definition while keeping the position. It reports CHANGE for recorded lessons,
     * points mVideoPath at the cached file or at the matching online URL, reloads the player,
     * updates the label and seeks back.
     */
    private void switchDefinition(int todefinition) {

         // 切换清晰度
         int currentPosition = videoView.getCurrentPosition();
        // The position is read before the reload, because videoStart restarts the player from 0.
        if(! playIsLive) {
            EventBus.getDefault().post(new UpdatePlayProgressEvent(currCourseId, currLessonId, currentPosition, PLAY_CHANGE));
        }
        // The cached definition plays the local file and shows the cached-play badge.
        if(cacheDefinition == todefinition){
            LogUtils.e("print13","当前播放的是缓存");
            mVideoPath = cachePath;
            download_tv.setVisibility(View.VISIBLE);
        }else{
            // A definition needs a URL at index definition - 1: with two URLs, definition 3 needs
            // index 2, so the switch stops with a toast and nothing changes.
            if(twoM3U8Urls == null || twoM3U8Urls.size() < todefinition){
                Toast.makeText(getContext(),"当前视频没有流畅",Toast.LENGTH_SHORT).show();
                return;
            }
            LogUtils.e("print13","当前播放的是网络视频");
            // Definition 2 plays twoM3U8Urls.get(1).
            mVideoPath = twoM3U8Urls.get(todefinition - 1);
            download_tv.setVisibility(View.GONE);
        }
        loadingBar.setVisibility(View.VISIBLE);
        // videoStart stops the current playback and loads the new path; playback starts in
        // onPrepared.
        videoStart();
        switch (todefinition){
            case 1:
                definition_btn.setText("流畅");
                break;
            case 2:
                definition_btn.setText("高清");
                break;
            case 3:
                definition_btn.setText("超清");
                break;
        }
        currDefinition = todefinition;
        definition_select_layout.setVisibility(View.GONE);
        definitionSelectIsShow = false;
        // Seeks back to the position read before the reload, and onSeekComplete resumes playback
        // there.
        seekTo(currentPosition);
        speed_switch_btn.setText("倍速");
     }

    /**
     * Shows the paid gifts in a bottom popup; tapping one closes the popup and opens the payment
     * dialog for that gift. A null list shows nothing.
     */
    private void giftShowDialog(List<GiftBean> giftList) {
        if(giftList != null) {
            View dialogView = getActivity().getLayoutInflater().inflate(R.layout.gift_show_dialog_layout, null);
            // The focusable popup takes input while open, so taps outside it close it instead of
            // reaching the player.
            final PopupWindow window = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            LinearLayout gift_show_layout = (LinearLayout) dialogView.findViewById(R.id.gift_show_layout);

            for (int i = 0; i < giftList.size(); i++) {
                GiftButton giftButton = new GiftButton(getContext(), giftList.get(i));
                gift_show_layout.addView(giftButton);
                // Each button has its own listener, which receives the tapped gift.
                giftButton.setOnGiftItemClickListener(new GiftButton.IOnGiftItemClick() {
                    @Override
                    public void onGiftItemClick(GiftBean giftBean) {
                        window.dismiss();
                        LogUtils.e("print", "弹出礼物支付对话框");
                        showGiftDialog(giftBean);
                    }
                });
            }
            window.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_normal));
            window.setTouchable(true);
            // getView() anchors the popup to the fragment's root view, at the bottom edge.
            window.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * The count typed in the gift popup; an empty or non-numeric entry counts as 0.
     */
    private static int parseGiftCount(String currNum) {
        try {
            return Integer.parseInt(currNum);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Payment popup for one gift. It shows the picture and price, hides the payment row for free
     * gifts, and lets the user pick a count before sending the payment map to the page.
     */
    private void showGiftDialog(GiftBean giftBean) {

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.gift_pay_dialog_layout, null);
        int windowHeight = dialogView.getHeight();
        LogUtils.e("print","windowHeight="+windowHeight);

        final PopupWindow window = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        RelativeLayout weixin_pay = (RelativeLayout) dialogView.findViewById(R.id.weixin_pay);
        ImageView gift_iv = (ImageView) dialogView.findViewById(R.id.gift_iv);
        TextView gift_price = (TextView) dialogView.findViewById(R.id.gift_price);
        ImageView gift_jianshao = (ImageView) dialogView.findViewById(R.id.gift_jianshao);
        ImageView gift_tianjia = (ImageView) dialogView.findViewById(R.id.gift_tianjia);
        final EditText gift_num_input = (EditText) dialogView.findViewById(R.id.gift_num);
        final TextView gift_pay = (TextView) dialogView.findViewById(R.id.gift_pay);

        ImageLoader.getInstance().displayImage(giftBean.getSmallPicture(), gift_iv, ImageUtil.getDefaultOptions());

        // A price of exactly 0 is shown as free and hides the payment method row.
        double prices = Double.parseDouble(giftBean.getPrice());
        if (prices == 0){
            gift_price.setText("免费");
            weixin_pay.setVisibility(View.GONE);
            gift_price.setTextColor(getResources().getColor(R.color.gift_price_free));
        }else {
            weixin_pay.setVisibility(View.VISIBLE);
            gift_price.setText(prices+"元");
            gift_price.setTextColor(getResources().getColor(R.color.gift_price_charge));
        }
        gift_jianshao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String currNum = gift_num_input.getText().toString().trim();
                int gift_curr_num = parseGiftCount(currNum);
                // The count cannot go below 1: from 1 the button only shows a toast, and empty or
                // non-numeric text counts as 0 and is refused the same way.
                if(gift_curr_num > 1) {
                    gift_curr_num--;
                    gift_num_input.setText(gift_curr_num + "");
                }else{
                    Toast.makeText(getContext(),"最小为1",Toast.LENGTH_SHORT).show();
                }
            }
        });
        gift_tianjia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String currNum = gift_num_input.getText().toString().trim();
                int gift_curr_num = parseGiftCount(currNum);
                // Empty or non-numeric text counts as 0, so the plus button then sets 1.
                gift_curr_num ++;
                gift_num_input.setText(gift_curr_num + "");

            }
        });
        gift_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.e("print", "确定支付");
                String currNum = gift_num_input.getText().toString().trim();
                try {
                    gift_curr_num = Integer.parseInt(currNum);
                } catch (NumberFormatException e) {
                    // empty or non-numeric input counts as invalid
                    gift_curr_num = 0;
                }
                LogUtils.e("print", "送的礼物数量：" + gift_curr_num);
                // Only a positive count is sent; the field and currPayGiftBean keep what
                // showSelfSendGiftResult needs to show the gift after payment.
                if (gift_curr_num > 0) {
                    //支付
                    Map<Object, Object> msg = new HashMap<Object, Object>();
                    msg.put("price", giftBean.getPrice());
                    msg.put("targetId", giftBean.getId());
                    msg.put("priceId", giftBean.getPriceId());
                    msg.put("payment", "weixin");
                    msg.put("title", giftBean.getTitle());
                    msg.put("num", gift_curr_num + "");
                    sendMsgListener.onSendMsgToH5(msg, true);
                    currPayGiftBean = giftBean;
                }else {
                    Toast.makeText(getContext(),"请输入正整数",Toast.LENGTH_SHORT).show();
                }
                // The popup closes whatever the outcome, including after the invalid-count toast.
                window.dismiss();
            }
        });
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_normal));
        window.setTouchable(true);
        window.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
    }

     /**
      * Shows the recorded-lesson controls and progress bar and schedules their hide after 3000 ms.
      * The cached-play badge is hidden when the current definition differs from the cached one.
      */
     private void playRecordingVideo() {
         record_control.setVisibility(View.VISIBLE);
         delayedHide(AUTO_HIDE_DELAY_MILLIS);
         play_progress_layout.setVisibility(View.VISIBLE);
         controlIsShow = true;
         if (cacheDefinition != -1 && cacheDefinition != currDefinition) {
             download_tv.setVisibility(View.GONE);
         }
     }

    /**
     * Toggles the live controls. In full screen the whole live control bar is shown or hidden;
     * when small, only the full-screen button is.
     */
    private void playLiveVideo() {
        if (controlIsShow) {
            if (!isSmall) {
                hideQuanpingButton();
            } else {
                quanping_live.setVisibility(View.GONE);
                controlIsShow = false;
            }
        } else {
            if (!isSmall) {
                showQuanpingButton();
            } else {
                quanping_live.setVisibility(View.VISIBLE);
                if (isInteraction && !TextUtils.isEmpty(roomId)) {
                }
                controlIsShow = true;
            }
        }
    }

    /**
     * Full-screen live controls: the full-screen button is hidden and refresh is shown, and the
     * gift button appears only when payment is configured and the user is a member. Recorded
     * lessons show their control bar instead.
     */
    private void showQuanpingButton() {
        if (playIsLive) {
            quanping_live.setVisibility(View.GONE);
            refresh_btn.setVisibility(View.VISIBLE);

            live_quanping_control.setVisibility(View.VISIBLE);
            
            // Payment configuration is loaded on first use, when no app id has been set yet.
            if (IcString.APP_ID == null) {
                Utils.initPayConfig();
            }
            if (!IcString.canPay) {
                gift_btn.setVisibility(View.GONE);
            } else {
                gift_btn.setVisibility(View.VISIBLE);
            }

            // Membership is checked after the payment flag and wins when it is "0" or "1"; any
            // other value leaves the payment decision in place.
            if ("0".equals(ismember)) {
                gift_btn.setVisibility(View.GONE);
            } else if ("1".equals(ismember)) {
                gift_btn.setVisibility(View.VISIBLE);
            }
            controlIsShow = true;
        } else {
            record_control.setVisibility(View.VISIBLE);
            // Recorded-lesson controls hide themselves after 3000 ms; live controls stay
            // until toggled.
            delayedHide(AUTO_HIDE_DELAY_MILLIS);
            play_progress_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Live: hides the chat row and the control bar, clears unsent chat text and marks the controls
     * hidden. Recorded: hides the control bar, the definition picker and the progress bar.
     */
    private void hideQuanpingButton() {
        if (playIsLive) {
            input_chat_layout.setVisibility(View.GONE);
            live_quanping_control.setVisibility(View.GONE);
            input_chat.setText(null);
            controlIsShow = false;
        } else {
            record_control.setVisibility(View.GONE);
            definition_select_layout.setVisibility(View.GONE);
            definitionSelectIsShow = false;
            play_progress_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads mVideoPath into a fresh player and starts charging; onPrepared starts playback.
     * Nothing is loaded in a pure interactive course or while MeetingManager reports a working
     * session, so a session is not interrupted by the live stream.
     */
    private void videoStart() {
        sendPlayStatusAndPlayType("play", null);
        // "play" is sent to the page even when loading is skipped below.
        if (!ispPureInteraction && !MeetingManager.getInstance().IsWorking()) {
            if (videoView != null) {
                videoView.stopPlayback();
                // stopPlayback releases the previous player before render 1 is selected;
                // hideLiveView selects render 0 when a session takes the screen.
                videoView.setRender(1);
                videoView.setVideoPath(mVideoPath);
            }
            // Charging starts as soon as the path is set, before the player is ready.
            charge(false);
            loadingBar.setVisibility(View.VISIBLE);
            LogUtils.e("print", "        mVideoPath3=" + mVideoPath);
        } else {
            LogUtils.e("print", "        videoStart return  by isInteractiving");
        }
    }

    /**
     * Starts charging with an event type: 1 for recorded play, 2 for live play, 3 for interaction,
     * which overrides both.
     */
    private void charge(boolean isInteract) {
        int eventType;
        if (playIsLive) {
            eventType = 2;
        } else {
            eventType = 1;
        }
        if (isInteract) {
            eventType = 3;
        }
        // currPosition goes as a string in ms, so -1 after the play button and a resume point
        // otherwise.
        ChargeUtil.getInstance().start(videoView, eventType, currCourseId, currLessonId, currPosition + "", currDefinition, "");
        // Charging is marked as cached only when the current definition is the downloaded one.
        if (currDefinition != -1 && currDefinition == cacheDefinition) {
            ChargeUtil.getInstance().setCache(true);
        }
    }

    /**
     * Starts the prepared player, shows or hides the cached-play badge, and adds a one-second
     * progress updater.
     */
    public void startPlayer() {
        if (videoView != null) {
            videoViewStart();
            if (currDefinition != -1 && currDefinition == cacheDefinition) {
                Toast.makeText(getActivity(), "正在播放本地缓存", Toast.LENGTH_SHORT).show();
                download_tv.setVisibility(View.VISIBLE);
            } else {
                download_tv.setVisibility(View.GONE);
            }
        }
        // Each call adds another one-second repeating task to the shared timer; they all stop when
        // hide() cancels it.
        getCurrProgress();
    }

    /**
     * Stops and releases the player. The position is read first, because after release the player
     * no longer reports one.
     */
    public void stopPlayer(boolean toSend) {
        if (videoView != null) {
            // Saved for log reports as stopPosition.
            stopPosition = videoView.getCurrentPosition();
            pauseVideoView();
            videoView.releaseWithoutStop();
            videoView.clearFocus();
            videoView.stopPlayback();
            videoView.release(true);
            LogUtils.e("play", "停止播放");
        }
        play_layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // The live-state poll stops when the player goes with its screen, as it does in hide().
        if (checkLiveTimer != null) {
            checkLiveTimer.cancel();
            checkLiveTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Hides the player when its lesson is left. It stops charging and network monitoring, records
     * stopTime, gives up audio focus, cancels every timer, reports LESSON_CHANGE for a playing
     * recorded lesson, then releases the player and hides the activity's player frame.
     */
    public void hide() {
        ChargeUtil.getInstance().stop();
        NetState.stopObtainNetState();
        stopTime = System.currentTimeMillis();
        abandonAudioFocus();
        // Set before the player stops, so an onPrepared callback that arrives later does not
        // restart playback.
        isHide = true;
        // Cancelled timers are nulled, so their users create new ones when playback comes back.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (proTimer != null) {
            proTimer.cancel();
            proTimer = null;
        }
        if (checkLiveTimer != null) {
            checkLiveTimer.cancel();
            checkLiveTimer = null;
        }
        hideView();
        // Only a playing video has a position worth reporting; a paused or unprepared one is
        // stopped without a report.
        if (videoView.isPlaying()) {
            outPosition = videoView.getCurrentPosition();
            LogUtils.e("print", "isPlaying..." + outPosition);
            if (!playIsLive) {
                EventBus.getDefault().post(new UpdatePlayProgressEvent(currCourseId, currLessonId, outPosition, PLAY_LESSON_CHANGE));
            }
            // The ids are cleared after the report, so later events from this player carry empty
            // ids.
            currCourseId = "";
            currLessonId = "";
            stopPlayer(true);
        } else {
            stopPlayer(false);
        }
        // The activity frame is hidden only when the fragment is still attached to a
        // WebMainActivity.
        WebMainActivity web = (WebMainActivity) getActivity();
        if (web != null && web.frameLayout != null) {
            web.frameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the overlay to the idle look: live or recorded controls hidden, poster shown,
     * spinner and cached-play badge hidden.
     */
    private void hideView() {
        if (playIsLive) {
            live_quanping_control.setVisibility(View.GONE);
        } else {
            record_control.setVisibility(View.GONE);
        }
        play_bgIV.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        download_tv.setVisibility(View.GONE);
    }

    public void changeLesson(String path, boolean isLive, String courseId, String lessonId) {

    }

    /**
     * Prepares the player for a new lesson and, in most cases, starts it. It resets per-lesson
     * state, converts the position from seconds, sets up recorded or live controls, and handles
     * interactive class types.
     */
    public void show(List<String> twoM3U8Urlss, String path, boolean isLive, String courseId, String lessonId, long position, String lessonTitle, String liveType, String roomId) {

        bwliveStatusUri = "";
        toGetNext = false;
        isHide = false;
        // position is in seconds: 90 becomes 90000 ms for the resume path in playButtonPressed.
        currPosition = position * 1000;
        ispPureInteraction = false;//纯互动课程
        interactMode = "-1";
        hasHandsUp = false;

        // The return-to-small button is only useful in full screen.
        if (!isSmall) {
            back_play.setVisibility(View.VISIBLE);

        } else {
            back_play.setVisibility(View.GONE);
        }
        // The activity asks for its permissions on each show; the cast assumes a WebMainActivity
        // host.
        WebMainActivity web = (WebMainActivity) getActivity();
        web.openRequestPerssion();

        startTime = System.currentTimeMillis();
        NetState.getNetState();
        if (checkLiveTimer != null) {
            checkLiveTimer.cancel();
            checkLiveTimer = null;
        }

        // Brightness gestures start from the screen's current level.
        currBrightness = BrightnessTools.getScreenBrightness(getActivity());

        isInteractiving = false;
        playIsLive = isLive;
        mVideoPath = path;

        play_bgIV.setVisibility(View.VISIBLE);
        definition_btn.setText("流畅");
        speed_switch_btn.setText("倍速");
        // A new lesson starts at definition 1 with nothing cached, and videoIsDownload may change
        // both below.
        currDefinition = 1;
        cacheDefinition = -1;
        play_progress.setProgress(0);
        currTime.setText("00:00");

        currCourseId = courseId;
        currLessonId = lessonId;

        handUpBtnTips.setVisibility(View.GONE);
        isHandsUp = false;

        // Recorded lessons hide the live-only controls and the rtmp badge, and show the title.
        if (!isLive) {//非直播
            isRtmp_v.setVisibility(View.GONE);
            quanping_live.setVisibility(View.GONE);
            play_button.setVisibility(View.VISIBLE);
            play_out.setVisibility(View.GONE);
            if (TextUtils.isEmpty(lessonTitle)) {
                lesson_titleTV.setText("");
            } else {
                lesson_titleTV.setText(lessonTitle);
            }
            this.twoM3U8Urls = twoM3U8Urlss;
            LogUtils.e("print", "twoM3U8Urls=" + twoM3U8Urls);
            // Recorded playback starts automatically only with at least two URLs; otherwise it
            // waits for the play button.
            if (null != twoM3U8Urls && twoM3U8Urls.size() > 1) {
                mVideoPath = twoM3U8Urls.get(0);
                // The cache check runs after the first online URL is chosen, so a complete local
                // copy replaces it before playButtonPressed loads the path.
                videoIsDownload(courseId, lessonId);
                playButtonPressed();
            }
        } else {// 直播
            // The rtmp badge is shown for rtmp streams and hidden for http ones; other schemes
            // leave it as it was.
            if (path.startsWith("rtmp")) {
                isRtmp_v.setVisibility(View.VISIBLE);
            } else if (path.startsWith("http")) {
                isRtmp_v.setVisibility(View.GONE);
            }
            play_next.setVisibility(View.GONE);
            play_button.setVisibility(View.VISIBLE);
            play_out.setVisibility(View.GONE);
            // Live lessons load the gift catalogue for the full-screen gift controls.
            getGiftContent();
            // liveType "3" is a live class whose students can raise a hand. The hands-up button
            // appears only when the room id starts with "r".
            if ("3".equals(liveType)) {//互动班级
                isInteraction = true;
                ispPureInteraction = false;
                LogUtils.e("print", "当前课程类型=" + liveType);
                if (!TextUtils.isEmpty(roomId) && roomId.startsWith("r")) {
                    this.roomId = roomId;
                    handsUpBtn.setVisibility(View.VISIBLE);
                }
            } else if ("4".equals(liveType)) {//纯互动课程
                // liveType "4" is a pure interactive course. With a valid room id, the player goes
                // straight to full screen, and landPlay starts the interaction instead of playing
                // a stream.
                LogUtils.e("print18", "进入纯互动课程");
                ispPureInteraction = true;
                if (!TextUtils.isEmpty(roomId) && roomId.startsWith("r")) {
                    this.roomId = roomId;
                    handsUpBtn.setVisibility(View.VISIBLE);
                    play_bgIV.setVisibility(View.GONE);
                    play_layout.setVisibility(View.GONE);
                    // Returns before playButtonPressed, so no live stream is loaded for a pure
                    // interactive course with a valid room.
                    quanpingLiveIsClick();
                    return;
                }
            } else {
                isInteraction = false;
                handsUpBtn.setVisibility(View.GONE);
            }
        }

        LogUtils.e("play", "isLive=" + isLive);

        // Live lessons start immediately; recorded ones started above or wait for the play button.
        if (playIsLive) {
            playButtonPressed();
        }
    }

    /**
     * Looks for a finished download of this lesson. A complete one replaces mVideoPath with the
     * local playlist and sets the cached definition; an incomplete one is deleted so the online
     * URL stays in use.
     */
    private void videoIsDownload(String courseId, String lessonId) {
        cacheDefinition = -1;
        List<CacheDbBean> cacheList =
                CacheDbCenter.getInstance(getContext()).getCacheList(courseId, lessonId);
        // Only the first cache record is examined.
        if (null != cacheList && cacheList.size() > 0) {
            CacheDbBean bean = cacheList.get(0);
            // Records that are still downloading, or that have no playlist path, are ignored.
            if (!TextUtils.isEmpty(bean.getM3u8Path()) && bean.getState() == DbString.CACHE_END) {
                File file = new File(bean.getM3u8Path());
                // 判断缓存文件是否完整
                int isComplete = DownloadTestUtil.completeTest(
                        file, null, null, null, bean.getDefinition() + "", false);
                // A return of 0 (a ts file missing) or -1 (a broken playlist) from completeTest
                // means the cache is incomplete. The database record is deleted and -1 progress is
                // posted so the page no longer shows the lesson as cached. Playback then keeps the
                // network URL.
                if (isComplete <= 0) { // 缓存文件缺失
                    Toast.makeText(getContext(), "缓存文件缺失，请重新下载", Toast.LENGTH_SHORT).show();
                    CacheDbCenter.getInstance(getContext()).deleteByM3U8Path(bean.getM3u8Path());
                    EventBus.getDefault().post(new UpdateProgressToH5Event(-1.0F, courseId, lessonId));
                } else if (bean.getState() == DbString.CACHE_END) {
                    cachePath = mVideoPath = bean.getM3u8Path();
                    // Only definitions 1 to 3 set cacheDefinition; any other value leaves it -1,
                    // and currDefinition then becomes -1 too.
                    int definition = cacheList.get(0).getDefinition();
                    switch (definition) {
                        case 1:
                            definition_btn.setText("流畅");
                            cacheDefinition = 1;
                            break;
                        case 2:
                            definition_btn.setText("高清");
                            cacheDefinition = 2;
                            break;
                        case 3:
                            definition_btn.setText("超清");
                            cacheDefinition = 3;
                            break;
                    }
                    // The player now reports the cached definition, so charge and startPlayer
                    // treat the play as local.
                    currDefinition = cacheDefinition;
                    if (playIsLive) {
                        download_tv.setVisibility(View.GONE);
                    } else {
                        download_tv.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    // 初始化互动功能
    private void initInteractive() {
        // Starts the interactive session. It marks interaction active, tells the page, routes
        // audio to the speaker, headset or Bluetooth, registers the session callbacks, then
        // initialises MeetingManager for the room.
        LogUtils.e(" 直播变互动 ", "  ==============initInteractive====  ");

        // Set before Init so the check below runs Init, which then stores its own success in the
        // flag.
        MeetingManager.getInstance().bIntercate = true;

        // 通知已开始互动
        sendOrder("interactOnline", POSITIVE);
        // Reassigns the cached AudioManager used by the focus methods.
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);


        // 设置音频播放设备
        if (audioManager.isWiredHeadsetOn()) {
            // A wired headset turns the speakerphone off; otherwise the loudspeaker is used.
            setPlayoutSpeaker(false);

        } else {

            setPlayoutSpeaker(true);

        }

        // 蓝牙设备可用时使用蓝牙
        if (audioManager.isBluetoothScoAvailableOffCall()) {
            // Bluetooth is used only when SCO is available off-call and an A2DP or SCO link is
            // already on.
            if (audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn()) {
                userBluetooth();
            }
        }

        // 注册观察者
        initSTEvents();

        // Callbacks are registered before Init, because the init-result callback is what creates
        // the render views and calls Join.
        if(MeetingManager.getInstance().bIntercate)
            MeetingManager.getInstance().bIntercate = MeetingManager.getInstance().Init(this, getContext(), roomId, userId, userName, passwd);
    }

    // 注册互动班观察者
    private void initSTEvents() {
        // 初始化完成后的回调函数
        STRoomService.getInstance().setOnSTAVDEngineResult(new STRoomService.ISTInitResultListener() {
            // Creates the three render fragments and then joins the room; the join result arrives
            // through the listener set by the caller.
            @Override
            public void onInitResult(int result)
            {
                LogUtils.e("互动", "回调监听 onInitResult...result=" + result);

                InitStGlView();
                // The empty last argument to Join is passed exactly as given.
                MeetingManager.getInstance().Join(roomId, userId, userName, passwd, "");

            }
        });

        // 远端状态改变时关闭本地视频的回调函数
        STRoomService.getInstance().setOnRemoteStateChanageListener(new STRoomService.INotifyRemoteStateChanage() {
            // When the remote side closes the local camera, the button icon shows whether
            // reopening is allowed, and the local window is closed.
            @Override
            public void closeLocalVideo() {
                if (videoBtn != null) {
                    if (agreeOpenCam) {
                        videoBtn.setBackgroundResource(R.drawable.camare);
                    } else {
                        videoBtn.setBackgroundResource(R.drawable.close_cam);
                    }

                    MeetingManager.getInstance().closeVideo();
                    closeLocalView();
                }
            }
        });

        // 设备列表有变化时的回调函数
        STRoomService.getInstance().SetOnDeviceBeanChangedListener(new STRoomService.IDeviceBeanChanged() {
            // Any change in the device list rebuilds which device shows in which window.
            @Override
            public void deviceBeanChanged() {
                LogUtils.e("print", "OnDeviceBeanChangedListener...");
                LogUtils.e("互动", "订阅视频变化变化通知=================");
                ResetRenderView();

            }
        });

        // 加入互动请求结果的回调
        MeetingManager.getInstance().setOnRequestResultListener(new MeetingManager.IOnRequestResult() {
            // Accepting the session request: 0 hides the live player and shows the session, -1
            // undoes everything. The window layout is reset in both cases.
            @Override
            public void onRequestResult(int result)//0:成功 -1:失败
            {
                if (result == 0) {
                    LogUtils.e("print", "isChangeScree5=" + isChangeScree);
                    // isInteractiving is set at once; the UI work is posted to the main thread,
                    // since this callback may come from another thread.
                    isInteractiving = true;
                    MeetingManager.getInstance().RefrshHandsUpValue(MeetingManager.getInstance().getAllowHandsUpValue());
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The live player is released before the session views are shown,
                                // so both are not on screen together.
                                hideLiveView();
                                interactive_layout.setVisibility(View.VISIBLE);
                                showRemoteView();
                                // 最多尝试三次打开音频
                                for (int i = 0; i < 3; i++) {
                                    // The audio open is tried up to three times and stops at the
                                    // first success.
                                    Boolean isOpen = MeetingManager.getInstance().openAudio();
                                    LogUtils.e("互动", "isOpen1=" + isOpen);
                                    if (isOpen) {
                                        if (ispPureInteraction) {
                                            if(!MeetingManager.getInstance().IsVoiceHandsUpType()) {
                                                // In a pure interactive course, free mode hides the
                                                // hands-up button and hands-up mode hides the
                                                // toolbar until speaking is granted.
                                                handsUpBtn.setVisibility(View.GONE);
                                            } else {
                                                interactive_layout.setVisibility(View.GONE);
                                            }
                                        } else {
                                            LogUtils.e("互动", "isOpen2=" + isOpen);
                                            ivMicctlBtn.setBackgroundResource(R.drawable.hua_tong_pressed);
                                            ivMicctlBtn.setVisibility(View.VISIBLE);
                                        }
                                        //INT AUDIO SUCCESS
                                        break;
                                    }
                                }

                            }
                        });
                } else if (result == -1) {
                    // A failed request restores both device permissions, clears interaction and
                    // leaves the room if it was joined.
                    Toast.makeText(getActivity(), "加入互动失败！", Toast.LENGTH_SHORT).show();
                    refresh_btn.setVisibility(View.VISIBLE);
                    agreeOpenCam = true;
                    agreeOpenMic = true;
                    isInteractiving = false;
                    if (MeetingManager.getInstance().hasJoin) {
                        back();
                    }
                }
                // false restores the default window order and layout params if the windows were
                // swapped.
                reflshInteractiveView(false);
            }
        });

        // 麦克风状态改变的回调
        STRoomService.getInstance().setOnAudioStateChanageListener(new STRoomService.IAudioOpenChanged() {
            // Keeps the microphone state consistent with this fragment's rules whenever the
            // session opens or closes audio.
            @Override
            public void onAudioStateChanged(boolean isOpen) {
                // Audio that opens without permission to speak (pure interactive without a granted
                // hand) or while muting is wanted is muted again at once.
                if ((ispPureInteraction && !hasHandsUp) || isMuteMic) {
                    LogUtils.e("互动", "onAudioStateChanged   isMuteMic ==  " + isMuteMic);

                    MeetingManager.getInstance().muteMicrophone();
                    ivMicctlBtn.setBackgroundResource(R.drawable.hua_tong);
                } else {
                    if (isOpen) {
                        sendOrder(ORDER_MIC, POSITIVE);
                        sendOrder(ORDER_SPEAK, POSITIVE2);
                        LogUtils.e("互动", "isOpen2=" + isOpen);
                        ivMicctlBtn.setBackgroundResource(R.drawable.hua_tong_pressed);
                        ivMicctlBtn.setVisibility(View.VISIBLE);
                    } else {
                        sendOrder(ORDER_MIC, NEGATIVE);
                        LogUtils.e("互动", "isOpen2=" + isOpen);
                        ivMicctlBtn.setBackgroundResource(R.drawable.hua_tong);
                        ivMicctlBtn.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        // 最大语音激励视频变化的回调
        STRoomService.getInstance().setOnMaxAudioLevelMonitorChanged(new STRoomService.IMaxAudioLevelMonitorChanged() {
            // Stores the loudest speaker's video and owner; setShowDevices uses them on the next
            // layout.
            @Override
            public void onMaxAudioLevelChanged(String VideoId) {
                LogUtils.e("语音激励", "onMaxAudioLevelChanged  videoId ====== " + VideoId);
                Focused_VideoId = VideoId;

                String maxLevelUid = STRoomService.getInstance().getOwnerId(VideoId);
                Focused_UserId = maxLevelUid;
            }
        });

        // Once the screen and video lists are ready, the teachers' published devices are
        // subscribed.
        STRoomService.getInstance().setOnScreenAndVideoReady(new STRoomService.IScreenAndVideoReady() {
            @Override
            public void onScreenAndVideoReady() {
                LogUtils.e("互动", "onScreenAndVideoReady ===============");
                subscribeMainRoomDevice();
            }
        });



    }

    /**
     * Hands the screen over to the session. It stops and releases the live player, reports
     * LESSON_CHANGE for recorded play, hides the player views and tells the page the play type is
     * now "interact".
     */
    private void hideLiveView() {
        LogUtils.e(" 直播变互动 ", "  ==============hideLiveView====  ");
        // stopPlayer runs first and stores the position in stopPosition.
        stopPlayer(true);
        if (!playIsLive) {
            EventBus.getDefault().post(new UpdatePlayProgressEvent(currCourseId, currLessonId, videoView.getCurrentPosition(), PLAY_LESSON_CHANGE));
        }
        play_bgIV.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        // Render 0 is selected while the session holds the screen; videoStart selects render 1
        // again when playback resumes.
        videoView.setRender(0);
        play_layout.setVisibility(View.GONE);
        refresh_btn.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);

        sendPlayStatusAndPlayType("play", "interact");
    }

    /**
     * Rebuilds both windows from the current device lists.
     */
    private void ResetRenderView() {
        ShowRenderScreenToUser();
    }

    /**
     * Chooses the devices, then shows or hides the large and small windows. Synchronized, because
     * device callbacks may arrive from several threads.
     */
    private synchronized void ShowRenderScreenToUser() {
        Log.e("ShowRenderScreenToUser", "into  ShowRenderScreenToUser");
        setShowDevices();
        ShowFullScreenFragment();
        ShowSmallScreenFragment();

    }

    //Views

    //Audio相关函数
    private boolean setPlayoutSpeaker(boolean loudspeakerOn) {
        // Switches the loudspeaker on or off with the call the API level needs, and always returns
        // true.
        int apiLevel = Build.VERSION.SDK_INT;
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // API levels 3 and 4 have no speakerphone switch, so the audio mode is changed instead.
        if (3 == apiLevel || 4 == apiLevel) {
            if (loudspeakerOn) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        } else if ((Build.BRAND.equals("Samsung") || Build.BRAND.equals("samsung")) && (5 == apiLevel || 6 == apiLevel || 7 == apiLevel)) {
            // Samsung devices on API levels 5-7 need the in-call mode switched around the speakerphone
            if (loudspeakerOn) {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setSpeakerphoneOn(loudspeakerOn);
            } else {
                audioManager.setSpeakerphoneOn(loudspeakerOn);
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        } else {
            // Later API levels use setSpeakerphoneOn alone.
            audioManager.setSpeakerphoneOn(loudspeakerOn);
        }
        return true;
    }

    /**
     * Restarts Bluetooth SCO and waits for the connected broadcast before routing audio through
     * it. Always returns true, before the connection is known.
     */
    private boolean userBluetooth() {
        if (audioManager == null) {
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        // Stopping first restarts SCO from a known state.
        audioManager.stopBluetoothSco();
        audioManager.startBluetoothSco();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                if (AudioManager.SCO_AUDIO_STATE_CONNECTED == state) {
                    audioManager.setBluetoothA2dpOn(true);
                    audioManager.setBluetoothScoOn(true);
                    // The receiver unregisters itself after the first connected state, so routing
                    // is set once per call.
                    getContext().unregisterReceiver(this);
                }
            }
        };
        getContext().registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED));
        return true;
    }

    /**
     * Shows curDevice in the large window, adding the fragment on first use. A different device
     * resets the render and leaves zoom first; no device hides the window and forgets its device
     * id.
     */
    private synchronized void ShowFullScreenFragment() {
        Log.e("ShowFullScreenFragment", "ShowFullScreenFragment");
        if (curDevice != null) {
            screenFL.setVisibility(View.VISIBLE);
            if (screenFrg != null) {
                // commitAllowingStateLoss lets these device callbacks change fragments even after
                // the activity has saved its state.
                if (!screenFrg.isAdded()) {
                    getActivity().getSupportFragmentManager().beginTransaction().add(R.id.id_ScreenShow, screenFrg).commitAllowingStateLoss();
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction().show(screenFrg).commitAllowingStateLoss();
                }
                screenFrg.Show();
                // The render is reset only when the device changes, so repeated refreshes for the
                // same device do not restart it.
                if (!curDevice.getId().equalsIgnoreCase(screenFrg.getDeviceId())) {
                    if (screenFrg.isbIsZoomed()) {
                        screenFrg.ZoomtoNormalView();
                    }
                    Log.e("ShowFullScreenFragment", "ResetVideoRender");
                    screenFrg.ResetVideoRender(curDevice.getId());
                }
            }
        } else {
            // Zoom is reset before hiding, so the next device starts at normal size.
            screenFL.setVisibility(View.GONE);
            if (screenFrg != null) {
                if (screenFrg.isbIsZoomed()) {
                    screenFrg.ZoomtoNormalView();
                }
                getActivity().getSupportFragmentManager().beginTransaction().hide(screenFrg).commitAllowingStateLoss();
                screenFrg.Hide();
                screenFrg.clearDeviceId();
            }
        }
    }

    /**
     * Shows preDevice in the small remote window and tells the danmu layout whether a remote
     * window is open. No device hides the window and clears its device id.
     */
    private synchronized void ShowSmallScreenFragment() {
        Log.e("ShowSmallScreenFragment", "ShowSmallScreenFragment");
        if (preDevice != null) {
            remoteFL.setVisibility(View.VISIBLE);
            /***是否切换弹幕**/
            remoteViewIsOpen = true;
            // ChanageDanMuAndGiftEvent carries both window flags, so the danmu area can move above
            // whichever windows are open.
            EventBus.getDefault().post(new ChanageDanMuAndGiftEvent(localViewIsOpen, remoteViewIsOpen));
            if (remoteFrg != null) {
                if (!remoteFrg.isAdded()) {
                    getActivity().getSupportFragmentManager().beginTransaction().add(R.id.id_RemoteVideShow, remoteFrg).commitAllowingStateLoss();
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction().show(remoteFrg).commitAllowingStateLoss();
                }
                remoteFrg.Show();
                if (!preDevice.getId().equalsIgnoreCase(remoteFrg.getDeviceId())) {
                    Log.e("ShowSmallScreenFragment", "ResetVideoRender");
                    remoteFrg.ResetVideoRender(preDevice.getId());
                } else {
                    // The same device leaves the window as it is and returns before the layout
                    // refresh below.
                    return;
                }
            }
            // true keeps any current swap and only restores the stacking order.
            reflshInteractiveView(true);
        } else {
            remoteFL.setVisibility(View.GONE);
            /***是否切换弹幕**/
            remoteViewIsOpen = false;
            EventBus.getDefault().post(new ChanageDanMuAndGiftEvent(localViewIsOpen, remoteViewIsOpen));
            if (remoteFrg != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(remoteFrg).commitAllowingStateLoss();
                remoteFrg.Hide();
                remoteFrg.clearDeviceId();
            }
        }
    }

    /***
     * 订阅已经发布的设备
     */
    private void subscribeMainRoomDevice() {
        //先订阅已发布的屏幕
        List<VideoDevice> listScreen = STRoomService.getInstance().getPublishedScreeDevice();
        // Subscribes screens first, then cameras, but only devices whose level carries flag 128,
        // 64 or 16; devices with flag 4 alone are not subscribed here.
        if (listScreen != null) {
            for (VideoDevice screen : listScreen) {
                if (RoleLevelPrivilege.hasFlag(screen.getLevel(), 128) ||
                        RoleLevelPrivilege.hasFlag(screen.getLevel(), 64) ||
                        RoleLevelPrivilege.hasFlag(screen.getLevel(), 16)) {
                    LogUtils.e("互动", "即将订阅的的屏幕设备===============" + screen.toString());
                    STRoomService.getInstance().subscribeVideo(screen);
                }
            }
        }
        //后订阅其他视频
        List<VideoDevice> listVideo = STRoomService.getInstance().getPublishedVideoDevice();
        if (listVideo != null) {
            for (VideoDevice video : listVideo) {
                if (RoleLevelPrivilege.hasFlag(video.getLevel(), 128) ||
                        RoleLevelPrivilege.hasFlag(video.getLevel(), 64) ||
                        RoleLevelPrivilege.hasFlag(video.getLevel(), 16)) {
                    LogUtils.e("互动", "即将订阅的的视频设备===============" + video.toString());
                    STRoomService.getInstance().subscribeVideo(video);
                }
            }
        }
    }

    /**
     * 为大小窗口设置对应的显示权重
     */
    private synchronized void setShowDevices() {
        //从当前的视频列表中选出级别最高的，分别放到大小窗口中
        VideoDevice scree = null;
        // Large window: the first shared screen if there is one, otherwise the highest-ranked
        // camera. Small window: the highest-ranked camera when a screen holds the large window,
        // otherwise nothing.
        VideoDevice small = null;
        DeviceComparator dc = new DeviceComparator();
        LinkedList<VideoDevice> listDevices = STRoomService.getInstance().getDisplayedVideos(); // 所有的摄像头
        LinkedList<VideoDevice> listScreeVideos = STRoomService.getInstance().getDisplayedScreeVideos(); // 所有的屏幕
        // The comparator sorts the camera list first; getSmallDevice then picks by level flags.
        Collections.sort(listDevices, dc);
        try {
            LogUtils.e("互动", "listDevices=" + listDevices + "   listScreeVideos=" + listScreeVideos);
            // poll() removes the screen from the list it came from.
            if (listScreeVideos != null && listScreeVideos.size() > 0) {
                scree = listScreeVideos.poll();
                small = getSmallDevice(listDevices);
            } else {
                // Without a screen the best camera takes the large window and the small window
                // stays empty.
                scree = getSmallDevice(listDevices);
                small = null;
            }
        } catch (Exception e) {
        }
        // An exception above leaves both null, which hides both windows.
        curDevice = scree;
        preDevice = small;

        // A focused speaker replaces the small window while a screen fills the large one, and the
        // large window otherwise.
        if (!TextUtils.isEmpty(Focused_VideoId)) {
            VideoDevice focusedDev = STRoomService.getInstance().getVideoDevice(Focused_VideoId);
            if (curDevice != null && curDevice instanceof MScreen.ScreenWindow) {
                if (focusedDev != null) {
                    preDevice = focusedDev;
                }
            } else {
                if (focusedDev != null)
                    curDevice = focusedDev;
            }
        }
        if (curDevice != null)
            Log.e("resetDeviceWeight", "curDevice  === " + curDevice.toString());
        Log.e("resetDeviceWeight", "preDevice  === " + preDevice + "  scree=" + scree);
        if (preDevice != null)
            Log.e("resetDeviceWeight", "preDevice  === " + preDevice.toString());
    }

    /**
     * Returns the first camera with flag 128, else 64, else 16, else 4, and removes it from the
     * list so it is not picked twice. With none of these flags, or an empty list, it returns null.
     */
    private VideoDevice getSmallDevice(LinkedList<VideoDevice> listDevices) {
        VideoDevice small = null;
        if (listDevices != null && listDevices.size() != 0) {
            for (VideoDevice item : listDevices) {
                if (RoleLevelPrivilege.hasFlag(item.getLevel(), 128)) {
                    small = item;
                    // Removing during the loop is followed by an immediate return, so the
                    // iteration does not continue.
                    listDevices.remove(item);//优先显示主讲教室老师
                    LogUtils.e("互动", "当前展示的是主讲教室画面");
                    return small;
                }
            }

            for (VideoDevice item : listDevices) {
                if (RoleLevelPrivilege.hasFlag(item.getLevel(), 64)) {
                    small = item;
                    listDevices.remove(item);
                    LogUtils.e("互动", "当前展示的是主讲人画面");
                    return small;
                }
            }
            for (VideoDevice item : listDevices) {
                if (RoleLevelPrivilege.hasFlag(item.getLevel(), 16)) {
                    small = item;
                    listDevices.remove(item);
                    LogUtils.e("互动", "当前展示的是听课教师画面");
                    return small;
                }
            }
            for (VideoDevice item : listDevices) {
                if (RoleLevelPrivilege.hasFlag(item.getLevel(), 4)) {
                    small = item;
                    listDevices.remove(item);
                    LogUtils.e("互动", "当前展示的是助教画面");
                    return small;
                }
            }

        }
        return small;
    }

    /**
     * Creates and adds the local, remote and screen render fragments, then hides all of them 100
     * ms later, so they exist but stay hidden until device callbacks show them.
     */
    private void InitStGlView() {
        localFrg = LiveVideoShowFragment.newInstance(true);
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.id_localShow, localFrg).commitAllowingStateLoss();
        remoteFrg = LiveVideoShowFragment.newInstance(false);
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.id_interactive_show, remoteFrg).commitAllowingStateLoss();
        screenFrg = ShareSreenShowFragment.newInstance();
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.id_ScreenShow, screenFrg).commitAllowingStateLoss();

        if (timer == null)
            timer = new Timer();
        // The hide runs on the main thread after the add transactions have had time to run.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideAllRenderView();
                        }
                    });
            }
        }, 100);
    }

    /**
     * 举手
     */
    private void handsUpToDo() {
        // Shows the interaction containers and clears isBackChat before the hands-up request, so a
        // later join is not undone.
        screenFL.setVisibility(View.VISIBLE);
        remoteFL.setVisibility(View.VISIBLE);
        localFL.setVisibility(View.VISIBLE);
        switchFL.setVisibility(View.VISIBLE);
        isBackChat = false;
        processHandsUpClicked();
    }

    /**
     * Without a raised hand: resets permissions and tells the page, then raises the hand now if
     * joined, or after the join succeeds. With a raised hand: lowers it, tells the page and leaves
     * the room.
     */
    private void processHandsUpClicked() {
        if (!MeetingManager.getInstance().bHandsupFlag) {
            LogUtils.e("互动", "发言申请中...");
            agreeOpenCam = true;
            agreeOpenMic = true;
            isInteractiving = false;
            // The page is told about the request before the room is asked.
            sendOrder(ORDER_SPEAK, POSITIVE);
            // When already joined the hand is raised directly and the in-flight state is cleared
            // whatever the result.
            if (MeetingManager.getInstance().hasJoin) {
                if (MeetingManager.getInstance().HandsUp()) {
                    MeetingManager.getInstance().bHandsupFlag = true;
                    handsUpBtn.setBackgroundResource(R.drawable.ju_shou_on);
                } else {
                    LogUtils.e("互动", "举手发言失败，请稍后再试 ！");
                    ToastUtil.getInstance().toastMsg("举手发言失败，请稍后再试 ！");
                }
                // The request is no longer in flight, whatever the result.
                isHandsUp = false;
                handUpBtnTips.setVisibility(View.GONE);
            } else {
                // When not joined yet, the raise waits for the join result.
                STRoomService.getInstance().setOnSTJoinResult(new STRoomService.ISTJoinResultListener() {
                    @Override
                    public void onJoinResult(int result) {
                        LogUtils.e("互动", "回调监听 onJoinResult...result=" + result);
                        if (result == 0) {
                            MeetingManager.getInstance().hasJoin = true;
                            // A join while small, or after the user left again, is undone.
                            if (isSmall() || isBackChat) {
                                back();
                            } else {
                                STRoomService.getInstance().initService(L3PlayFragment.this);
                                if (MeetingManager.getInstance().HandsUp()) {
                                    MeetingManager.getInstance().bHandsupFlag = true;
                                    handsUpBtn.setBackgroundResource(R.drawable.ju_shou_on);
                                } else {
                                    LogUtils.e("互动", "举手发言失败，请稍后再试 ！");
                                    ToastUtil.getInstance().toastMsg("举手发言失败，请稍后再试 ！");
                                }
                                handUpBtnTips.setVisibility(View.GONE);
                                // Only non-voice hands-up rooms accept the session request at
                                // once; voice hands-up rooms wait for approval.
                                if (!MeetingManager.getInstance().IsVoiceHandsUpType()) {
                                    MeetingManager.getInstance().agreeRequest(true);
                                }
                                isHandsUp = false;
                                charge(true);
                            }
                        } else {
                            MeetingManager.getInstance().hasJoin = false;
                            String errMsg = STRoomService.getInstance().getErrorInfoByCode(result);
                            LogUtils.e("互动", "errMsg=" + errMsg);
                            ToastUtil.getInstance().toastMsg(errMsg);
                        }
                    }

                    @Override
                    public void onKickedByDuplicateJoin() {
                        ToastUtil.getInstance().toastMsg("您的账号在其他设备进入课程，导致您被迫退出。建议您修改密码后重新进入。\n");
                        onBackBtnClick();
                    }
                });
            }
        } else {
            LogUtils.e("互动", "取消举手");
            // Lowering only changes state when the room accepts it; the tip is hidden in any case.
            if (MeetingManager.getInstance().UnHandsUp()) {
                MeetingManager.getInstance().bHandsupFlag = false;
                handsUpBtn.setBackgroundResource(R.drawable.ju_shou);
                refresh_btn.setVisibility(View.VISIBLE);
                sendOrder(ORDER_SPEAK, NEGATIVE);
                if (MeetingManager.getInstance().hasJoin) {
                    back();
                }
            }
            handUpBtnTips.setVisibility(View.GONE);
        }
    }

    /**
     * 关闭互动
     */
    private void cancelHandsUp() {
        // Restores the live-player view after an interaction. It clears the window margins, shows
        // the video, resets the icons, empties and hides the four containers and marks both
        // windows closed.
        clearRemoteFL();
        videoView.setVisibility(View.VISIBLE);
        refresh_btn.setVisibility(View.VISIBLE);
        interactive_layout.setVisibility(View.GONE);
        videoBtn.setBackgroundResource(R.drawable.camare);
        ivMicctlBtn.setBackgroundResource(R.drawable.hua_tong);
        handsUpBtn.setBackgroundResource(R.drawable.ju_shou);
        // Removing all child views drops the render fragments' views from these containers.
        screenFL.removeAllViews();
        remoteFL.removeAllViews();
        localFL.removeAllViews();
        screenFL.setVisibility(View.GONE);
        remoteFL.setVisibility(View.GONE);
        localFL.setVisibility(View.GONE);
        switchFL.setVisibility(View.GONE);
        handUpBtnTips.setVisibility(View.GONE);
        // The flags are cleared here; back() posts the danmu layout event with these values
        // afterwards.
        localViewIsOpen = false;
        remoteViewIsOpen = false;
    }

    /***
     * 自由发言模式下切换麦克风
     */
    private void processFreeTypeHandsUpClicked() {
        // Toggles session audio from its current state and tells the page the microphone is on or
        // off.
        if (!MeetingManager.getInstance().getMe().getStatus().isAudioOn()) {
            LogUtils.e("互动", "立即发言");
            Boolean aBoolean = MeetingManager.getInstance().openAudio();
            sendOrder(ORDER_MIC, POSITIVE);
            LogUtils.e("互动", "音频打开了吗3？" + aBoolean);
        } else {
            LogUtils.e("互动", "取消发言");
            MeetingManager.getInstance().closeAudio();
            sendOrder(ORDER_MIC, NEGATIVE);
        }
    }

    /**
     * Toggles the local camera. Voice hands-up rooms need a granted hand first. Opening lifts the
     * floating window above the local one; closing drops it back.
     */
    private void videoClickToDo() {
        if (MeetingManager.getInstance().getMe() != null) {
            // A refused request is only logged.
            if (MeetingManager.getInstance().IsVoiceHandsUpType() && !isHandsUpAgreed()) {
                LogUtils.e("互动", "请先申请举手!");
            } else {
                if (!MeetingManager.getInstance().getMe().getStatus().isVideoOn()) {
                    Log.e("isVideoOn", "false");
                    boolean opened = MeetingManager.getInstance().openLocalVideo();
                    Log.e("互动", "本地摄像头打开了吗？" + opened);
                    // On success the remote window is raised, the icon changes, the page is told
                    // and the local window is shown; on failure the camera is closed again.
                    if (opened) {
                        toTopRemoteFL();
                        videoBtn.setBackgroundResource(R.drawable.camare_pressed);
                        sendOrder(ORDER_CAMERA, POSITIVE);
                        openLocalView();
                    } else {
                        Toast.makeText(getActivity(), "本地摄像头打开失败！", Toast.LENGTH_SHORT).show();
                        boolean closed = MeetingManager.getInstance().closeVideo();
                        LogUtils.e("print", "关闭本地摄像头=" + closed);
                    }
                } else {
                    Log.e("isVideoOn", "true");
                    // The margins are cleared before the local window closes, so the floating
                    // window returns to the bottom.
                    clearRemoteFL();
                    videoBtn.setBackgroundResource(R.drawable.camare);
                    boolean closed = MeetingManager.getInstance().closeVideo();
                    Log.e("互动", "本地摄像头关闭了吗？" + closed);
                    sendOrder(ORDER_CAMERA, NEGATIVE);
                    closeLocalView();
                }
            }
        }
    }

    /**
     * Lifts the floating window by setting its bottom margin to the local window's height, so both
     * fit in the bottom-left corner. After a swap the floating window is the screen window.
     */
    private void toTopRemoteFL() {

        if (remoteFL == null || screenFL == null || localFL == null) {
            return;
        }

        // 将上层窗口的底边距设为本地窗高度，使其显示在本地窗之上
        if (isChangeScree) {

            // A 240 px tall local window gives bottomMargin 240, with the floating window's bottom
            // edge on the local window's top edge.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) screenFL.getLayoutParams();
            layoutParams.leftMargin = 0;
            layoutParams.bottomMargin = localFL.getHeight();
            screenFL.setLayoutParams(layoutParams);

        } else {

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) remoteFL.getLayoutParams();
            layoutParams.leftMargin = 0;
            layoutParams.bottomMargin = localFL.getHeight();
            remoteFL.setLayoutParams(layoutParams);
        }

    }

    /**
     * Clears the left and bottom margins of whichever window floats.
     */
    private void clearRemoteFL() {
        if (null!=remoteFL) {
            if (isChangeScree) {
                FrameLayout.LayoutParams screenParams = (FrameLayout.LayoutParams) screenFL.getLayoutParams();

                screenParams.leftMargin = 0;
                screenParams.bottomMargin = 0;

                screenFL.setLayoutParams(screenParams);
            }else {
                FrameLayout.LayoutParams remoteParams = (FrameLayout.LayoutParams) remoteFL.getLayoutParams();

                remoteParams.leftMargin = 0;
                remoteParams.bottomMargin = 0;

                remoteFL.setLayoutParams(remoteParams);
            }
        }
    }

    /**
     * Accessors for the render fragments; they stay null until InitStGlView runs, and back() does
     * not clear localFrg.
     */
    public LiveVideoShowFragment getLocalFrg() {
        return localFrg;
    }

    public LiveVideoShowFragment getRemoteFrg() {
        return remoteFrg;
    }

    /**
     * Hides the local camera window and its switch button and reports the window closed; nothing
     * happens before the render fragments exist.
     */
    private void closeLocalView() {
        if (null!=localFrg) {
            localFL.setVisibility(View.GONE);
            getActivity().getSupportFragmentManager().beginTransaction().hide(localFrg).commitAllowingStateLoss();
            localFrg.Hide();
            switchBtnFake.setVisibility(View.GONE);

            LogUtils.e("互动", "隐藏本地展示");

            localViewIsOpen = false;

            // The danmu area moves down once the local window is gone.
            EventBus.getDefault().post(new ChanageDanMuAndGiftEvent(localViewIsOpen, remoteViewIsOpen));
        }
    }

    // 开启本地视图
    public void openLocalView() {
        // Shows the local camera window and its switch button and reports the window open, adding
        // the fragment on first use.
        if (null!=localFrg) {
            if (!localFrg.isAdded()) {
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.id_localShow, localFrg).commitAllowingStateLoss();
            } else {
                getActivity().getSupportFragmentManager().beginTransaction().show(localFrg).commitAllowingStateLoss();

            }

            localFL.setVisibility(View.VISIBLE);
            localFrg.Show();
            switchBtnFake.setVisibility(View.VISIBLE);
            // 重新调整本地画面的层级顺序
            localFLParnt.removeView(localFL);
            // Moving the local container to index 0 puts it under its siblings in localFLParnt.
            localFLParnt.addView(localFL, 0);

            LogUtils.e("互动", "打开本地展示");

            localViewIsOpen = true;

            EventBus.getDefault().post(new ChanageDanMuAndGiftEvent(localViewIsOpen, remoteViewIsOpen));
        }
    }

    /**
     * Hides all three render windows and fragments, so a new session starts with nothing on screen
     * until devices arrive.
     */
    private void hideAllRenderView() {
        if (null!=localFrg) {
            localFL.setVisibility(View.GONE);
            getActivity().getSupportFragmentManager().beginTransaction().hide(localFrg).commitAllowingStateLoss();
            localFrg.Hide();
        }

        if (null!=remoteFrg) {
            remoteFL.setVisibility(View.GONE);
            remoteViewIsOpen = false;
            EventBus.getDefault().post(new ChanageDanMuAndGiftEvent(localViewIsOpen, remoteViewIsOpen));
            getActivity().getSupportFragmentManager().beginTransaction().hide(remoteFrg).commitAllowingStateLoss();
            remoteFrg.Hide();
        }

        if (null!=screenFrg) {
            screenFL.setVisibility(View.GONE);
            getActivity().getSupportFragmentManager().beginTransaction().hide(screenFrg).commitAllowingStateLoss();
            screenFrg.Hide();
        }
    }

    // 显示远端画面
    private void showRemoteView() {
        // Shows the windows only when the service has a displayed-video list; otherwise a toast
        // says nothing is shared yet.
        Log.i("showRemoteView","showRemoteView");

        if (STRoomService.getInstance().getDisplayedVideos() == null) {
            ToastUtil.getInstance().toastMsg("远端桌面或视频尚未共享..");
        } else {
            ShowRenderScreenToUser();
        }
    }

    /**
     * Applies the hands-up state stored by the session: status 2 opens audio, 1 resets the
     * hands-up icon, any other value (and a missing status, read as 0) shows the lowered state.
     */
    private void checkHandsUpState() {
        if (null!=MeetingManager.getInstance().getAppData(MeetingManager.getInstance().getHandsUpKey())) {
            String handsUpValue = MeetingManager.getInstance().getAppData(MeetingManager.getInstance().getHandsUpKey());
            LogUtils.e("互动", "L3PlayFragment  checkHandsUpState handsUpValue=" + handsUpValue);
            int status = 0;
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(handsUpValue);
                if (jsonObj.has("status")) { //判断代码段中 有没有包含"status"的key 和value
                    status = jsonObj.getInt("status");    // 获取包含"status"的value
                }
                // A malformed value is caught below and changes nothing.
                if (status == 2) {
                    Boolean aBoolean = MeetingManager.getInstance().openAudio();
                    LogUtils.e("互动","音频打开了吗1？"+aBoolean);
                } else if (status == 1) {
                    handsUpBtn.setBackgroundResource(R.drawable.ju_shou);
                } else {
                    setHandupBtnState(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Raised: hands-up icon on and microphone shown as active. Lowered: icon off, microphone
     * hidden, and isMuteMic cleared.
     */
    private void setHandupBtnState(boolean bHandsup) {
        // 显示举手状态
        if (bHandsup) {
            handsUpBtn.setBackgroundResource(R.drawable.ju_shou_on);
            ivMicctlBtn.setBackgroundResource(R.drawable.hua_tong_pressed);
            ivMicctlBtn.setVisibility(View.VISIBLE);
        } else { // 显示未举手状态
            handsUpBtn.setBackgroundResource(R.drawable.ju_shou);
            isMuteMic = false;
            ivMicctlBtn.setVisibility(View.GONE);
            ivMicctlBtn.setBackgroundResource(R.drawable.hua_tong);
        }
    }

    /**
     * Granted only when the stored status is 2. With no stored value, or a value that fails to
     * parse, this returns true.
     */
    private boolean isHandsUpAgreed() {
        boolean isAreed = true;
        if (null!=MeetingManager.getInstance().getAppData(MeetingManager.getInstance().getHandsUpKey())) {
            String handsUpValue = MeetingManager.getInstance().getAppData(MeetingManager.getInstance().getHandsUpKey());
            LogUtils.e("互动", "L3PlayFragment handsUpValue=" + handsUpValue);
            int status = 0;
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(handsUpValue);
                if (jsonObj.has("status")) {     //判断代码段中 有没有包含"status"的key 和value
                    status = jsonObj.getInt("status");    // 获取包含"status"的value
                }
                // A value without status reads as 0, which is not granted.
                if (status != 2) {
                    isAreed = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isAreed;
    }

    /**
     * Sets the stacking order and params of the screen and remote windows in switchFL. Index 0 is
     * drawn first, at the bottom. false also undoes a swap. Nothing happens before the render
     * fragments exist.
     */
    public void reflshInteractiveView(boolean isreflsh) {
        if (null==screenFrg || null==remoteFrg || null==localFL) {
            return;
        }

        // 根据当前互动状态重新显示
        if (isChangeScree && !isreflsh) {
            // Undoing a swap restores the saved params and clears the remote margins before
            // reordering.
            screenFL.setLayoutParams(sreenInitParams);
            remoteInitParams.leftMargin = 0;
            remoteInitParams.bottomMargin = 0;
            remoteFL.setLayoutParams(remoteInitParams);
            switchFL.removeView(screenFL);
            switchFL.addView(screenFL, 0);

            // On API 26 and later the other window is also moved explicitly to the end, the
            // topmost position.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                switchFL.removeView(remoteFL);
                switchFL.addView(remoteFL, -1);
            }


            isChangeScree = false;
        } else if (isChangeScree) {
            // Swapped and kept: the remote window stays at the bottom as the large one.
            switchFL.removeView(remoteFL);
            switchFL.addView(remoteFL, 0);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                switchFL.removeView(screenFL);
                switchFL.addView(screenFL, -1);
            }


        } else {
            // Not swapped: the screen window is at the bottom and the remote window floats above
            // it.
            switchFL.removeView(screenFL);
            switchFL.addView(screenFL, 0);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                switchFL.removeView(remoteFL);
                switchFL.addView(remoteFL, -1);
            }
        }
        int childCount = switchFL.getChildCount();

        LogUtils.e("print","子控件的数量："+childCount);

        // The local window is moved back to the bottom of its own parent as well.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            localFLParnt.removeView(localFL);
            localFLParnt.addView(localFL, 0);
        }
    }

    // 切换远端桌面为大画面
    private void switchRenderSource(int screenHeight) {

        // Swaps the large screen window and the floating remote window by exchanging their layout
        // params. The floating window's position is first stored as margins so the other window
        // floats in the same place.
        if (null==screenFrg || null==remoteFrg) {
            return;
        }

        // Not swapped yet: the remote camera goes large and the screen floats where the remote
        // window was.
        if (!isChangeScree) {
            ViewGroup.LayoutParams screenParams = screenFL.getLayoutParams();
            FrameLayout.LayoutParams remoteParams = (FrameLayout.LayoutParams) remoteFL.getLayoutParams();

            // Margins are measured from the left and bottom: on a 1080 px tall screen, a remote
            // window with left 40 and bottom 900 gets leftMargin 40 and bottomMargin 180.
            remoteParams.leftMargin = remoteFL.getLeft();
            remoteParams.bottomMargin = screenHeight - remoteFL.getBottom();

            LogUtils.e("print","isChangeScree left="+remoteFL.getLeft()+" bottom="+remoteFL.getBottom());
            LogUtils.e("print","top="+remoteFL.getTop()+"  bottom="+remoteFL.getBottom()+"  left="+remoteFL.getLeft()+" right="+remoteFL.getRight());

            // The params are exchanged whole, so the large window takes the floating one's size
            // and margins and the reverse.
            screenFL.setLayoutParams(remoteParams);
            remoteFL.setLayoutParams(screenParams);
            // The large window goes to index 0 so the floating one is drawn on top.
            switchFL.removeView(remoteFL);
            switchFL.addView(remoteFL, 0);

            // On API 26 and later the floating window is also moved to the end and the local
            // window reordered.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                switchFL.removeView(screenFL);
                switchFL.addView(screenFL, -1);
                localFLParnt.removeView(localFL);
                localFLParnt.addView(localFL, 0);
            }

            isChangeScree = true;
            LogUtils.e("print","isChangeScree1="+isChangeScree);
        } else {
            FrameLayout.LayoutParams screenParams = (FrameLayout.LayoutParams) screenFL.getLayoutParams();
            ViewGroup.LayoutParams remoteParams = remoteFL.getLayoutParams();

            screenParams.leftMargin = screenFL.getLeft();
            screenParams.bottomMargin = screenHeight - screenFL.getBottom();

            screenFL.setLayoutParams(remoteParams);
            remoteFL.setLayoutParams(screenParams);
            switchFL.removeView(screenFL);
            switchFL.addView(screenFL, 0);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                switchFL.removeView(remoteFL);
                switchFL.addView(remoteFL, -1);
                localFLParnt.removeView(localFL);
                localFLParnt.addView(localFL, 0);
            }


            isChangeScree = false;
            LogUtils.e("print","isChangeScree2="+isChangeScree);
        }
    }

    /**
     * Leaves the interaction and resumes the live stream. It tells the page speaking and
     * interaction have ended, leaves the room, resets the manager flags and the views, restarts
     * the live player, restores the window params, and stops charging.
     */
    public void back() {

        LogUtils.e("互动", "back...");

        // The page is told before leaving, while the listener still has session context.
        sendOrder(ORDER_SPEAK,NEGATIVE);
        sendOrder("interactOnline",NEGATIVE);

        // The render fragments are released and the room is left before the views are reset.
        leaveConference();

        MeetingManager.getInstance().hasJoin = false;
        MeetingManager.getInstance().bIntercate = false;
        // cancelHandsUp restores the live-player view that hideLiveView hid.
        cancelHandsUp();
        MeetingManager.getInstance().clear();
        // videoStart refuses to load while ispPureInteraction is set or IsWorking() returns true,
        // and it is called here after the room has been left and the manager cleared.
        videoStart();
        agreeOpenCam = true;
        agreeOpenMic = true;
        isInteractiving = false;
        // isBackChat makes join results that arrive after this point undo themselves.
        isBackChat = true;
        isHandsUp = false;
        isChangeScree = false;
        // The saved default params are restored, since swaps and drags may have changed the
        // windows.
        remoteInitParams.leftMargin=0;
        remoteInitParams.bottomMargin=0;
        remoteFL.setLayoutParams(remoteInitParams);
        screenFL.setLayoutParams(sreenInitParams);
        switchBtnFake.setVisibility(View.GONE);

        EventBus.getDefault().post(new ChanageDanMuAndGiftEvent(localViewIsOpen, remoteViewIsOpen));

        if (null==timer) {
            timer = new Timer();
        }

        // isUnHandsUp is cleared after 500 ms, which keeps the camera and microphone buttons
        // refusing for a short while after leaving.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                isUnHandsUp = false;
            }
        },500);

        // Charging stops and the page is told the player is free with play type "live".
        ChargeUtil.getInstance().stop();
        sendPlayStatusAndPlayType("free","live");

    }

    // 释放互动参会资源
    private void leaveConference() {
        // 1. 移除远端显示数据试图
        if (null!=screenFrg) {
            // Removes the video renders from the screen and remote fragments and drops them;
            // InitStGlView creates new ones in the next session.
            screenFrg.removeVideoRender();
            screenFrg = null;
        }
        if (null!=remoteFrg) {
            remoteFrg.removeVideoRender();
            remoteFrg = null;
        }

        // 2. 对管理者做反初始化
        MeetingManager.getInstance().leave();          // 关闭互动音视频并执行离开
    }

    //向h5发送消息
    public void sendCommonOrder(String order,String status) {

        // Sends {type: order, data: {status}}, such as {type: "isInteractAuth", data: {status:
        // "1"}}; without a listener nothing is sent.
        if (null!=sendMsgListener) {
            Map<Object,Object> msg = new HashMap<>();
            Map<Object,Object> data = new HashMap<>();
            msg.put("type",order);
            data.put("status",status);
            msg.put("data",data);
            sendMsgListener.onSendMsgToH5(msg,false);
        }
    }

    /**
     * Sends {playType, playStatus}; playType may be null, and the map is built even when no
     * listener is set.
     */
    public void sendPlayStatusAndPlayType(String playStatus,String playType) {
        Map<Object,Object> msg = new HashMap<>();
        msg.put("playType",playType);
        msg.put("playStatus",playStatus);
        if (null!=sendMsgListener) {
            sendMsgListener.onSendPlayMsgToH5(msg);
        }
    }

    /**
     * 把消息返回给H5
     */
    public void sendOrder(String order,String status) {
        // Wraps an order as {type: "messType", data: {messType: order, status}}:
        // sendOrder("applySpeak", "1") sends {type: "messType", data: {messType: "applySpeak",
        // status: "1"}}.
        if (null!=sendMsgListener) {
            Map<Object,Object> msg = new HashMap<>();
            Map<Object,Object> data = new HashMap<>();
            msg.put("type","messType");
            data.put("messType",order);
            data.put("status",status);
            msg.put("data",data);
            sendMsgListener.onSendMsgToH5(msg,false);
        }
    }

    // 处理收到的指令
    public void getOrder(String messType,String userId,int status) {
        // Entry point for orders from the page. Orders about another user, or orders received
        // before the own user id is known, are room events such as roll and voice incentive;
        // orders about this user control interaction, speaking, camera and microphone.
        LogUtils.e("互动", "messType  " + messType+ "  userId="+userId + " status = "+status);
        LogUtils.e("互动", "允许发言 this.userId="+this.userId+"  userId="+userId);

        // An empty own id sends every order to the room-event path.
        if (TextUtils.isEmpty(this.userId) || !this.userId.equals(userId)) {            // 针对返回数据内容为互动事件
            ProcessInteractAction(messType, userId, status);
        }  else {                                                                // 针对返回数据为课程事件
            if (TextUtils.isEmpty(messType)) return;
            switch (messType) {
                // Status 1 lets the user into interaction in a live class; any other value tells
                // the user to contact an administrator and leaves the room.
                case "allowToInteract":
                    LogUtils.e("互动", "允许进入互动 allowToInteract");
                    if (status == 1) {
                        ProcessLiveToActionHandUpAgreed();
                    } else {
                        Toast.makeText(getActivity(), "请联系管理员获取互动权限", Toast.LENGTH_SHORT).show();
                        back();
                    }

                    break;
                // Granted speaking opens the toolbar in a pure interactive course, or joins the
                // session in a live class. Withdrawn speaking closes devices in one case and
                // leaves the session in the other. Each decision is echoed back to the page.
                case "allowSpeak":
                    LogUtils.e("互动", "允许发言 allowSpeak status=" + status);
                    if (status == 1) {
                        if (ispPureInteraction) {
                            hasHandsUp = true;
                            isMuteMic  = false;
                            interactive_layout.setVisibility(View.VISIBLE);
                            handUpBtnTips.setVisibility(View.GONE);
                        } else {
                            LogUtils.e("互动", "举手直播 转为互动 同意 通知");
                            isMuteMic  = false;
                            ProcessLiveToActionHandUpAgreed();
                        }
                        sendOrder(ORDER_SPEAK, POSITIVE2);

                    } else if (status == 0) {
                        // 结束当前的视频
                        if (ispPureInteraction) {
                            // A pure interactive course stays in the room and only closes the
                            // microphone, camera and toolbar.
                            handUpBtnTips.setVisibility(View.GONE);
                            handsUpBtn.setBackgroundResource(R.drawable.ju_shou);
                            hasHandsUp = false;
                            MeetingManager.getInstance().muteMicrophone();
                            MeetingManager.getInstance().closeVideo();
                            closeLocalView();
                            interactive_layout.setVisibility(View.GONE);
                        } else {
                            // A live class leaves the session and goes back to the live stream.
                            exitInterActionToLive();
                        }
                        sendOrder(ORDER_SPEAK, NEGATIVE);
                    }
                    break;
                // Status 1 allows the camera again; 0 closes it and forbids reopening. Other
                // values are ignored.
                case "allowWebcam":
                    LogUtils.e("互动", "允许打开摄像头 allowWebcam status=" + status);
                    if (status == 1) {
                        allowCam();
                    } else if (status == 0) {
                        Toast.makeText(getActivity(), "本地摄像头被远程关闭了！", Toast.LENGTH_SHORT).show();
                        prohibitCam();
                    }
                    break;
                // The resulting microphone state is reported back after the change.
                case "allowMic":
                    LogUtils.e("互动", "允许打开麦克风 allowMic status=" + status);
                    if (status == 1) {
                        allowMic();
                        sendOrder(ORDER_MIC, POSITIVE);
                    } else if (status == 0) {
                        prohibitMic();
                        sendOrder(ORDER_MIC, NEGATIVE);
                    }
                    break;
                // Only acts when joined; the user is told before leaving.
                case "kickInteract":
                    LogUtils.e("互动", "被移出互动 kickInteract");
                    if (MeetingManager.getInstance().hasJoin) {
                        Toast.makeText(getActivity(), "您已经被移出互动", Toast.LENGTH_SHORT).show();
                        back();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void ProcessInteractAction(String messType, String userId, int status) {
        // Roll moves the focused speaker, voice incentive starts or stops audio-level monitoring,
        // and roll switched forbids or allows the microphone. Types are compared without case, and
        // unknown ones are ignored.
        if (messType.equalsIgnoreCase("roll")) {
            ProcessRollEvent(userId, status);
        } else if (messType.equalsIgnoreCase("voiceincentive")) {
            ProcessVoiceIncentiveEvent(status);
        } else if (messType.equalsIgnoreCase("rollswitched")) {
            ProcessRollSwitchedEvent(status);
        }
    }

    private void ProcessRollSwitchedEvent(int status) {
        // Status 1 forbids the microphone; any other value allows it.
        if (1 == status) {
            prohibitMic();                       // 被静音
        } else {
            allowMic();                         // 自由状态
        }
    }

    private void ProcessVoiceIncentiveEvent(int status) {
        // Status 1 starts audio-level monitoring, which feeds the loudest-speaker callback; any
        // other value stops it.
        if (1 == status) {
            MeetingManager.getInstance().monitorAudioLevel();
        } else {
            MeetingManager.getInstance().unmonitorAudioLevel();
        }
    }

    private void allowMic() {
        // Allows the microphone and unmutes it; the icon and isMuteMic change only when the unmute
        // succeeds.
        agreeOpenMic = true;

        Boolean aBoolean = MeetingManager.getInstance().unmuteMicrophone();
        if (aBoolean) {
            ivMicctlBtn.setBackgroundResource(R.drawable.hua_tong_pressed);
            ivMicctlBtn.setVisibility(View.VISIBLE);
            isMuteMic = false;
        }

    }

    private void prohibitMic() {
        // Mutes the microphone, tells the page, and forbids reopening until allowMic.
        MeetingManager.getInstance().muteMicrophone();
        sendOrder(ORDER_MIC,NEGATIVE);

        isMuteMic = true;
        ivMicctlBtn.setBackgroundResource(R.drawable.hua_tong);
        agreeOpenMic = false;
    }

    private void allowCam() {
        // Only lifts the restriction; the camera stays closed until the user opens it.
        agreeOpenCam = true;
        videoBtn.setBackgroundResource(R.drawable.camare);
    }

    private void prohibitCam() {

        // Closes the camera, tells the page, hides the local window and forbids reopening.
        boolean closed = MeetingManager.getInstance().closeVideo();
        Log.e("互动","本地摄像头关闭了吗？"+closed);
        sendOrder(ORDER_CAMERA,NEGATIVE);

        closeLocalView();
        agreeOpenCam = false;
    }

    /**
     * 获得当前的时间并显示出来的方法
     */
    public void getCurrProgress() {
        // Refreshes the time labels and seek bar every second, first after one second, on the
        // shared timer, posting each update to the main thread.
        if (null==timer) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (null!=activity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (null != endTime && null != currTime) {
                                // Both values are in ms and come straight from the player on each
                                // tick.
                                int duration = videoView.getDuration();          // 总的时间的毫秒值
                                int currPosition = videoView.getCurrentPosition();     // 当前播放进度

                                endTime.setText(Utils.time2String(duration));
                                currTime.setText(Utils.time2String(currPosition));
                                // 150000 of 600000 ms gives 25. With a duration of 0 the double
                                // division gives NaN at position 0, which casts to 0.
                                play_progress.setProgress((int) (((double) currPosition / duration * 100)));

                            }
                        }
                    });
                }
            }
        },1000,1000);
    }

    /**
     * Every 60 s, first after 60 s, compares how far playback moved with the 60000 ms expected,
     * and reports a lag of more than 15 s together with a bandwidth sample.
     */
    private void startProgressTimer() {
        LogUtils.e("print16", "startProgressTimer...");
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        progressTimer.schedule(new TimerTask() {
            // The baseline belongs to this task, so each restart from videoViewStart begins at 0
            // and the first tick only records a position.
            private long lastprogress = 0;

            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            long currPosition = videoView.getCurrentPosition();
                            LogUtils.e("print16", "currPosition=" + currPosition + "  lastPostition=" + lastprogress);
                            // Only forward movement between two positive readings is checked;
                            // seeks backwards and the first tick are skipped.
                            if (currPosition > 0 && lastprogress > 0 && currPosition > lastprogress) {
                                long duration = 15000;
                                // From 100000 ms a tick at 140000 expects 160000. The difference
                                // of 20000 exceeds 15000, so a lag of -20000 ms is reported.
                                if (Math.abs(currPosition - (lastprogress + 60000)) > duration) {
                                    final int times = 3;
                                    final int dur = 500;
                                    final int videoTotalPostition = videoView.getDuration();
                                    final long lag = currPosition - (lastprogress + 60000);
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            try {
                                                double result = 0;
                                                // Three bandwidth samples 500 ms apart are averaged
                                                // on a new thread, since sleeping on the main thread
                                                // would block the UI.
                                                for (int i = 0; i < times; i++) {
                                                    result += ConnectionClassManager.getInstance()
                                                            .getDownloadKBitsPerSecond();
                                                    sleep(dur);
                                                }
                                                double avgSpeed = 0;
                                                if (result != 0) {
                                                    avgSpeed = result / times;
                                                }
                                                LogReportUtil
                                                        .getInstance()
                                                        .sendLogToServer(
                                                                "vod-online-play",
                                                                "可能为网络较差相隔60s进行进度比较时发现当前播放进度比正常播放进度晚了"
                                                                        + lag
                                                                        + "ms,"
                                                                        + "当前网络质量为："
                                                                        + avgSpeed
                                                                        + "kb/s"
                                                                        + "  "
                                                                        + "当前播放进度："
                                                                        + currPosition
                                                                        + "  视频总长度："
                                                                        + videoTotalPostition, currCourseId,
                                                                currLessonId, null, "PlayFail-1", null, LogReportUtil.ERROR,
                                                                "" + startTime / 1000, "" + stopTime / 1000, ""
                                                                        + startPosition / 1000, ""
                                                                        + stopPosition / 1000, "" + currDefinition);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }.start();
                                }
                            }
                            // The current position becomes the next baseline whether or not a
                            // report was sent.
                            lastprogress = currPosition;
                        }
                    });
                }
            }

        }, 60000, 60000);
    }

    /**
     * Pauses for the host, for example while the app is in the background, and remembers that the
     * video was playing. Recorded lessons also save the position for recoverPlay.
     */
    public void pausePlay() {
        if (videoView != null && videoView.isPlaying()) {
            abandonAudioFocus();
            videoViewIsPlaying = true;
            if (!playIsLive) {
                lastPostition = videoView.getCurrentPosition();
                LogUtils.e("print", "pausePlay...lastPostition=" + lastPostition + "  videoViewIsPlaying="
                        + videoViewIsPlaying);
            }
            pauseVideoView();
        }

    }

    /**
     * Resumes only what pausePlay stopped. Recorded lessons seek to the saved point and start, and
     * live streams are reloaded, since a paused live stream is behind the broadcast.
     */
    public void recoverPlay() {
        if (videoViewIsPlaying && videoView != null) {
            requestAudioFocus();
            if (!playIsLive) {
                seekTo(lastPostition);
                videoViewStart();
            } else {
                videoStart();
            }
        }
        LogUtils.e("print", "recoverPlay...lastPostition=" + lastPostition + "  videoViewIsPlaying="
                + videoViewIsPlaying);
    }

    // 横屏模式
    public void landPlay() {
        // Applies the full-screen layout: exit button and danmu area shown, small-player buttons
        // hidden, controls collapsed and the video stretched to its parent. A pure interactive
        // course starts its interaction here.
        play_out.setVisibility(View.VISIBLE);
        dan_mu_and_gift_linearLayout.setVisibility(View.VISIBLE);
        isSmall = false;
        // 设置按键不可见
        if (playIsLive) {
            quanping_live.setVisibility(View.GONE);
            controlIsShow = false;
        } else {
            quanping.setVisibility(View.GONE);
            back_play.setVisibility(View.VISIBLE);
        }
        hideQuanpingButton();
        controlIsShow = false;
        int landWidth;
        int landHeitht;
        // landWidth and landHeitht take the larger and smaller screen dimensions: 1080 x 2340
        // gives 2340 x 1080. They are only logged, since the video is set to MATCH_PARENT.
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        int heightPixels = getResources().getDisplayMetrics().heightPixels;
        if (widthPixels > heightPixels) {
            landWidth = widthPixels;
        } else {
            landWidth = heightPixels;
        }
        if (widthPixels > heightPixels) {
            landHeitht = heightPixels;
        } else {
            landHeitht = widthPixels;
        }
        LogUtils.e("play", "landWidth=" + landWidth + "  landHeitht=" + landHeitht);
        // MATCH_PARENT lets the video fill the full-screen container whatever the rotation.
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        videoView.setLayoutParams(relativeParams);
        if (!playIsLive && definitionSelectIsShow) {
            definition_select_layout.setVisibility(View.GONE);
            definitionSelectIsShow = false;
        }
        // show() returns early for pure interactive courses, so full screen is where their session
        // begins.
        if (ispPureInteraction) {
            startInteraction();
        }

    }

    /**
     * Sizes the video to a fixed landscape box from the given width and the screen height: width
     * 2340 with height 1080 gives 2340 x 1080, and width 1080 with height 2340 gives the same.
     */
    public void hideNagitiveBar(int width) {
        int landWidth;
        int landHeitht;
        int widthPixels = width;
        int heightPixels = getResources().getDisplayMetrics().heightPixels;
        if (widthPixels > heightPixels) {
            landWidth = widthPixels;
        } else {
            landWidth = heightPixels;
        }
        if (widthPixels > heightPixels) {
            landHeitht = heightPixels;
        } else {
            landHeitht = widthPixels;
        }
        LogUtils.e("play", "landWidth=" + landWidth + "  landHeitht=" + landHeitht);
        // Unlike landPlay, this uses an explicit size instead of MATCH_PARENT.
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(landWidth, landHeitht);
        videoView.setLayoutParams(relativeParams);
    }

    // 竖屏模式
    public void portraitPlay() {

        // Applies the embedded layout: danmu area hidden, pending sign-up sent to the page,
        // controls collapsed, overlays emptied, and any interaction left.
        dan_mu_and_gift_linearLayout.setVisibility(View.GONE);
        // A confirmed sign-up or purchase is delivered once and then cleared.
        if (refreshH5Page) {
            joinTheCourse(pausePlay);
            refreshH5Page = false;
            pausePlay = false;
        }
        play_out.setVisibility(View.GONE);
        if (playIsLive) {
            isSmall = true;
        } else {
            quanping.setVisibility(View.VISIBLE);
            back_play.setVisibility(View.GONE);
        }
        hideQuanpingButton();
        controlIsShow = false;
        dan_mu_layout.removeAllViews();
        gift_show_layout.removeAllViews();
        isSmall = true;
        if (!playIsLive && definitionSelectIsShow) {
            definition_select_layout.setVisibility(View.GONE);
            definitionSelectIsShow = false;
        }
        // Interaction does not continue in the small player; back() resumes the live stream
        // instead.
        if (MeetingManager.getInstance().hasJoin) {
            back();
        }

    }

    /**
     * Adds one danmu line, in full screen only, with the sender's name in the theme colour, then
     * scrolls to the newest line.
     */
    public void addDanMuMsg(String userName, String info, boolean isSelf) {
        if (!isSmall) {
            // Surrounding whitespace is removed before display; the text sent to the page is not
            // trimmed.
            info = info.trim();
            LogUtils.e("print", "userName=" + userName + "   info=" + info);
            DanmuTextView danmuTextView = new DanmuTextView(getContext(), userName, info);
            danmuTextView.setMsg_nameColor(IcString.themeColor);
            dan_mu_layout.addView(danmuTextView);
            if (timer == null) {
                timer = new Timer();
            }
            // Scrolling is delayed 50 ms so the new line has been laid out before scrolling to the
            // bottom.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                msg_content_scrollView.fullScroll(View.FOCUS_DOWN);
                            }
                        });
                    }
                }
            }, 50);
        }
    }

    /**
     * Shows a gift animation when fewer than three are on screen; otherwise the gift waits in
     * waitShows until a slot frees.
     */
    public void addSendGiftMsg(String headImageUrl, String send_gift_name, String gift_iv, String gift_num,
            String userName) {
        int childCount = gift_show_layout.getChildCount();
        LogUtils.e("print", "当前在展示的礼物赠送数量：" + childCount);
        // With three animations running, the fourth is queued and the scroll is skipped.
        if (childCount >= 3) {
            waitShows.add(new SendGiftBean(headImageUrl, send_gift_name, gift_iv, gift_num, userName));
        } else {
            createGiftShow(headImageUrl, send_gift_name, gift_iv, gift_num, userName);
            if (timer == null) {
                timer = new Timer();
            }
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gift_show_scrollView.fullScroll(View.FOCUS_DOWN);
                            }
                        });
                    }
                }
            }, 50);
        }
    }

    /**
     * Moves the danmu and gift area up so it clears the open video windows: bottom margin 360 when
     * both local and remote are open, 180 when one is, 0 when none is. The margins are in pixels.
     */
    public void changeDanMuAndGiftShow(boolean localViewShow, boolean remoteViewShow) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // 两个主窗口都显示
        if (localViewShow && remoteViewShow) {
            LogUtils.e("print", "bottomMargin=360");
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) dan_mu_and_gift_linearLayout
                    .getLayoutParams();
            relativeParams.bottomMargin = 360;
            dan_mu_and_gift_linearLayout.setLayoutParams(relativeParams);
        } else if (!localViewShow && !remoteViewShow) {
            LogUtils.e("print", "bottomMargin=0");
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) dan_mu_and_gift_linearLayout
                    .getLayoutParams();
            relativeParams.bottomMargin = 0;
            dan_mu_and_gift_linearLayout.setLayoutParams(relativeParams);
        } else {
            LogUtils.e("print", "bottomMargin=180");
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) dan_mu_and_gift_linearLayout
                    .getLayoutParams();
            relativeParams.bottomMargin = 180;
            dan_mu_and_gift_linearLayout.setLayoutParams(relativeParams);
        }

    }

    /**
     * Adds one gift animation. When it ends, its view is removed and the oldest queued gift starts
     * in its place, so at most three run at once. Nothing is shown once the fragment is detached.
     */
    private void createGiftShow(String headImageUrl, String send_gift_name, String gift_iv, String gift_num,
            String userName) {
        if (getContext() != null) {
            final SendGiftShow sendGiftShow = new SendGiftShow(getContext());
            sendGiftShow.setData(getActivity(), headImageUrl, send_gift_name, gift_iv, gift_num, userName);
            gift_show_layout.addView(sendGiftShow);
            sendGiftShow.setOnGiftShowEndListener(new SendGiftShow.IOnGiftShowEnd() {
                @Override
                public void onGiftShowEnd() {
                    gift_show_layout.removeView(sendGiftShow);
                    // First in, first out: index 0 is the gift that waited longest.
                    if (waitShows != null && waitShows.size() > 0) {
                        SendGiftBean remove = waitShows.get(0);
                        waitShows.remove(0);
                        createGiftShow(remove.getHeadImageUrl(), remove.getSend_gift_name(), remove.getGift_iv(),
                                remove.getGift_num(), remove.getUserName());
                    }
                }
            });
        }

    }

    /**
     * Messages to the page are dropped while no listener is set.
     */
    public void setOnSendMsgH5(IOnSendMsgToH5Listener listener) {
        this.sendMsgListener = listener;
    }

    public void setOnScreenStateChanaged(IOnScreenStateChanagedListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the user and course details, sets login and chat flags from "1"/"0" strings, and
     * loads the course poster. Values other than "1" or "0" leave the matching flag unchanged.
     */
    public void initUserNews(String username, String headIvUrl, String userId, String ismember, String coursePoster,
            String isfree, String userIslogin, String lessonallowchat, String siteallowchat) {
        userName = username;
        headImageUrl = headIvUrl;
        this.userId = userId;
        this.ismember = ismember;
        this.coursePoster = coursePoster;
        isFree = isfree;
        // Free-gift buttons are shown only to logged-in users.
        if ("1".equals(userIslogin)) {
            isLogin = true;
            free_gift_show_layout.setVisibility(View.VISIBLE);
        } else if ("0".equals(userIslogin)) {
            isLogin = false;
            free_gift_show_layout.setVisibility(View.GONE);
        }
        LogUtils.e("print", "initUserNews isLogin=" + isLogin);
        if ("1".equals(lessonallowchat)) {
            this.lessonallowchat = true;
        } else if ("0".equals(lessonallowchat)) {
            this.lessonallowchat = false;
        }
        if ("1".equals(siteallowchat)) {
            this.siteallowchat = true;
        } else if ("0".equals(siteallowchat)) {
            this.siteallowchat = false;
        }
        // The poster is loaded each time the user details arrive, from the bitmap cache when
        // present.
        downlodPoster(coursePoster);
    }

    /**
     * Shows the poster from the bitmap cache, or downloads it, decodes it, caches it and then
     * shows it. A failed download leaves the current image.
     */
    private void downlodPoster(final String coursePoster) {
        Bitmap posters = DownloadCache.getPosters(coursePoster);
        if (posters == null) {
            KeTangTask.IRequestCallback iRequestCallback = new KeTangTask.IRequestCallback() {
                @Override
                public void success(Object obj) {
                    if (obj != null) {
                        // 获取成功
                        File file = (File) obj;
                        // The download callback returns a File, which is decoded at full size.
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        DownloadCache.addPosters(coursePoster, bitmap);
                        play_bgIV.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void error(String object) {
                }
            };
            Utils.getImageFile(iRequestCallback, coursePoster);
        } else {
            play_bgIV.setImageBitmap(posters);
        }

    }

    public boolean isSmall() {
        return isSmall;
    }

    /**
     * Shows the user's own gift after payment, using the gift and count recorded when the payment
     * map was sent; nothing is shown without a gift or with a count of 0.
     */
    public void showSelfSendGiftResult() {
        if (currPayGiftBean != null && gift_curr_num > 0) {
            addSendGiftMsg(headImageUrl, currPayGiftBean.getTitle(), currPayGiftBean.getSmallPicture(), gift_curr_num
                    + "", userName);
        }
    }

    /**
     * Each case only logs; playback does not pause or duck on focus loss.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        LogUtils.e("print", "focusChange=" + focusChange);
        switch (focusChange) {
        case AudioManager.AUDIOFOCUS_GAIN:
            // 你获得了音频焦点。
            LogUtils.e("print", "得到焦点");
            break;
        case AudioManager.AUDIOFOCUS_LOSS:
            // 你已经失去了音频焦点很长时间了。你必须停止所有的音频播放
            LogUtils.e("print", "你已经失去了音频焦点很长时间了。你必须停止所有的音频播放");
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            // 你暂时失去了音频焦点，但很快会重新得到焦点。
            LogUtils.e("print", "你暂时失去了音频焦点，但很快会重新得到焦点");
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            // 你暂时失去了音频焦点，但你可以小声地继续播放音频（低音量）而不是完全扼杀音频。
            LogUtils.e("print", "你暂时失去了音频焦点，但你可以小声地继续播放音频");
            break;
        }
    }

    /**
     * Roll events for another user. Status 1 or 3 focuses that user's video, unsubscribing the
     * previous focus unless it carries flag 128, and status 1 also mutes the local microphone. Any
     * other status drops the focus if it was on that user. Users without a video id are ignored.
     */
    private void ProcessRollEvent(String userId, int status) {
        LogUtils.e("Roll", " userId " + userId + "  status  " + status);
        String videoId = STRoomService.getInstance().findVideoIdbyUserId(userId);
        if (!TextUtils.isEmpty(videoId)) {
            // The previous focus is only unsubscribed when it is a different video; a repeated
            // event for the same video keeps its subscription.
            if (status == 1 || status == 3) {
                // 订阅该用户的视频
                if (!TextUtils.isEmpty(Focused_VideoId)) {
                    if (videoId.equalsIgnoreCase(Focused_VideoId)) {
                        // 同一个用户，不需要处理
                    } else {
                        // 不是同一个用户，那么需要先UnSubscribe之前的用户，再订阅现在的用户

                        String tempVideoId = Focused_VideoId;
                        VideoDevice videoDevice = STRoomService.getInstance().getVideoDevice(tempVideoId);
                        // Devices with flag 128 stay subscribed when focus moves away.
                        boolean handUp = RoleLevelPrivilege.hasFlag(videoDevice.getLevel(), 128);
                        if (!handUp) {
                            STRoomService.getInstance().unsubscribeVideo(tempVideoId);
                        }
                    }
                }
                Focused_UserId = userId;
                Focused_VideoId = videoId;
                // A video not yet subscribed is subscribed, and the device callbacks redraw the
                // windows; an already subscribed one is redrawn at once.
                if (!STRoomService.getInstance().isVideosubscribed(videoId)) {
                    STRoomService.getInstance().subscribeVideo(videoId);
                } else {
                    ShowRenderScreenToUser();
                }
                // Only status 1 mutes, and only when the rolled user is not this user.
                if (status == 1 && !userId.equalsIgnoreCase(MeetingManager.getInstance().getMe().getUserId())) {
                    prohibitMic();
                }
            } else {
                // Focus is cleared and the video unsubscribed only for the focused user, and only
                // when the video lacks flag 128.
                VideoDevice videoDevice = STRoomService.getInstance().getVideoDevice(videoId);
                boolean handUp = RoleLevelPrivilege.hasFlag(videoDevice.getLevel(), 128);
                if (!handUp && userId.equalsIgnoreCase(Focused_UserId)) {
                    Focused_UserId = "";
                    Focused_VideoId = "";
                    STRoomService.getInstance().unsubscribeVideo(videoId);
                }
            }
        }
    }

}
