package com.alletix.icouse.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.tee3.avd.MScreen;
import cn.tee3.avd.VideoDevice;
import com.alletix.icouse.R;
import com.alletix.icouse.bean.ChanageDanMuAndGiftEvent;
import com.alletix.icouse.ui.interactive.MeetingEvents.DeviceComparator;
import com.alletix.icouse.ui.interactive.MeetingEvents.RoleLevelPrivilege;
import com.alletix.icouse.ui.interactive.MeetingManager;
import com.alletix.icouse.ui.interactive.STRoomService;
import com.alletix.icouse.ui.interactive.fragment.LiveVideoShowFragment;
import com.alletix.icouse.ui.interactive.fragment.ShareSreenShowFragment;
import com.alletix.icouse.utils.LogUtils;
import com.alletix.icouse.utils.ToastUtil;

import de.greenrobot.event.EventBus;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import tv.danmaku.ijk.media.widget.media.IjkVideoView;

public class L3PlayFragment extends Fragment//处理双流的Fragment
        implements AudioManager.OnAudioFocusChangeListener {


    private boolean isSmall = true;

    private boolean isHandsUp = false;
    private boolean isChangeScree = false;
    private boolean isBackChat = false;
    private LiveVideoShowFragment localFrg;//本地摄像头显示fragment
    private LiveVideoShowFragment remoteFrg;//远程摄像头显示fragment
    private ShareSreenShowFragment screenFrg;//远程屏幕共享fragment
    VideoDevice curDevice = null;  //当前大屏显示
    VideoDevice preDevice = null; //当前小屏显示
    private String Focused_VideoId; //当前焦点的videoid

    private boolean agreeOpenMic = true;//是否同意打开麦克风
    private boolean agreeOpenCam = true;//是否同意打开摄像头

    //Views
    private TextView handUpBtnTips;
    private FrameLayout screenFL; //全屏互动摄像头外层
    private FrameLayout remoteFL; //全屏互动远程窗外层
    private FrameLayout switchFL; //切换关闭互动的外层
    private FrameLayout localFL; // 全屏互动本地窗外层
    private Button videoBtn;
    private Button ivMicctlBtn;
    private ImageButton handsUpBtn;
    private LinearLayout interactive_layout;
    private ImageButton refresh_btn;
    private IjkVideoView videoView;
    //Views

    //Audio相关函数
    private boolean setPlayoutSpeaker(boolean loudspeakerOn) {
        int apiLevel = Build.VERSION.SDK_INT;
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // API levels 3 and 4 switch output through the audio mode alone; setSpeakerphoneOn is not
        // called on this path.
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
                // Turning the speaker off runs the switch-on steps in reverse order: the
                // speakerphone goes off first, then the mode returns to normal.
                audioManager.setSpeakerphoneOn(loudspeakerOn);
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        } else {
            audioManager.setSpeakerphoneOn(loudspeakerOn);
        }
        // Always returns true, whichever branch ran, so the result does not report whether routing
        // changed.
        return true;
    }

    /**
     * Stopping SCO before starting it makes each call begin a fresh connection attempt. The
     * receiver unregisters itself only after a CONNECTED state. Any other state leaves it
     * registered and still listening.
     */
    private boolean userBluetooth() {
        audioManager.stopBluetoothSco();
        audioManager.startBluetoothSco();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 is the default when the extra is missing. It matches no SCO state, so such
                // broadcasts are ignored.
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                if (AudioManager.SCO_AUDIO_STATE_CONNECTED == state) {
                    audioManager.setBluetoothA2dpOn(true);
                    audioManager.setBluetoothScoOn(true);
                    getContext().unregisterReceiver(this);
                }
            }
        };
        getContext().registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED));
        return true;
    }

    private AudioManager audioManager;

    public static String ORDER_SPEAK = "applySpeak";
    public static String ORDER_CAMERA = "applyWebcam";
    public static String ORDER_MIC = "applyMic";
    public static String POSITIVE = "1";
    public static String NEGATIVE = "0";

    /**
     * Drives the big window from curDevice. The render is reset only when the device id changes,
     * compared case-insensitively.
     */
    private synchronized void ShowFullScreenFragment() {
        Log.e("ShowFullScreenFragment", "ShowFullScreenFragment");
        if (curDevice != null) {
            screenFL.setVisibility(View.VISIBLE);
            if (screenFrg != null) {
                if (!screenFrg.isAdded()) {
                    getActivity().getSupportFragmentManager().beginTransaction().add(R.id.id_ScreenShow, screenFrg).commitAllowingStateLoss();
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction().show(screenFrg).commitAllowingStateLoss();
                }
                screenFrg.Show();
                // Zoom is cleared before the render switches, so the new device does not start
                // zoomed in.
                if (!curDevice.getId().equalsIgnoreCase(screenFrg.getDeviceId())) {
                    if (screenFrg.isbIsZoomed()) {
                        screenFrg.ZoomtoNormalView();
                    }
                    Log.e("ShowFullScreenFragment", "ResetVideoRender");
                    screenFrg.ResetVideoRender(curDevice.getId());
                }
            }
        } else {
            screenFL.setVisibility(View.GONE);
            if (screenFrg != null) {
                if (screenFrg.isbIsZoomed()) {
                    screenFrg.ZoomtoNormalView();
                }
                getActivity().getSupportFragmentManager().beginTransaction().hide(screenFrg).commitAllowingStateLoss();
                screenFrg.Hide();
                // Clearing the id makes the next Show treat any device as new and reset the
                // render.
                screenFrg.clearDeviceId();
            }
        }
    }

    private boolean localViewIsOpen = false;
    private boolean remoteViewIsOpen = false;

    /**
     * The danmu/gift event is posted before remoteFrg is checked, so it fires even when remoteFrg
     * is null.
     */
    private synchronized void ShowSmallScreenFragment() {
        Log.e("ShowSmallScreenFragment", "ShowSmallScreenFragment");
        if (preDevice != null) {
            remoteFL.setVisibility(View.VISIBLE);
            /***是否切换弹幕**/
            remoteViewIsOpen = true;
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
                    // Returning here skips reflshInteractiveView(true) when the small window
                    // already shows this device.
                    return;
                }
            }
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
        if (listScreen != null) {
            for (VideoDevice screen : listScreen) {
                // Only level flags 128, 64 and 16 are subscribed. Flag 4 is never subscribed here,
                // although getSmallDevice can select it.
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
        VideoDevice small = null;
        DeviceComparator dc = new DeviceComparator();
        LinkedList<VideoDevice> listDevices = STRoomService.getInstance().getDisplayedVideos(); // 所有的摄像头
        LinkedList<VideoDevice> listScreeVideos = STRoomService.getInstance().getDisplayedScreeVideos(); // 所有的屏幕
        Collections.sort(listDevices, dc);
        try {
            LogUtils.e("互动", "listDevices=" + listDevices + "   listScreeVideos=" + listScreeVideos);
            if (listScreeVideos != null && listScreeVideos.size() > 0) {
                // poll takes the head of the list and also removes it from the list that was
                // returned.
                scree = listScreeVideos.poll();
                small = getSmallDevice(listDevices);
            } else {
                scree = getSmallDevice(listDevices);
                small = null;
            }
        } catch (Exception e) {
        }
        curDevice = scree;
        preDevice = small;

        if (!TextUtils.isEmpty(Focused_VideoId)) {
            VideoDevice focusedDev = STRoomService.getInstance().getVideoDevice(Focused_VideoId);
            // If a screen window is in the big view, the focused video goes to the small window so
            // the screen keeps the big one. Otherwise the focused video replaces the big view.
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
        // String concatenation prints null here, so this line needs no null check.
        Log.e("resetDeviceWeight", "preDevice  === " + preDevice + "  scree=" + scree);
        if (preDevice != null)
            Log.e("resetDeviceWeight", "preDevice  === " + preDevice.toString());
    }

    /**
     * Returns the first device holding flag 128, else 64, else 16, else 4, in list order (the
     * caller sorts it with DeviceComparator first). Returns null for a null or empty list or when
     * no device matches. The chosen device is removed from the passed list, so the caller's list
     * shrinks by one.
     */
    private VideoDevice getSmallDevice(LinkedList<VideoDevice> listDevices) {
        VideoDevice small = null;
        if (listDevices != null && listDevices.size() != 0) {
            for (VideoDevice item : listDevices) {
                if (RoleLevelPrivilege.hasFlag(item.getLevel(), 128)) {
                    small = item;
                    // Removing inside the for-each is only possible because the method returns at
                    // once and the iterator is never advanced again.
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
     * All three render fragments are added up front. About 100 ms later they are all hidden on the
     * UI thread. The getActivity check covers the fragment being detached by the time the timer
     * fires.
     */
    private void InitStGlView() {
        localFrg = LiveVideoShowFragment.newInstance(true);
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.id_localShow, localFrg).commitAllowingStateLoss();
        remoteFrg = LiveVideoShowFragment.newInstance(false);
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.id_interactive_show, remoteFrg).commitAllowingStateLoss();
        screenFrg = ShareSreenShowFragment.newInstance();
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.id_ScreenShow, screenFrg).commitAllowingStateLoss();

        // An existing timer is reused, so repeated calls add tasks to the same Timer.
        if (timer == null)
            timer = new Timer();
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
        screenFL.setVisibility(View.VISIBLE);
        remoteFL.setVisibility(View.VISIBLE);
        localFL.setVisibility(View.VISIBLE);
        switchFL.setVisibility(View.VISIBLE);
        isBackChat = false;
        processHandsUpClicked();
    }


    /**
     * Toggles on bHandsupFlag. When the room has not been joined yet, the hand is raised only
     * inside the join callback after result 0.
     */
    private void processHandsUpClicked() {
        if (!MeetingManager.getInstance().bHandsupFlag) {
            LogUtils.e("互动", "发言申请中...");
            agreeOpenCam = true;
            agreeOpenMic = true;
            isInteractiving = false;
            // The speak request is sent before the join check, so it goes out even when HandsUp
            // later fails.
            sendOrder(ORDER_SPEAK, POSITIVE);
            if (MeetingManager.getInstance().hasJoin) {
                if (MeetingManager.getInstance().HandsUp()) {
                    MeetingManager.getInstance().bHandsupFlag = true;
                    handsUpBtn.setBackgroundResource(R.drawable.ju_shou_on);
                } else {
                    LogUtils.e("互动", "举手发言失败，请稍后再试 ！");
                    ToastUtil.getInstance().toastMsg("举手发言失败，请稍后再试 ！");
                }
                // isHandsUp and the tip are reset whether HandsUp succeeded or not.
                isHandsUp = false;
                handUpBtnTips.setVisibility(View.GONE);
            } else {
                STRoomService.getInstance().setOnSTJoinResult(new STRoomService.ISTJoinResultListener() {
                    @Override
                    public void onJoinResult(int result) {
                        LogUtils.e("互动", "回调监听 onJoinResult...result=" + result);
                        if (result == 0) {
                            MeetingManager.getInstance().hasJoin = true;
                            // In small mode, or after going back to chat, a successful join leads
                            // to back() instead of raising the hand.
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
                                // Outside the voice hands-up mode the request is agreed at once,
                                // without waiting for approval.
                                if (!MeetingManager.getInstance().IsVoiceHandsUpType()) {
                                    MeetingManager.getInstance().agreeRequest(true);
                                }
                                isHandsUp = false;
                                charge(true);
                            }
                        } else {
                            // Any non-zero result marks the room as not joined. The message shown
                            // comes from the error code.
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
            // The flag and button image change only if UnHandsUp succeeds. The tip is hidden
            // either way.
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


    private Timer timer;

    /**
     * 关闭互动
     */
    private void cancelHandsUp() {
        // Returns to the plain video view: interaction containers are emptied and hidden, and both
        // open flags are cleared.
        clearRemoteFL();
        videoView.setVisibility(View.VISIBLE);
        refresh_btn.setVisibility(View.VISIBLE);
        interactive_layout.setVisibility(View.GONE);
        videoBtn.setBackgroundResource(R.drawable.camare);
        ivMicctlBtn.setBackgroundResource(R.drawable.hua_tong);
        handsUpBtn.setBackgroundResource(R.drawable.ju_shou);
        screenFL.removeAllViews();
        remoteFL.removeAllViews();
        localFL.removeAllViews();
        screenFL.setVisibility(View.GONE);
        remoteFL.setVisibility(View.GONE);
        localFL.setVisibility(View.GONE);
        switchFL.setVisibility(View.GONE);
        handUpBtnTips.setVisibility(View.GONE);
        localViewIsOpen = false;
        remoteViewIsOpen = false;
    }

    /***
     * 自由发言模式下切换麦克风
     */
    private void processFreeTypeHandsUpClicked() {
        // The choice follows the audio status reported by getMe(), not a local flag.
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

    private boolean isInteractiving = false;

    private void videoClickToDo() {
        if (MeetingManager.getInstance().getMe() != null) {
            // In voice hands-up mode the camera stays off until the hand-up has been agreed.
            if (MeetingManager.getInstance().IsVoiceHandsUpType() && !isHandsUpAgreed()) {
                LogUtils.e("互动", "请先申请举手!");
            } else {
                if (!MeetingManager.getInstance().getMe().getStatus().isVideoOn()) {
                    Log.e("isVideoOn", "false");
                    boolean b = MeetingManager.getInstance().openLocalVideo();
                    Log.e("互动", "本地摄像头打开了吗？" + b);
                    if (b) {
                        // The upper window is lifted before the local view opens, so the two do
                        // not overlap.
                        toTopRemoteFL();
                        videoBtn.setBackgroundResource(R.drawable.camare_pressed);
                        sendOrder(ORDER_CAMERA, POSITIVE);
                        openLocalView();
                    } else {
                        Toast.makeText(getActivity(), "本地摄像头打开失败！", Toast.LENGTH_SHORT).show();
                        // After a failed open, closeVideo is called so the device state goes back
                        // to off.
                        boolean b1 = MeetingManager.getInstance().closeVideo();
                        LogUtils.e("print", "关闭本地摄像头=" + b1);
                    }
                } else {
                    Log.e("isVideoOn", "true");
                    clearRemoteFL();
                    videoBtn.setBackgroundResource(R.drawable.camare);
                    boolean b = MeetingManager.getInstance().closeVideo();
                    Log.e("互动", "本地摄像头关闭了吗？" + b);
                    sendOrder(ORDER_CAMERA, NEGATIVE);
                    closeLocalView();
                }
            }
        }
    }


    /**
     * Does nothing if any container is missing. isChangeScree decides whether screenFL or remoteFL
     * is lifted.
     */
    private void toTopRemoteFL() {

        if (remoteFL == null || screenFL == null || localFL == null) {
            return;
        }

        // 将上层窗口的底边距设为本地窗高度，使其显示在本地窗之上
        if (isChangeScree) {

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) screenFL.getLayoutParams();
            layoutParams.leftMargin = 0;
            // The margin equals the local window height. For example, a 240 px local window gives
            // a 240 px bottom margin. The height is 0 before localFL has been laid out.
            layoutParams.bottomMargin = localFL.getHeight();
            screenFL.setLayoutParams(layoutParams);

        } else {

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) remoteFL.getLayoutParams();
            layoutParams.leftMargin = 0;
            layoutParams.bottomMargin = localFL.getHeight();
            remoteFL.setLayoutParams(layoutParams);
        }

    }

}
