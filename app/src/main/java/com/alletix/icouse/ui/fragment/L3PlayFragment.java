package com.alletix.icouse.ui.fragment;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import cn.tee3.avd.VideoDevice;
import com.alletix.icouse.R;
import com.alletix.icouse.bean.GiftBean;
import com.alletix.icouse.bean.SendGiftBean;
import com.alletix.icouse.ui.interactive.fragment.LiveVideoShowFragment;
import com.alletix.icouse.ui.interactive.fragment.ShareSreenShowFragment;
import com.alletix.icouse.utils.LogUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import tv.danmaku.ijk.media.widget.media.IjkVideoView;

/**
 * Playback screen with the video view, record controls, chat and gift display, and the interactive
 * video area. It also receives audio focus changes from AudioManager.
 */
public class L3PlayFragment extends Fragment implements AudioManager.OnAudioFocusChangeListener {

    public interface IOnSendMsgToH5Listener {
        void onSendMsgToH5(Map<Object, Object> msg, boolean flag);

        void onSendPlayMsgToH5(Map<Object, Object> msg);
    }

    public interface IOnScreenStateChanagedListener {
        boolean onScreenStateChanaged(boolean isFull);
    }

    private static final String ORDER_SING_LOGIN = "sign_login";
    private static final String ORDER_SIGN_UP = "sign_up";
    private static final String ORDER_BUY_COURSE = "buy_course";
    private static final String ORDER_NO_CHAT = "no_chat";
    private static final String VIDEO_PATH = "videoPath";
    /**
     * Created eagerly when the class loads. getInstance hands out only this object, so state left
     * by one use carries over to the next.
     */
    private static L3PlayFragment fragment = new L3PlayFragment();
    public static String ORDER_SPEAK = "applySpeak", ORDER_CAMERA = "applyWebcam", ORDER_MIC = "applyMic";
    public static String ALLOW_SPEAK = "allowSpeak";
    /**
     * These flag values are the strings "2", "1" and "0", not numbers or booleans.
     */
    public static String POSITIVE2 = "2", POSITIVE = "1", NEGATIVE = "0";
    /**
     * Play states are the string codes "0" to "7", so compare them as strings, not as numbers.
     */
    private static String PLAY_UNKNOWN = "0";
    private static String PLAY_START = "1";
    private static String PLAY_PAUSE = "2";
    private static String PLAY_CHANGE = "3";
    private static String PLAY_LESSON_CHANGE = "4";
    private static String PLAY_BG = "5";
    private static String PLAY_END = "6";
    private static String PLAY_NORMAL = "7";
    public boolean lessonallowchat;
    private boolean siteallowchat;
    private String userId;
    private String userName;
    private String headImageUrl;
    private String Focused_UserId;
    private String Focused_VideoId;
    private AudioManager audioManager;
    private String cachePath;
    private Timer checkLiveTimer;
    private int currBrightness;
    private TextView play_button, play_out, play_next;
    private ImageView quanping;
    private ProgressBar loadingBar;
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
    private boolean showContrlView;
    private RelativeLayout play_layout;
    private IjkVideoView videoView;
    private String mVideoPath;
    private View bg_view;
    private TextView currTime, endTime;
    private SeekBar play_progress;
    private LinearLayout play_progress_layout;
    private ImageView pause;
    private boolean isSmall = true;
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
    private boolean definitionSelectIsShow;
    private ImageButton refresh_btn;
    private Button send_chat_btn;
    private String roomId = null;
    private String passwd = "", ismember = "0", isFree = "0";
    private ImageButton gift_btn, chat_button;
    private TextView text_currCount;
    private int leftMargin, bottomMargin, height, width;
    private long startTime, stopTime;
    private float density;
    private boolean isLogin = false;
    public boolean canChat = true;
    private boolean pausePlay;
    private int startPosition, stopPosition;
    private long lastPostition, currPosition;
    private FrameLayout.LayoutParams layoutParams;
    private ScrollView gift_show_scrollView, msg_content_scrollView;
    private LinearLayout dan_mu_layout;
    private LinearLayout gift_show_layout;
    private List<SendGiftBean> waitShows = new ArrayList<SendGiftBean>();
    private View isRtmp_v;
    private boolean playIsLive;
    private String bwliveStatusUri;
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
    private List<String> twoM3U8Urls;
    private TextView tvSound, tv_brightness;
    private int lastX, lastY;
    private int lastL, lastB;
    private float startX, startY, downX, downY;
    private FrameLayout.LayoutParams remoteInitParams;
    private ViewGroup.LayoutParams sreenInitParams;
    VideoDevice curDevice = null, preDevice = null;
    private IOnScreenStateChanagedListener listener;
    private boolean isMuteMic = true;
    private boolean isChangeScree = false, isMove = false, isInteraction = false;
    private List<GiftBean> giftList;
    private boolean agreeOpenMic = true;
    private boolean agreeOpenCam = true;
    private int gift_curr_num;
    private GiftBean currPayGiftBean;
    private List<GiftBean> freeGift = new ArrayList<>();
    private List<GiftBean> paygift = new ArrayList<>();
    /**
     * Both start at -1, before any definition has been chosen or cached.
     */
    private int cacheDefinition = -1, currDefinition = -1;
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
    String path = "http://vod.example:8086/playUris.m3u8?token=TOKEN_PLACEHOLDER&vid2=VIDEO_ID_PLACEHOLDER";
    private int REQUEST_CODE = 1001;
    public boolean toGetNext = false;
    private boolean videoViewIsPlaying = false;
    private boolean refreshH5Page = false; // 刷新前端h5页面
    public boolean ispPureInteraction = false; // 是纯互动的form
    private String interactMode = "-1";


    private final Handler mHideHandler = new Handler();
    /**
     * Hides the control bar together with the speed and definition panels and clears both flags,
     * so the next tap treats the controls as hidden. It does nothing if the bar is not currently
     * visible.
     */
    private final Runnable mHideRunabe = new Runnable() {
        @Override
        public void run() {
            // The runnable can run before onCreateView has assigned the views. The selector
            // layouts are found in the same pass, so a non-null record_control means they are set
            // too.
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
                // Setting the path reloads the player, so it is paused straight away to keep it
                // from starting on its own. Then it seeks back to currPosition. Keep the seek
                // after setVideoPath so the position applies to the reloaded source.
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
    private int FACTOR = 100;
    private int outPosition = -1;

    /**
     * Removing the pending runnable first makes each call restart the countdown instead of queuing
     * a second hide. For example, calls at 0 ms and 2000 ms with a 3000 ms delay hide only once,
     * at 5000 ms.
     */
    private void delayedHide(int delayMillis) {
        mHideHandler.removeCallbacks(mHideRunabe);
        mHideHandler.postDelayed(mHideRunabe, delayMillis);
    }

    /**
     * Every call returns the one instance created at class load, so all callers share its fields
     * and views. The videoPath argument is never read; the path that actually plays is assigned in
     * onCreateView.
     */
    public static L3PlayFragment getInstance(String videoPath) {
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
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
        // The cast requires remoteFL to sit inside a FrameLayout; any other parent throws
        // ClassCastException here. Both params are captured before initEvents or any layout
        // change, so the default size and position can be restored later.
        remoteInitParams = (FrameLayout.LayoutParams) remoteFL.getLayoutParams();  //保存远端默认的布局参数
        sreenInitParams = screenFL.getLayoutParams();  //保存共享屏幕默认的布局参数
        //----------------------------屏幕音量亮度开关------------------------------------
        tvSound = (TextView) view.findViewById(R.id.tv_sound);
        tv_brightness = (TextView) view.findViewById(R.id.tv_brightness);
        handUpBtnTips = (TextView) view.findViewById(R.id.handUpBtnTips);
        interactive_layout = (LinearLayout) view.findViewById(R.id.interactive_layout);

        // Runs after every findViewById above, so listeners it installs can use any of these
        // views.
        initEvents();

        // mVideoPath is refreshed from path each time the view is created. The reload in mHandler
        // case 2 plays whatever mVideoPath holds at that moment.
        mVideoPath = path;
        return view;
    }


}
