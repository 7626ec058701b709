package com.alletix.icouse.ui.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.alletix.db.CacheDbCenter;
import com.alletix.db.DbString;
import com.alletix.download.DownloadTestUtil;
import com.alletix.download.bean.CacheDbBean;
import com.alletix.download.bean.UpdateProgressToH5Event;
import com.alletix.icouse.IcString;
import com.alletix.icouse.R;
import com.alletix.icouse.bean.UpdatePlayProgressEvent;
import com.alletix.icouse.ui.activity.WebMainActivity;
import com.alletix.icouse.ui.interactive.MeetingManager;
import com.alletix.icouse.ui.interactive.STRoomService;
import com.alletix.icouse.utils.BrightnessTools;
import com.alletix.icouse.utils.ChargeUtil;
import com.alletix.icouse.utils.LogUtils;
import com.alletix.icouse.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;
import java.util.Timer;
import tv.danmaku.ijk.media.widget.media.IjkVideoView;

public class L3PlayFragment extends Fragment implements AudioManager.OnAudioFocusChangeListener {

    public static String ORDER_SPEAK = "applySpeak";
    public static String ORDER_MIC = "applyMic";
    /**
     * Sent with applySpeak when the microphone opens.
     */
    public static String POSITIVE2 = "2";
    public static String POSITIVE = "1";
    public static String NEGATIVE = "0";
    private static String PLAY_LESSON_CHANGE = "4";

    private String Focused_UserId;
    private String Focused_VideoId;
    private AudioManager audioManager;

    private Button back_play, definition_btn, speed_switch_btn, videoBtn, ivMicctlBtn;

    private RelativeLayout live_quanping_control, record_control, play_layout;

    private ImageButton gift_btn, quanping_live, handsUpBtn, refresh_btn;

    private TextView download_tv, handUpBtnTips, play_button, play_out, currTime, lesson_titleTV, play_next;

    private LinearLayout definition_select_layout, input_chat_layout, interactive_layout, play_progress_layout;

    private EditText input_chat;
    private View isRtmp_v;
    private ProgressBar loadingBar;
    private ImageView play_bgIV;
    private SeekBar play_progress;
    private IjkVideoView videoView;

    private List<String> twoM3U8Urls;

    private String bwliveStatusUri;
    private String cachePath;
    private String currCourseId;
    private String currLessonId;
    private String mVideoPath;
    private String userId;
    private String userName;

    private Timer checkLiveTimer, proTimer, timer;

    private boolean definitionSelectIsShow;
    private boolean playIsLive;

    private int stopPosition;
    private int currBrightness;

    private long currPosition;
    private long startTime, stopTime;

    private boolean isSmall = true;
    private boolean controlIsShow = false;
    private String roomId = null;
    private String passwd = "";
    private String ismember = "0";
    private boolean isMuteMic = true;
    private boolean isChangeScree = false;
    private boolean isInteraction = false;
    private boolean agreeOpenMic = true;
    private boolean agreeOpenCam = true;
    /**
     * -1 means no definition is chosen or cached.
     */
    private int cacheDefinition = -1;
    private int currDefinition = -1;
    private boolean isHide = false;
    private boolean isInteractiving = false;
    private boolean isHandsUp = false;
    private boolean hasHandsUp = false;
    public boolean toGetNext = false;
    public boolean ispPureInteraction = false;
    private String interactMode = "-1";
    /**
     * -1 until hide records the position of a playing video.
     */
    private int outPosition = -1;

    private void playLiveVideo() {
        // In small mode only the full-screen button toggles; in full screen the control set
        // depends on live or recorded playback.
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

    private void showQuanpingButton() {
        if (playIsLive) {
            quanping_live.setVisibility(View.GONE);
            refresh_btn.setVisibility(View.VISIBLE);

            live_quanping_control.setVisibility(View.VISIBLE);
            
            // Pay config is loaded lazily, before canPay is read.
            if (IcString.APP_ID == null) {
                Utils.initPayConfig();
            }
            if (!IcString.canPay) {
                gift_btn.setVisibility(View.GONE);
            } else {
                gift_btn.setVisibility(View.VISIBLE);
            }

            // Membership overrides the pay setting: "0" hides the gift button, "1" shows it, and
            // any other value keeps the result from canPay.
            if ("0".equals(ismember)) {
                gift_btn.setVisibility(View.GONE);
            } else if ("1".equals(ismember)) {
                gift_btn.setVisibility(View.VISIBLE);
            }
            controlIsShow = true;
        } else {
            record_control.setVisibility(View.VISIBLE);
            // Recorded-lesson controls hide themselves after delayedHide(3000); live controls stay
            // until toggled.
            delayedHide(3000);
            play_progress_layout.setVisibility(View.VISIBLE);
        }
    }

    private void hideQuanpingButton() {
        if (playIsLive) {
            input_chat_layout.setVisibility(View.GONE);
            live_quanping_control.setVisibility(View.GONE);
            // Unsent chat text is discarded when the live controls close.
            input_chat.setText(null);
            controlIsShow = false;
        } else {
            record_control.setVisibility(View.GONE);
            definition_select_layout.setVisibility(View.GONE);
            // The flag is cleared together with the layout so the next toggle opens the definition
            // list again.
            definitionSelectIsShow = false;
            play_progress_layout.setVisibility(View.GONE);
        }
    }

    private void videoStart() {
        sendPlayStatusAndPlayType("play", null);
        // The "play" status is sent even when playback is skipped. The stream is not restarted
        // during a pure interactive course or while a meeting is working, so the interactive
        // session keeps the screen.
        if (!ispPureInteraction && !MeetingManager.getInstance().IsWorking()) {
            if (videoView != null) {
                // The old stream is stopped before the new path is set, and render mode 1 is
                // restored after hideLiveView switched it to 0.
                videoView.stopPlayback();
                videoView.setRender(1);
                videoView.setVideoPath(mVideoPath);
            }
            // Charging starts after the new path is set. Type 1 is recorded, 2 is live and 3
            // (interactive) overrides both.
            charge(false);
            loadingBar.setVisibility(View.VISIBLE);
            LogUtils.e("print", "        mVideoPath3=" + mVideoPath);
        } else {
            LogUtils.e("print", "        videoStart return  by isInteractiving");
        }
    }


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
        ChargeUtil.getInstance().start(videoView, eventType, currCourseId, currLessonId, currPosition + "", currDefinition, "");
        // Local-cache billing is flagged only when both values are real definitions (1 to 3) and
        // equal; cacheDefinition stays -1 unless videoIsDownload found a finished cache, so two -1
        // values never count as a match.
        if (currDefinition != -1 && currDefinition == cacheDefinition) {
            ChargeUtil.getInstance().setCache(true);
        }
    }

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
        getCurrProgress();
    }

    public void stopPlayer(boolean toSend) {
        if (videoView != null) {
            // The position is saved before the view is paused and released.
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

    public void hide() {
        // Charging is stopped before anything is torn down.
        ChargeUtil.getInstance().stop();
        stopTime = System.currentTimeMillis();
        abandonAudioFocus();
        isHide = true;
        // A cancelled java.util.Timer cannot schedule again, so each one is dropped to null and
        // must be recreated.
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
        if (videoView.isPlaying()) {
            // The position is read before stopPlayer releases the view. It stays -1 when hide runs
            // while nothing is playing.
            outPosition = videoView.getCurrentPosition();
            LogUtils.e("print", "isPlaying..." + outPosition);
            if (!playIsLive) {
                // The progress event must be posted before the ids are cleared below; otherwise it
                // would carry empty course and lesson ids. Live playback never posts progress.
                EventBus.getDefault().post(new UpdatePlayProgressEvent(currCourseId, currLessonId, outPosition, PLAY_LESSON_CHANGE));
            }
            currCourseId = "";
            currLessonId = "";
            stopPlayer(true);
        } else {
            stopPlayer(false);
        }
        WebMainActivity web = (WebMainActivity) getActivity();
        if (web != null && web.frameLayout != null) {
            web.frameLayout.setVisibility(View.GONE);
        }
    }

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

    public void show(List<String> twoM3U8Urlss, String path, boolean isLive, String courseId, String lessonId, long position, String lessonTitle, String liveType, String roomId) {

        // Per-lesson state is reset on every show so flags from the previous lesson do not carry
        // over.
        bwliveStatusUri = "";
        toGetNext = false;
        isHide = false;
        // The incoming position is scaled by 1000 before it is handed to ChargeUtil, e.g. 90
        // becomes 90000.
        currPosition = position * 1000;
        ispPureInteraction = false;//纯互动课程
        interactMode = "-1";
        hasHandsUp = false;

        if (!isSmall) {
            back_play.setVisibility(View.VISIBLE);

        } else {
            back_play.setVisibility(View.GONE);
        }
        WebMainActivity web = (WebMainActivity) getActivity();
        web.openRequestPerssion();

        startTime = System.currentTimeMillis();
        if (checkLiveTimer != null) {
            checkLiveTimer.cancel();
            checkLiveTimer = null;
        }

        currBrightness = BrightnessTools.getScreenBrightness(getActivity());

        isInteractiving = false;
        playIsLive = isLive;
        mVideoPath = path;

        play_bgIV.setVisibility(View.VISIBLE);
        definition_btn.setText("流畅");
        speed_switch_btn.setText("倍速");
        // The default definition 1 matches the "流畅" label; cacheDefinition stays -1 until a
        // finished cache is found.
        currDefinition = 1;
        cacheDefinition = -1;
        play_progress.setProgress(0);
        currTime.setText("00:00");

        currCourseId = courseId;
        currLessonId = lessonId;

        handUpBtnTips.setVisibility(View.GONE);
        isHandsUp = false;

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
            // A recorded lesson only starts here when more than one URL is given; with a null,
            // empty or single-entry list nothing plays and the play button stays visible. The
            // first URL is the default, and videoIsDownload runs before playButtonPressed so a
            // finished local cache can replace it.
            if (null != twoM3U8Urls && twoM3U8Urls.size() > 1) {
                mVideoPath = twoM3U8Urls.get(0);
                videoIsDownload(courseId, lessonId);
                playButtonPressed();
            }
        } else {// 直播
            // Only the rtmp and http prefixes change the marker; any other prefix leaves its
            // previous visibility.
            if (path.startsWith("rtmp")) {
                isRtmp_v.setVisibility(View.VISIBLE);
            } else if (path.startsWith("http")) {
                isRtmp_v.setVisibility(View.GONE);
            }
            play_next.setVisibility(View.GONE);
            play_button.setVisibility(View.VISIBLE);
            play_out.setVisibility(View.GONE);
            getGiftContent();
            if ("3".equals(liveType)) {//互动班级
                isInteraction = true;
                ispPureInteraction = false;
                LogUtils.e("print", "当前课程类型=" + liveType);
                // A room id is accepted only when it is non-empty and starts with "r"; otherwise
                // this.roomId keeps its previous value.
                if (!TextUtils.isEmpty(roomId) && roomId.startsWith("r")) {
                    this.roomId = roomId;
                    handsUpBtn.setVisibility(View.VISIBLE);
                }
            } else if ("4".equals(liveType)) {//纯互动课程
                LogUtils.e("print18", "进入纯互动课程");
                ispPureInteraction = true;
                if (!TextUtils.isEmpty(roomId) && roomId.startsWith("r")) {
                    this.roomId = roomId;
                    handsUpBtn.setVisibility(View.VISIBLE);
                    play_bgIV.setVisibility(View.GONE);
                    play_layout.setVisibility(View.GONE);
                    // For a pure interactive course with a valid room, this returns early so no
                    // live stream is started. If the room id is missing or lacks the "r" prefix,
                    // it falls through and plays as an ordinary live stream.
                    quanpingLiveIsClick();
                    return;
                }
            } else {
                isInteraction = false;
                handsUpBtn.setVisibility(View.GONE);
            }
        }

        LogUtils.e("play", "isLive=" + isLive);

        if (playIsLive) {
            playButtonPressed();
        }
    }



    private void videoIsDownload(String courseId, String lessonId) {
        // Reset first so a cache from a previous lesson cannot match the new currDefinition. Only
        // the first cache record is examined.
        cacheDefinition = -1;
        List<CacheDbBean> cacheList =
                CacheDbCenter.getInstance(getContext()).getCacheList(courseId, lessonId);
        if (null != cacheList && cacheList.size() > 0) {
            CacheDbBean bean = cacheList.get(0);
            if (!TextUtils.isEmpty(bean.getM3u8Path()) && bean.getState() == DbString.CACHE_END) {
                File file = new File(bean.getM3u8Path());
                // 判断缓存文件是否完整
                int isComplete = DownloadTestUtil.completeTest(
                        file, null, null, null, bean.getDefinition() + "", false);
                // A return of -1 from completeTest means files are missing. The database record is
                // deleted and -1 progress is posted so the page no longer shows the lesson as
                // cached. Playback then keeps the network URL.
                if (isComplete == -1) { // 缓存文件缺失
                    Toast.makeText(getContext(), "缓存文件缺失，请重新下载", Toast.LENGTH_SHORT).show();
                    CacheDbCenter.getInstance(getContext()).deleteByM3U8Path(bean.getM3u8Path());
                    EventBus.getDefault().post(new UpdateProgressToH5Event(-1.0F, courseId, lessonId));
                } else if (bean.getState() == DbString.CACHE_END) {
                    cachePath = mVideoPath = bean.getM3u8Path();
                    int definition = cacheList.get(0).getDefinition();
                    // Only definitions 1, 2 and 3 are mapped. Any other value leaves
                    // cacheDefinition at -1, so currDefinition becomes -1 and playback uses the
                    // cached path without the cache flag or toast.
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
        LogUtils.e(" 直播变互动 ", "  ==============initInteractive====  ");

        // The flag is raised before Init; Init runs only while it is still set, and its return
        // value replaces the flag, so a failed Init leaves it false.
        MeetingManager.getInstance().bIntercate = true;

        // 通知已开始互动
        sendOrder("interactOnline", POSITIVE);
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);


        // 设置音频播放设备
        if (audioManager.isWiredHeadsetOn()) {
            setPlayoutSpeaker(false);

        } else {

            setPlayoutSpeaker(true);

        }

        // 蓝牙设备可用时使用蓝牙
        if (audioManager.isBluetoothScoAvailableOffCall()) {
            if (audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn()) {
                userBluetooth();
            }
        }

        // 注册观察者
        initSTEvents();

        if(MeetingManager.getInstance().bIntercate)
            MeetingManager.getInstance().bIntercate = MeetingManager.getInstance().Init(this, getContext(), roomId, userId, userName, passwd);
    }



    // 注册互动班观察者
    private void initSTEvents() {
        // 初始化完成后的回调函数
        STRoomService.getInstance().setOnSTAVDEngineResult(new STRoomService.ISTInitResultListener() {
            @Override
            public void onInitResult(int result)
            {
                LogUtils.e("互动", "回调监听 onInitResult...result=" + result);

                InitStGlView();
                // The join happens only after the init result arrives and the GL view exists.
                MeetingManager.getInstance().Join(roomId, userId, userName, passwd, "");

            }
        });

        // 远端状态改变时关闭本地视频的回调函数
        STRoomService.getInstance().setOnRemoteStateChanageListener(new STRoomService.INotifyRemoteStateChanage() {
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
            @Override
            public void deviceBeanChanged() {
                LogUtils.e("print", "OnDeviceBeanChangedListener...");
                LogUtils.e("互动", "订阅视频变化变化通知=================");
                ResetRenderView();

            }
        });

        // 加入互动请求结果的回调
        MeetingManager.getInstance().setOnRequestResultListener(new MeetingManager.IOnRequestResult() {
            @Override
            public void onRequestResult(int result)//0:成功 -1:失败
            {
                // 0 means success and -1 means failure; any other value only refreshes the
                // interactive view.
                if (result == 0) {
                    LogUtils.e("print", "isChangeScree5=" + isChangeScree);
                    isInteractiving = true;
                    MeetingManager.getInstance().RefrshHandsUpValue(MeetingManager.getInstance().getAllowHandsUpValue());
                    // UI changes are posted to the UI thread and skipped when the fragment is
                    // detached.
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLiveView();
                                interactive_layout.setVisibility(View.VISIBLE);
                                showRemoteView();
                                // 最多尝试三次打开音频
                                for (int i = 0; i < 3; i++) {
                                    Boolean isOpen = MeetingManager.getInstance().openAudio();
                                    LogUtils.e("互动", "isOpen1=" + isOpen);
                                    if (isOpen) {
                                        // In a pure interactive course, the hands-up button is
                                        // hidden unless the room uses voice hands-up, in which
                                        // case the interactive layout is hidden instead.
                                        if (ispPureInteraction) {
                                            if(!MeetingManager.getInstance().IsVoiceHandsUpType()) {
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
                    Toast.makeText(getActivity(), "加入互动失败！", Toast.LENGTH_SHORT).show();
                    refresh_btn.setVisibility(View.VISIBLE);
                    agreeOpenCam = true;
                    agreeOpenMic = true;
                    isInteractiving = false;
                    // Leaves via back() only when a join had already been registered.
                    if (MeetingManager.getInstance().hasJoin) {
                        back();
                    }
                }
                reflshInteractiveView(false);
            }
        });

        // 麦克风状态改变的回调
        STRoomService.getInstance().setOnAudioStateChanageListener(new STRoomService.IAudioOpenChanged() {
            @Override
            public void onAudioStateChanged(boolean isOpen) {
                // The microphone is forced off when the user is muted or, in a pure interactive
                // course, has not raised a hand. Otherwise the new state is reported: opening
                // sends applyMic "1" and applySpeak "2", closing sends applyMic "0".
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
            @Override
            public void onMaxAudioLevelChanged(String VideoId) {
                LogUtils.e("语音激励", "onMaxAudioLevelChanged  videoId ====== " + VideoId);
                Focused_VideoId = VideoId;

                String maxLevelUid = STRoomService.getInstance().getOwnerId(VideoId);
                Focused_UserId = maxLevelUid;
            }
        });

        STRoomService.getInstance().setOnScreenAndVideoReady(new STRoomService.IScreenAndVideoReady() {
            @Override
            public void onScreenAndVideoReady() {
                LogUtils.e("互动", "onScreenAndVideoReady ===============");
                subscribeMainRoomDevice();
            }
        });



    }

    private void hideLiveView() {
        LogUtils.e(" 直播变互动 ", "  ==============hideLiveView====  ");
        stopPlayer(true);
        if (!playIsLive) {
            EventBus.getDefault().post(new UpdatePlayProgressEvent(currCourseId, currLessonId, videoView.getCurrentPosition(), PLAY_LESSON_CHANGE));
        }
        play_bgIV.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        videoView.setRender(0);
        play_layout.setVisibility(View.GONE);
        refresh_btn.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);

        sendPlayStatusAndPlayType("play", "interact");
    }

    private void ResetRenderView() {
        ShowRenderScreenToUser();
    }

    /**
     * Synchronized so overlapping device-change callbacks rebuild the device list and both screens
     * one at a time, in this order.
     */
    private synchronized void ShowRenderScreenToUser() {
        Log.e("ShowRenderScreenToUser", "into  ShowRenderScreenToUser");
        setShowDevices();
        ShowFullScreenFragment();
        ShowSmallScreenFragment();

    }
}
