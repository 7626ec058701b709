package com.alletix.icouse.ui.fragment;
import android.media.AudioManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.alletix.download.HttpUtils;
import com.alletix.download.KeTangTask;
import com.alletix.download.NetWorkState;
import com.alletix.download.bean.ToastEvent;
import com.alletix.icouse.IcString;
import com.alletix.icouse.R;
import com.alletix.icouse.ui.activity.WebMainActivity;
import com.alletix.icouse.ui.interactive.MeetingManager;
import com.alletix.icouse.ui.interactive.STRoomService;
import com.alletix.icouse.utils.LogReportUtil;
import com.alletix.icouse.utils.LogUtils;
import com.alletix.icouse.utils.ToastUtil;
import com.alletix.icouse.utils.Utils;

import de.greenrobot.event.EventBus;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;
import tv.danmaku.ijk.media.widget.media.IjkVideoView;

public class L3PlayFragment extends Fragment implements AudioManager.OnAudioFocusChangeListener {
    private FrameLayout switchFL;
    private FrameLayout remoteFL;
    private FrameLayout localFL;
    private FrameLayout screenFL;

    private RelativeLayout play_layout;
    private LinearLayout interactive_layout;

    private Button videoBtn;
    private Button ivMicctlBtn;
    private ImageButton handsUpBtn;
    private ImageButton refresh_btn;
    private TextView handUpBtnTips;
    private IjkVideoView videoView;

    private String currCourseId;
    private String currLessonId;
    private String bwliveStatusUri;
    private Timer checkLiveTimer;

    private boolean isSmall = true;//默认为true
    private boolean isMuteMic = true;//默认为true
    /**
     * -1 means no cached definition is in use. playExceptionHanding relies on this value.
     */
    private int cacheDefinition = -1;
    private int currDefinition = -1;
    private boolean isBackChat = false;
    private boolean isHandsUp = false;

    private boolean hasHandsUp = false;//判断是否已经举手，图标表示
    private boolean isUnHandsUp = false;
    public boolean ispPureInteraction = false;//判断是不是纯互动类型
    /**
     * "1" is hands-up mode and "2" is free mode. "-1" matches neither, so the switches ignore it
     * until a reply sets a real mode.
     */
    private String interactMode = "-1";

    public static String ORDER_SPEAK = "applySpeak";
    public static String POSITIVE = "1";
    public static String POSITIVE2 = "2";
    public static String NEGATIVE = "0";
    private boolean playIsLive;

    //上报Log 统计时间
    private long startTime;
    private long stopTime;
    private int startPosition;
    private int stopPosition;

    public boolean bInHandsUpState() {
        // True only while a speaking request is pending: it has been sent (isHandsUp) but not yet
        // granted (hasHandsUp is still false).
        return isHandsUp && !hasHandsUp;
    }
    public void onBackBtnClick() {
        // In pure-interaction mode the video view is also hidden. If the fragment only joined from
        // live, it returns to the live view. If it never joined, it just leaves full screen.
        if(ispPureInteraction && MeetingManager.getInstance().hasJoin) {//隐藏Fragment
            back();
            exitFullScreen();
            // The cast assumes the host activity is WebMainActivity. Any other host throws a
            // ClassCastException.
            WebMainActivity web = (WebMainActivity) getActivity();
            web.hideIjkVideoView();
        } else if(MeetingManager.getInstance().hasJoin) {//返回到直播
            back();
        } else {//直接退出L3直播小窗，进入全屏
            exitFullScreen();
        }
    }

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
            switch (interactMode) {
                // In hands-up mode, hasHandsUp stays false until the request is approved. Only
                // free mode marks it granted at once. Any other mode, including the initial "-1",
                // does nothing.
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
        screenFL.setVisibility(View.VISIBLE);
        remoteFL.setVisibility(View.VISIBLE);
        localFL.setVisibility(View.VISIBLE);
        switchFL.setVisibility(View.VISIBLE);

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
                    // roomType takes precedence. When it is present, liveType is ignored even if
                    // roomType is not "4". In any other case interactMode keeps its previous
                    // value, which starts as "-1" and matches no case below.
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
                        case "1":
                            //举手模式
                            MeetingManager.getInstance().bVoiceFreeType = false;
                            break;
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

                // The join listener is registered only before the first successful join. Once
                // hasJoin is true, an existing listener is left as it is.
                if(!MeetingManager.getInstance().hasJoin) {
                    //监听互动内部加入回调结果
                    STRoomService.getInstance().setOnSTJoinResult(new STRoomService.ISTJoinResultListener(){

                        @Override
                        public void onJoinResult(int result) {
                            LogUtils.e("互动", "回调监听 onJoinResult...result="+result);
                            // A result of 0 is success. In the small view the fragment goes
                            // straight back via back() instead of starting the room service.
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
            }

            @Override
            public void error(String msg) {
                ToastUtil.getInstance().toastMsg("加入互动失败！");
            }
        }, interactPath,currCourseId, currLessonId, getContext());
    }

    private void liveToInterActionHandsUpClick() {
        LogUtils.e("print", "点击了举手。。。");
        play_layout.setVisibility(View.GONE);     // 点击举手弹窗 消失
        // When chat is not allowed, the pending flags are cleared and the refresh button is shown,
        // so a later tap starts fresh.
        if(!allowChat(false)) {
            isHandsUp = false;
            isUnHandsUp = false;
            handUpBtnTips.setVisibility(View.GONE);
            refresh_btn.setVisibility(View.VISIBLE);
            return;
        }

        //点击举手  请求举手
        if(hasHandsUp && MeetingManager.getInstance().hasJoin) {
            back();
        }else if(!isHandsUp) {
            handUpBtnTips.setText("发言申请中...");
            isHandsUp = true;
            getHandsUpModeAndSendUpMsg();
            handsUpBtn.setBackgroundResource(R.drawable.ju_shou_on);
        }else if(isHandsUp) {
            handUpBtnTips.setText("取消发言...");
            isUnHandsUp = true;
            isHandsUp = false;
            L3PlayFragment.this.sendOrder(ORDER_SPEAK, NEGATIVE);
            handsUpBtn.setBackgroundResource(R.drawable.ju_shou);
        }
    }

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
                    // Only roomType "5" is checked here. liveType is not consulted, unlike
                    // startInteraction.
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
                                        // In free mode the auth request is sent only while the
                                        // hands-up flag is clear, so an already granted user does
                                        // not request again.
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
        hasHandsUp = true;

        screenFL.setVisibility(View.VISIBLE);
        remoteFL.setVisibility(View.VISIBLE);
        localFL.setVisibility(View.VISIBLE);
        switchFL.setVisibility(View.VISIBLE);

        // Reset before joining. If it is true when the join result arrives, a successful join goes
        // straight back via back().
        isBackChat = false;

        initInteractive();

        STRoomService.getInstance().setOnSTJoinResult(new STRoomService.ISTJoinResultListener(){

            @Override
            public void onJoinResult(int result) {
                LogUtils.e("互动", "回调监听 onJoinResult...result="+result);
                if (result == 0) {// 加入成功，才能进行后续的一些操作
                    MeetingManager.getInstance().hasJoin = true;
                    if(isSmall() || isBackChat) {
                        back();
                    }else {
                        STRoomService.getInstance().initService(L3PlayFragment.this);
                        // Set only after a successful join in the full view. exitInterActionToLive
                        // clears it again.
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

    private void exitInterActionToLive() {
        // The flag is cleared and the cancel order is sent even when the room was never joined.
        // back() runs only when a join succeeded.
        MeetingManager.getInstance().bHandsupFlag = false;
        handsUpBtn.setBackgroundResource(R.drawable.ju_shou);
        refresh_btn.setVisibility(View.VISIBLE);

        //发结束举手消息
        L3PlayFragment.this.sendOrder(ORDER_SPEAK, NEGATIVE);

        if(MeetingManager.getInstance().hasJoin)
            back();//退出互动回到直播

        handUpBtnTips.setVisibility(View.GONE);
    }

    /** 举手按钮   操作 */
    private void handsupBtnBeClick() {
        // isHandsUp and isUnHandsUp guard against repeated taps. They are set before the request
        // and cleared when chat is not allowed or the request fails.
        if(isHandsUp) {//正在申请举手
            Toast.makeText(getActivity(), "正在申请举手,请不要重复点击!", Toast.LENGTH_SHORT).show();
        }else if(isUnHandsUp) {//正在取消举手
            Toast.makeText(getActivity(), "正在取消举手,请不要重复点击!", Toast.LENGTH_SHORT).show();
        }else {//点击举手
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
                    // Called after every successful reply, even when it did not parse or the room
                    // type was not "5".
                    handsUpToDo();
                }

                @Override
                public void error(String msg) {
                    ToastUtil.getInstance().toastMsg("举手发言失败，请稍后再试 ！");
                    isHandsUp = false;
                    handUpBtnTips.setVisibility(View.GONE);

                }
            }, interactPath,currCourseId, currLessonId, getContext());
        }

    }

    /*全屏处理事件*/
    private void quanpingLiveIsClick() {
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Low-profile mode dims the system bars before switching to the full-screen live view.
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
        LogUtils.e("print18", "playExceptionHanding...bwliveStatusUri="+bwliveStatusUri+" playIsLive="+playIsLive);
        boolean networkConnected = NetWorkState.isNetworkConnected(getContext());//判断网络
        // Position and duration are captured before the async status query, so the log and
        // exceptionHandling get the values from the moment of failure.
        final int currentPosition = videoView.getCurrentPosition();
        final int duration = videoView.getDuration();
        if(!networkConnected) {
            // A value other than -1 means a cached definition is playing. The message says the
            // cache still needs the network for authorization.
            if (cacheDefinition != -1) {
                EventBus.getDefault().post(new ToastEvent("播放本地缓存需联网鉴权，请检查网络连接"));
            } else {
                EventBus.getDefault().post(new ToastEvent("网络中断，请连接网络"));
            }
        }else {
            //判断直播点播状态
            if (TextUtils.isEmpty(bwliveStatusUri) || !playIsLive) { //点播
                exceptionHandling(currentPosition , duration);

            } else { //直播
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
                                        case "run":
                                            //直播正常
                                            exceptionHandling(currentPosition, duration);
                                            break;
                                        case "stop":
                                            //当前设备停止推流了
                                            //上报Log
                                            LogReportUtil.getInstance().sendLogToServer("vod-online-play", "当前设备停止推流了  当前播放进度："+ currentPosition + "  视频总长度：" + duration, currCourseId, currLessonId, null, "PlayFail-6", null, LogReportUtil.WARNING, ""+(startTime/1000), ""+(stopTime/1000), ""+(startPosition/1000),""+(stopPosition/1000),""+currDefinition);
                                            Toast.makeText(getActivity(), "直播暂时中断...", Toast.LENGTH_LONG).show();
                                            // An existing timer is reused. Each "stop" reply
                                            // schedules one more polling task on it, and the
                                            // cancel on the first "run" discards all of them.
                                            if (checkLiveTimer == null)
                                                checkLiveTimer = new Timer();
                                            //定时查询直播状态，恢复推流后刷新视频
                                            checkLiveTimer.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // This runs on the Timer's background thread, so the
                                                        // blocking doGet is allowed here, but any view work
                                                        // must be posted back to the UI thread.
                                                        JSONObject root = new JSONObject(HttpUtils.doGet(bwliveStatusUri)+"");
                                                        LogUtils.e("print18", "playExceptionHanding object2="+root.toString());
                                                        if(root.has("state")) {
                                                            String state = root.getString("state");
                                                            if("run".equals(state)) {
                                                                LogUtils.e("print18", "当前为重新开始推流 开始刷新");
                                                                checkLiveTimer.cancel();
                                                                checkLiveTimer = null;
                                                                // The fragment may be detached by the time streaming
                                                                // resumes. With no activity, the timer is still
                                                                // stopped but the refresh is dropped.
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
                                        case "unready":
                                            Toast.makeText(getActivity(), "直播暂未开始...", Toast.LENGTH_LONG).show();
                                            break;
                                    }
                                }
                            }
                            // Reached for every reply that parses, whatever its state, including a
                            // missing or empty state.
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

}
