package com.alletix.icouse.ui.fragment;

import android.app.Activity;
import android.media.AudioManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.alletix.icouse.R;
import com.alletix.icouse.bean.ChanageDanMuAndGiftEvent;
import com.alletix.icouse.ui.interactive.MeetingManager;
import com.alletix.icouse.ui.interactive.STRoomService;
import com.alletix.icouse.ui.interactive.fragment.LiveVideoShowFragment;
import com.alletix.icouse.ui.interactive.fragment.ShareSreenShowFragment;
import com.alletix.icouse.utils.ChargeUtil;
import com.alletix.icouse.utils.LogUtils;
import com.alletix.icouse.utils.ToastUtil;
import com.alletix.icouse.utils.Utils;

import de.greenrobot.event.EventBus;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONObject;
import tv.danmaku.ijk.media.widget.media.IjkVideoView;

/**
 * 播放页面
 */
public class L3PlayFragment extends Fragment implements AudioManager.OnAudioFocusChangeListener {


    private IjkVideoView videoView;

    private SeekBar play_progress;
    private TextView currTime;
    private TextView endTime;

    private Button  videoBtn;

    private Button  ivMicctlBtn;

    private String  userId;
    private boolean isMuteMic = true;
    //远端数据是否占满屏幕
    private boolean isChangeScree = false;
    //允许打开麦克风
    private boolean agreeOpenMic = true;
    //允许打开摄像头
    private boolean agreeOpenCam = true;

    private boolean isInteractiving = false;
    private Timer timer;
    private boolean isBackChat = false;
    public static String ORDER_SPEAK = "applySpeak"; //申请发言
    public static String ORDER_CAMERA = "applyWebcam";  //摄像头
    public static String ORDER_MIC = "applyMic";          //申请开启麦克风
    public static String POSITIVE2 = "2";
    public static String POSITIVE = "1";
    public static String NEGATIVE = "0";


    private IOnSendMsgToH5Listener sendMsgListener;

    private boolean isHandsUp          = false; // 是否在举手中
    private boolean hasHandsUp         = false;
    private boolean isUnHandsUp        = false;
    private boolean          localViewIsOpen   = false; // 本地画面打开
    private boolean          remoteViewIsOpen  = false; // 远端画面打开
    private FrameLayout      switchFL;
    private ImageButton      switchBtnFake;
    private RelativeLayout   localFLParnt;
    private FrameLayout      remoteFL;
    private FrameLayout      screenFL;
    private FrameLayout      localFL;
    private ImageButton      handsUpBtn;
    private TextView         handUpBtnTips;
    public  boolean          ispPureInteraction = false;
    private LinearLayout     interactive_layout;



    private void clearRemoteFL() {
        if (null!=remoteFL) {
            // This zeroes the margins of whichever view is currently the small window: screenFL
            // when swapped, remoteFL otherwise. Only remoteFL is null-checked, so screenFL must
            // also be set.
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


    public LiveVideoShowFragment getLocalFrg() {
        return localFrg;
    }

    private LiveVideoShowFragment localFrg;

    public LiveVideoShowFragment getRemoteFrg() {
        return remoteFrg;
    }

    private LiveVideoShowFragment       remoteFrg;
    private ShareSreenShowFragment      screenFrg;
    private ViewGroup.LayoutParams      sreenInitParams;                 // 屏幕画面初始参数
    private FrameLayout.LayoutParams    remoteInitParams;                // 远端画面初始参数

    private int bottomMargin;
    private int leftMargin;
    private long currPosition;

    private void closeLocalView() {
        if (null!=localFrg) {
            localFL.setVisibility(View.GONE);
            getActivity().getSupportFragmentManager().beginTransaction().hide(localFrg).commitAllowingStateLoss();
            localFrg.Hide();
            switchBtnFake.setVisibility(View.GONE);

            LogUtils.e("互动", "隐藏本地展示");

            localViewIsOpen = false;

            EventBus.getDefault().post(new ChanageDanMuAndGiftEvent(localViewIsOpen, remoteViewIsOpen));
        }
    }

    // 开启本地视图
    public void openLocalView() {
        if (null!=localFrg) {
            // The fragment is added on first use and only shown after that.
            // commitAllowingStateLoss lets this run after the state is saved without throwing, but
            // the transaction may be lost if the state is restored.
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
            localFLParnt.addView(localFL, 0);

            LogUtils.e("互动", "打开本地展示");

            // The flag must be set before posting, because the event carries both open flags as
            // they are at that moment.
            localViewIsOpen = true;

            EventBus.getDefault().post(new ChanageDanMuAndGiftEvent(localViewIsOpen, remoteViewIsOpen));
        }
    }


    private void hideAllRenderView() {
        if (null!=localFrg) {
            localFL.setVisibility(View.GONE);
            getActivity().getSupportFragmentManager().beginTransaction().hide(localFrg).commitAllowingStateLoss();
            localFrg.Hide();
        }

        if (null!=remoteFrg) {
            remoteFL.setVisibility(View.GONE);
            // Only remoteViewIsOpen is cleared here. The event reports localViewIsOpen unchanged.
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
        Log.i("showRemoteView","showRemoteView");

        if (STRoomService.getInstance().getDisplayedVideos() == null) {
            ToastUtil.getInstance().toastMsg("远端桌面或视频尚未共享..");
        } else {
            ShowRenderScreenToUser();
        }
    }



    /**
     * A missing "status" key counts as 0. 2 opens audio, 1 shows the plain hands-up icon, and
     * anything else resets the button. Parse errors are swallowed and leave the UI as it is.
     * Nothing happens when no hands-up data is stored.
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
     * This returns true when no hands-up data is stored or the JSON fails to parse. It returns
     * false only for parsed data whose status is not 2, including a missing key.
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
     * isreflsh true keeps a swapped layout and only redoes the stacking order. False undoes a swap
     * and goes back to the initial params. This does nothing once leaveConference has nulled the
     * fragments.
     */
    public void reflshInteractiveView(boolean isreflsh) {
        if (null==screenFrg || null==remoteFrg || null==localFL) {
            return;
        }

        // 根据当前互动状态重新显示
        if (isChangeScree && !isreflsh) {
            // This restores the initial layout. remoteInitParams is changed in place, so its
            // margins stay zero for later users such as back().
            screenFL.setLayoutParams(sreenInitParams);
            remoteInitParams.leftMargin = 0;
            remoteInitParams.bottomMargin = 0;
            remoteFL.setLayoutParams(remoteInitParams);
            switchFL.removeView(screenFL);
            switchFL.addView(screenFL, 0);

            if (android.os.Build.VERSION.SDK_INT >= 26) {
                switchFL.removeView(remoteFL);
                switchFL.addView(remoteFL, -1);
            }


            isChangeScree = false;
        } else if (isChangeScree) {
            switchFL.removeView(remoteFL);
            switchFL.addView(remoteFL, 0);

            if (android.os.Build.VERSION.SDK_INT >= 26) {
                switchFL.removeView(screenFL);
                switchFL.addView(screenFL, -1);
            }


        } else {
            switchFL.removeView(screenFL);
            switchFL.addView(screenFL, 0);

            if (android.os.Build.VERSION.SDK_INT >= 26 ) {
                switchFL.removeView(remoteFL);
                switchFL.addView(remoteFL, -1);
            }
        }
        int childCount = switchFL.getChildCount();

        LogUtils.e("print","子控件的数量："+childCount);

        if (android.os.Build.VERSION.SDK_INT >= 26) {
            localFLParnt.removeView(localFL);
            localFLParnt.addView(localFL, 0);
        }
    }



    // 切换远端桌面为大画面
    private void switchRenderSource(int screenHeight) {

        if (null==screenFrg || null==remoteFrg) {
            return;
        }

        // isChangeScree false means remoteFL is the small window and screenFL fills the area; true
        // means the two are swapped. Each call flips the flag, so two calls restore the layout.
        if (!isChangeScree) {
            ViewGroup.LayoutParams screenParams = screenFL.getLayoutParams();
            FrameLayout.LayoutParams remoteParams = (FrameLayout.LayoutParams) remoteFL.getLayoutParams();

            // The margins are taken from where the small window sits now, so the view that moves
            // into the small slot lands in the same spot. For example, with screenHeight 1080 and
            // getBottom() 900, bottomMargin becomes 180.
            remoteParams.leftMargin = remoteFL.getLeft();
            remoteParams.bottomMargin = screenHeight - remoteFL.getBottom();

            LogUtils.e("print","isChangeScree left="+remoteFL.getLeft()+" bottom="+remoteFL.getBottom());
            LogUtils.e("print","top="+remoteFL.getTop()+"  bottom="+remoteFL.getBottom()+"  left="+remoteFL.getLeft()+" right="+remoteFL.getRight());

            // The two LayoutParams objects are swapped between the views rather than copied, so
            // the small view's margins travel with its params object.
            screenFL.setLayoutParams(remoteParams);
            remoteFL.setLayoutParams(screenParams);
            // FrameLayout draws later children on top, so index 0 puts the now full-size view
            // underneath the small one.
            switchFL.removeView(remoteFL);
            switchFL.addView(remoteFL, 0);

            // From API 26 on, the small view is also moved to the last index (-1 appends) and
            // localFL is put back at the bottom of its parent. Below 26 only the index-0 move
            // happens.
            if (android.os.Build.VERSION.SDK_INT >= 26) {
                switchFL.removeView(screenFL);
                switchFL.addView(screenFL, -1);
                localFLParnt.removeView(localFL);
                localFLParnt.addView(localFL, 0);
            }

            isChangeScree = true;
            LogUtils.e("print","isChangeScree1="+isChangeScree);
        } else {
            // This is the mirror of the branch above. screenFL is the small window here, so its
            // margins are captured before the params are swapped back.
            FrameLayout.LayoutParams screenParams = (FrameLayout.LayoutParams) screenFL.getLayoutParams();
            ViewGroup.LayoutParams remoteParams = remoteFL.getLayoutParams();

            screenParams.leftMargin = screenFL.getLeft();
            screenParams.bottomMargin = screenHeight - screenFL.getBottom();

            screenFL.setLayoutParams(remoteParams);
            remoteFL.setLayoutParams(screenParams);
            switchFL.removeView(screenFL);
            switchFL.addView(screenFL, 0);

            if (android.os.Build.VERSION.SDK_INT >= 26) {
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
     * Order matters: H5 is told that speaking and online are both "0" before the conference is
     * left. The render fragments are released before MeetingManager state is cleared.
     */
    public void back() {

        LogUtils.e("互动", "back...");

        sendOrder(ORDER_SPEAK,NEGATIVE);
        sendOrder("interactOnline",NEGATIVE);

        leaveConference();

        MeetingManager.getInstance().hasJoin = false;
        MeetingManager.getInstance().bIntercate = false;
        cancelHandsUp();
        MeetingManager.getInstance().clear();
        videoStart();
        agreeOpenCam = true;
        agreeOpenMic = true;
        isInteractiving = false;
        isBackChat = true;
        isHandsUp = false;
        isChangeScree = false;
        remoteInitParams.leftMargin=0;
        remoteInitParams.bottomMargin=0;
        remoteFL.setLayoutParams(remoteInitParams);
        screenFL.setLayoutParams(sreenInitParams);
        switchBtnFake.setVisibility(View.GONE);

        EventBus.getDefault().post(new ChanageDanMuAndGiftEvent(localViewIsOpen, remoteViewIsOpen));

        if (null==timer) {
            timer = new Timer();
        }

        // This runs on the Timer's background thread and only resets a flag after 500 ms. The
        // timer is shared with getCurrProgress.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                isUnHandsUp = false;
            }
        },500);

        ChargeUtil.getInstance().stop();
        sendPlayStatusAndPlayType("free","live");

    }



    // 释放互动参会资源
    private void leaveConference() {
        // 1. 移除远端显示数据试图
        if (null!=screenFrg) {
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

        if (null!=sendMsgListener) {
            Map<Object,Object> msg = new HashMap<>();
            Map<Object,Object> data = new HashMap<>();
            msg.put("type",order);
            data.put("status",status);
            msg.put("data",data);
            sendMsgListener.onSendMsgToH5(msg,false);
        }
    }

    public void sendPlayStatusAndPlayType(String playStatus,String playType) {
        Map<Object,Object> msg = new HashMap<>();
        msg.put("playType",playType);
        msg.put("playStatus",playStatus);
        // The map is built even when there is no listener, and then dropped.
        if (null!=sendMsgListener) {
            sendMsgListener.onSendPlayMsgToH5(msg);
        }
    }

    /**
     * 把消息返回给H5
     */
    public void sendOrder(String order,String status) {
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
        LogUtils.e("互动", "messType  " + messType+ "  userId="+userId + " status = "+status);
        LogUtils.e("互动", "允许发言 this.userId="+this.userId+"  userId="+userId);

        // A message is handled as a course command only when it names this user. An empty own
        // userId sends everything to ProcessInteractAction.
        if (TextUtils.isEmpty(this.userId) || !this.userId.equals(userId)) {            // 针对返回数据内容为互动事件
            ProcessInteractAction(messType, userId, status);
        }  else {                                                                // 针对返回数据为课程事件
            if (TextUtils.isEmpty(messType)) return;
            switch (messType) {
                case "allowToInteract":
                    LogUtils.e("互动", "允许进入互动 allowToInteract");
                    // Any status other than 1 shows the toast and tears the session down through
                    // back().
                    if (status == 1) {
                        ProcessLiveToActionHandUpAgreed();
                    } else {
                        Toast.makeText(getActivity(), "请联系管理员获取互动权限", Toast.LENGTH_SHORT).show();
                        back();
                    }

                    break;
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
                        // After a speak grant, applySpeak is answered with "2", not "1".
                        sendOrder(ORDER_SPEAK, POSITIVE2);

                    } else if (status == 0) {
                        // 结束当前的视频
                        if (ispPureInteraction) {
                            handUpBtnTips.setVisibility(View.GONE);
                            handsUpBtn.setBackgroundResource(R.drawable.ju_shou);
                            hasHandsUp = false;
                            MeetingManager.getInstance().muteMicrophone();
                            MeetingManager.getInstance().closeVideo();
                            closeLocalView();
                            interactive_layout.setVisibility(View.GONE);
                        } else {
                            exitInterActionToLive();
                        }
                        sendOrder(ORDER_SPEAK, NEGATIVE);
                    }
                    break;
                case "allowWebcam":
                    LogUtils.e("互动", "允许打开摄像头 allowWebcam status=" + status);
                    if (status == 1) {
                        allowCam();
                    } else if (status == 0) {
                        Toast.makeText(getActivity(), "本地摄像头被远程关闭了！", Toast.LENGTH_SHORT).show();
                        prohibitCam();
                    }
                    break;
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
                case "kickInteract":
                    LogUtils.e("互动", "被移出互动 kickInteract");
                    // A kick is ignored unless this client has already joined.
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

    /**
     * messType must be non-null here. The empty check exists only on the other branch of getOrder.
     */
    private void ProcessInteractAction(String messType, String userId, int status) {
        if (messType.equalsIgnoreCase("roll")) {
            ProcessRollEvent(userId, status);
        } else if (messType.equalsIgnoreCase("voiceincentive")) {
            ProcessVoiceIncentiveEvent(status);
        } else if (messType.equalsIgnoreCase("rollswitched")) {
            ProcessRollSwitchedEvent(status);
        }
    }


    private void ProcessRollSwitchedEvent(int status) {
        // Only 1 mutes; any other status, not just 0, re-enables the microphone.
        if (1 == status) {
            prohibitMic();                       // 被静音
        } else {
            allowMic();                         // 自由状态
        }
    }

    private void ProcessVoiceIncentiveEvent(int status) {
        if (1 == status) {
            MeetingManager.getInstance().monitorAudioLevel();
        } else {
            MeetingManager.getInstance().unmonitorAudioLevel();
        }
    }

    private void allowMic() {
        agreeOpenMic = true;

        Boolean aBoolean = MeetingManager.getInstance().unmuteMicrophone();
        // The button and isMuteMic change only when the unmute reports success.
        if (aBoolean) {
            ivMicctlBtn.setBackgroundResource(R.drawable.hua_tong_pressed);
            ivMicctlBtn.setVisibility(View.VISIBLE);
            isMuteMic = false;
        }

    }

    /**
     * This reports ORDER_MIC "0" to H5 on its own, so callers such as ProcessRollSwitchedEvent
     * need not send it.
     */
    private void prohibitMic() {
        MeetingManager.getInstance().muteMicrophone();
        sendOrder(ORDER_MIC,NEGATIVE);

        isMuteMic = true;
        ivMicctlBtn.setBackgroundResource(R.drawable.hua_tong);
        agreeOpenMic = true;
    }

    private void allowCam() {
        agreeOpenCam = true;
        videoBtn.setBackgroundResource(R.drawable.camare);
    }

    private void prohibitCam() {

        boolean b = MeetingManager.getInstance().closeVideo();
        Log.e("互动","本地摄像头关闭了吗？"+b);
        sendOrder(ORDER_CAMERA,NEGATIVE);

        closeLocalView();
        agreeOpenCam = true;
    }

    /**
     * 获得当前的时间并显示出来的方法
     */
    public void getCurrProgress() {
        if (null==timer) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Activity activity = getActivity();
                // The activity can be gone while the timer keeps firing. The views are touched
                // only on the UI thread.
                if (null!=activity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (null != endTime && null != currTime) {
                                int duration = videoView.getDuration();          // 总的时间的毫秒值
                                int currPosition = videoView.getCurrentPosition();     // 当前播放进度

                                endTime.setText(Utils.time2String(duration));
                                currTime.setText(Utils.time2String(currPosition));
                                // Progress is a percentage: 30 000 ms played of 120 000 ms gives
                                // 25.
                                play_progress.setProgress((int) (((double) currPosition / duration * 100)));

                            }
                        }
                    });
                }
            }
        },1000,1000);
    }
}
