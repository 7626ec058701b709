package com.alletix.icouse.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.alletix.download.bean.ToastEvent;
import com.alletix.icouse.R;
import com.alletix.icouse.bean.GiftBean;
import com.alletix.icouse.bean.UpdatePlayProgressEvent;
import com.alletix.icouse.ui.activity.WebMainActivity;
import com.alletix.icouse.ui.interactive.MeetingManager;
import com.alletix.icouse.utils.LogReportUtil;
import com.alletix.icouse.utils.LogUtils;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.media.IjkVideoView;

public class L3PlayFragment extends Fragment implements AudioManager.OnAudioFocusChangeListener {

    /**
     * POSITIVE and NEGATIVE are the string values sent with ORDER_MIC through sendOrder.
     */
    public static String ORDER_MIC = "applyMic";

    public static String POSITIVE = "1";
    public static String NEGATIVE = "0";

    private String currCourseId;
    private String currLessonId;

    private FrameLayout remoteFL;
    private FrameLayout screenFL;

    private boolean definitionSelectIsShow;

    private IOnScreenStateChanagedListener listener;

    private static String PLAY_START = "1";
    private static String PLAY_PAUSE = "2";
    private static String PLAY_END = "6";

    private RelativeLayout play_layout;
    private TextView play_button;
    private ImageView play_bgIV;
    private Button back_btn;
    private Button back_play;
    private ImageView quanping;
    private ImageButton quanping_live;
    private ProgressBar loadingBar;
    private Button send_chat_btn;
    private TextView text_currCount;
    private EditText input_chat;
    private LinearLayout input_chat_layout;
    private Button ivMicctlBtn;
    private Button videoBtn;
    private Button speed_switch_btn;
    private Button speed_btn_05;
    private Button speed_btn_10;
    private Button speed_btn_15;
    private Button speed_btn_20;
    private Button definition_btn;
    private LinearLayout definition_select_layout;
    private ImageButton chat_button;
    private LinearLayout speed_select_layout;

    private TextView play_out;
    private TextView play_next;

    public boolean lessonallowchat;
    private boolean siteallowchat;
    private boolean isSmall = true;
    private boolean controlIsShow = false;
    private ImageView pause;
    private SeekBar play_progress;
    private TextView currTime;
    private TextView endTime;
    private IjkVideoView videoView;
    private LinearLayout play_progress_layout;
    private Timer proTimer;

    private View bg_view;
    private Timer timer;
    public boolean canChat = true;
    /**
     * Starts true, so the first allowed mic tap unmutes.
     */
    private boolean isMuteMic = true;
    private boolean isChangeScree = false;
    private boolean agreeOpenMic = true;
    private boolean agreeOpenCam = true;

    private List<GiftBean> paygift = new ArrayList<>();

    /**
     * -1 means no cached definition. Error logs use this to pick the offline or online tag.
     */
    private int cacheDefinition = -1;
    private int currDefinition = -1;

    private ImageButton refresh_btn;

    private boolean playIsLive;
    private boolean isHide = false;

    private String userName;

    private ImageButton gift_btn;
    private LinearLayout gift_show_layout;
    private LinearLayout dan_mu_layout;

    private long startTime;
    private long stopTime;
    private int startPosition;
    private int stopPosition;
    private long currPosition;

    private IOnSendMsgToH5Listener sendMsgListener;

    private ImageButton switchBtnFake;
    private ImageButton handsUpBtn;
    /**
     * While either flag is true, the mic and camera buttons only show a toast.
     */
    private boolean isHandsUp = false;
    private boolean isUnHandsUp = false;
    public boolean toGetNext = false;
    public boolean ispPureInteraction = false;

    private boolean showContrlView;
    private float downX;
    private float downY;
    // minimum swipe distance in pixels for a gesture
    private int FACTOR = 100;

    private void initEvents() {
        switchBtnFake.setOnClickListener(new View.OnClickListener() {
            private long lastTS;
            private long currentTS;

            @Override
            public void onClick(View v) {
                Log.e("switchBtnFake", " =========switchBtnFake  clicled");
                currentTS = System.currentTimeMillis();
                // The debounce is 2000 ms. lastTS is updated even when a click is rejected, so
                // repeated taps inside the window keep pushing the next allowed switch further
                // out.
                if(currentTS - lastTS > 2000){
                    MeetingManager.getInstance().switchVideo();
                }else{
                    Toast.makeText(getContext(), "正在切换摄像头,请不要重复点击", Toast.LENGTH_SHORT).show();
                }
                lastTS = currentTS;
            }
        });

        // An empty click listener still makes the view clickable. A clickable view claims
        // ACTION_DOWN, so the touch listener below keeps receiving MOVE and UP events.
        bg_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        bg_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                LogUtils.e("print", "isChangeScree3=" + isChangeScree);
                // isChangeScree swaps the roles: one frame handles taps for the controls and the
                // other is dragged. remoteFL uses the opposite mapping.
                if (!isChangeScree) {
                    showContorlView(event);
                    refresh_btn.setVisibility(View.GONE);
                } else {
                    showMoveView(view, event, screenFL);
                }
                return false;
            }
        });
        play_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.e("print", "play_button...");
                currPosition = -1;
                playButtonPressed();
            }
        });
        play_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only in full screen. While in a meeting it calls back(). Otherwise it
                // leaves full screen and clears the danmu and gift views.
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
                // After the first request, taps only show a toast until toGetNext is cleared.
                // Nothing in this method clears it.
                if(!toGetNext){
                    // The hosting activity must be a WebMainActivity, or this cast throws
                    // ClassCastException.
                    WebMainActivity webMainActivity = (WebMainActivity) getActivity();
                    webMainActivity.getNextLesson(currCourseId,currLessonId);
                    toGetNext = true;
                }else{
                    Toast.makeText(getActivity(), "正在获取下一视频,请不要多次点击", Toast.LENGTH_SHORT).show();
                }
            }

        });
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
                // The navigation bar is hidden before the listener switches to full screen.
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

                // Leaving full screen also closes the definition panel and keeps its flag in step.
                definition_select_layout.setVisibility(View.GONE);
                definitionSelectIsShow = false;

            }
        });
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestAudioFocus();
                if (videoView.isPlaying()) {
                    pauseVideoView();
                    //每次暂停，及时回传播放进度、以及状态
                    if (!playIsLive) {
                        EventBus.getDefault().post(new UpdatePlayProgressEvent(currCourseId, currLessonId, videoView.getCurrentPosition(), PLAY_PAUSE));
                    }
                    pause.setImageResource(R.drawable.play_red);


                } else {

                    videoViewStart();
                    pause.setImageResource(R.drawable.pause_red);
                }
            }
        });
        play_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                LogUtils.e("onStartTrackingTouch", "onStartTrackingTouch");
                // Playback is paused only if it was running. The stop handler starts it again
                // whenever it is not playing, so a video paused before the drag also resumes.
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
                    // The seek bar is read as a percentage of the duration, and the multiplication
                    // comes first so precision isn't lost. For example, duration 90500 ms at
                    // progress 33 gives 90500 * 33 / 100 = 29865 ms. Both values are int, so the
                    // product must stay within int range.
                    int seekToPosition = duration * progress / 100;
                    seekTo(seekToPosition);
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
                // When chat is blocked, the message is neither shown locally nor sent.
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
                    // The limit is 50 Java chars. The length check comes before the emptiness
                    // check, so an overlong message gets its own toast.
                    if(input_msg!=null && input_msg.length()>50){
                        Toast.makeText(getContext(), "一次发送不能超过50个字", Toast.LENGTH_SHORT).show();
                    }else if (!TextUtils.isEmpty(input_msg)) {
                        LogUtils.e("print", "input_msg=" + input_msg);
                        if (input_msg != null) {
                            if(!TextUtils.isEmpty(userName)){
                                addDanMuMsg(userName,input_msg,true);
                            }else{
                                addDanMuMsg("自己",input_msg,true);
                            }
                            // The text was already captured in input_msg, so clearing the field
                            // here does not affect the message sent below.
                            input_chat.setText(null);
                            //发送弹幕上互动
                            if(sendMsgListener!=null){
                                // The message shape is {"type":"text","data":{"text":input_msg}}.
                                Map<Object, Object> message = new HashMap<>();
                                Map<Object, Object> messageData = new HashMap<>();
                                message.put("type","text");
                                messageData.put("text",input_msg);
                                message.put("data",messageData);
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
                // Chat opens only when both the lesson flag and the site flag allow it.
                // allowChat(true) is then checked as well.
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
                        // The task runs on the Timer's background thread 300 ms later, after
                        // input_chat has been made visible and asked for focus.
                        timer.schedule(new TimerTask() {
                            public void run() {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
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

                // Shows the running length on every edit, to be read against the 50 char limit on
                // send.
                text_currCount.setText(editable.length() + "");

            }
        });

        gift_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideQuanpingButton();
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
                // Toggles the speed panel. Any visibility other than GONE counts as shown.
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
                // The label is set by hand alongside the speed, so the label and the player's
                // speed must be kept in step.
                speed_switch_btn.setText("0.5X");
                if (videoView != null) {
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
                // definitionSelectIsShow must track the panel's visibility. It is cleared here and
                // in back_play.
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

                if (ispPureInteraction) {
                    handsup();
                } else {
                    liveToInterActionHandsUpClick();
                }
            }
        });

        remoteFL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        remoteFL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                LogUtils.e("print", "isChangeScree4=" + isChangeScree);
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
                // The order of checks matters: joining comes first, then any pending hands-up or
                // cancel, and only then the camera permission.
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
                // The same ordering as the camera button, with agreeOpenMic as the last gate.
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
                        // The toggle acts only while audio is on. isMuteMic starts true, so the
                        // first tap unmutes and sends POSITIVE.
                        if(MeetingManager.getInstance().getMe().getStatus().isAudioOn()) {
                            if (!isMuteMic) {
                                MeetingManager.getInstance().muteMicrophone();
                                LogUtils.e("互动", "静音");
                                sendOrder(ORDER_MIC, NEGATIVE);

                                ivMicctlBtn.setBackgroundResource(R.drawable.hua_tong);
                                // The flag flips only after the mute call and the order have been
                                // sent.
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

        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // The position is in ms and is captured before playback starts. It is reused as
                // the start point in PLAY_START and in error logs.
                startPosition = videoView.getCurrentPosition();
                LogUtils.e("print", "发送");
                play_bgIV.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                play_progress_layout.setVisibility(View.VISIBLE);
                // With isHide set, playback is not started, but PLAY_START is still posted below.
                if (!isHide) {
                    startPlayer();
                }
                EventBus.getDefault().post(new UpdatePlayProgressEvent(currCourseId, currLessonId, startPosition, PLAY_START));
            }
        });

        // After any seek completes, playback resumes, whatever the state was before the seek.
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

                // PLAY_END is posted with position 0 and only for recorded playback. Live streams
                // report no progress.
                if (!playIsLive) {
                    EventBus.getDefault().post(new UpdatePlayProgressEvent(currCourseId, currLessonId, 0L, PLAY_END));
                }
                // A cancelled Timer cannot be scheduled again, so the field is nulled.
                if (proTimer != null) {
                    proTimer.cancel();
                    proTimer = null;
                }
                LogUtils.e("play", "当前视频播放结束");
                sendPlayStatusAndPlayType("free", null);
                play_bgIV.setVisibility(View.VISIBLE);
                play_layout.setVisibility(View.VISIBLE);
                // The play button shows in both cases. Only "next" is hidden for live playback.
                if (playIsLive) {
                    play_button.setVisibility(View.VISIBLE);
                    play_next.setVisibility(View.GONE);
                } else {
                    play_button.setVisibility(View.VISIBLE);
                    play_next.setVisibility(View.VISIBLE);
                }


                // play_out, which leaves full screen, is offered only when not in the small
                // layout.
                if (isSmall) {
                    play_out.setVisibility(View.GONE);
                } else {
                    play_out.setVisibility(View.VISIBLE);
                }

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

                // Only what codes -10000, 200 and 1 get handling. Returning true below reports
                // every error as handled, including the ones the default branch ignores.
                switch (what) {
                    case -10000:
                        playExceptionHanding();
                        break;
                    case 200:
                        EventBus.getDefault().post(new ToastEvent("播放器内部错误！"));
                        // cacheDefinition other than -1 selects the offline log tag. Times and
                        // positions are sent in whole seconds, for example startPosition 95500 ms
                        // becomes "95".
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
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Volume and brightness zones are 200 px strips at the right and left edges. On a
                // 1080 px wide screen, a volume swipe must start at x > 880.
                float screenWidth = getResources().getDisplayMetrics().widthPixels;
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        LogUtils.e("print", "ACTION_DOWN....");
                        // Any recognised gesture clears this flag during MOVE, so ACTION_UP shows
                        // the controls only for a plain tap.
                        showContrlView = true;
                        downX = event.getX();
                        downY = event.getY();

                        break;

                    case MotionEvent.ACTION_UP:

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
                        // Distances are measured from the ACTION_DOWN point. A vertical gesture
                        // needs less than 50 px sideways and more than FACTOR (100 px) vertically.
                        // A horizontal gesture is the mirror of that.
                        float distanceX = event.getX() - downX;
                        float distanceY = event.getY() - downY;

                        //声音调节
                        if (downX > screenWidth - 200 && Math.abs(distanceX) < 50 && distanceY > FACTOR) {
                            //下滑调低
                            setVolume(false);
                            // Volume and brightness do not move the origin, so every MOVE event
                            // past the threshold calls setVolume or setBrightnessChanage again.
                            showContrlView = false;
                        } else if (downX > screenWidth - 200 && Math.abs(distanceX) < 50 && distanceY < -FACTOR) {
                            //上滑调高
                            setVolume(true);
                            showContrlView = false;
                        }

                        //亮度调节
                        if (downX < 200 && Math.abs(distanceX) < 50 && distanceY > FACTOR) {
                            // A downward swipe passes true to setBrightnessChanage, while a
                            // downward swipe on the volume side passes false to setVolume.
                            setBrightnessChanage(true);
                            showContrlView = false;
                        } else if (downX < 200 && Math.abs(distanceX) < 50 && distanceY < -FACTOR) {
                            setBrightnessChanage(false);
                            showContrlView = false;
                        }

                        //快进快退
                        if (!playIsLive) {
                            if (Math.abs(distanceY) < 50 && distanceX > FACTOR) {
                                //右滑快进
                                int currentT = videoView.getCurrentPosition();
                                // Seeks in 15000 ms steps. Near the start, currentT - 15000 can be
                                // negative, and it is passed to seekTo unchanged.
                                seekTo(currentT + 15 * 1000);
                                // The origin moves to the current point after each step. A long
                                // drag therefore seeks once per 100 px travelled: a 350 px right
                                // drag gives three steps, 45 s in total.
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

                // Returning false leaves the event to the view's own handling, so clicks and the
                // player's touch logic still run.
                return false;
            }
        });
    }

}
