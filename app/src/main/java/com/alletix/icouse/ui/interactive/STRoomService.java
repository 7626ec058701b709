/*
 * Keeps one shared wrapper around the AVD engine and the room, user, video, screen and audio
 * modules of the current room. The expected order is InitSTFrame, then join, then initService:
 * init results come back through avdlistener, join results through joinResultListener, and
 * initService fetches the module handles and registers the listeners. Publish and unpublish
 * notifications re-run sortPubDevice, which subscribes the first published screen and
 * level-qualified cameras. Subscribe and unsubscribe results then add entries to or remove entries
 * from displayedVideos and displayedScreeVideos, and deviceBeanChangedListener is told about each
 * change. leave sets isLeave so most media callbacks are ignored afterwards. Audio-level
 * notifications pick the loudest speaker and subscribe that speaker's camera, throttled by
 * filter_count.
 */
package com.alletix.icouse.ui.interactive;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.tee3.avd.AVDEngine;
import cn.tee3.avd.Device;
import cn.tee3.avd.MAudio;
import cn.tee3.avd.MScreen;
import cn.tee3.avd.MUserManager;
import cn.tee3.avd.MVideo;
import cn.tee3.avd.Room;
import cn.tee3.avd.RoomInfo;
import cn.tee3.avd.User;
import cn.tee3.avd.VideoDevice;
import cn.tee3.avd.VideoRenderer;

import com.alletix.icouse.bean.ReflshLocalViewEvent;
import com.alletix.icouse.ui.fragment.L3PlayFragment;
import com.alletix.icouse.ui.interactive.MeetingEvents.DeviceComparator;
import com.alletix.icouse.ui.interactive.MeetingEvents.RoleLevelPrivilege;
import com.alletix.icouse.utils.LogUtils;
import com.alletix.icouse.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *由事通控制的房间操作服务类
 */
public class STRoomService {

    /**
     * Created lazily by getInstance and dropped by clear; every static helper such as getRoom goes
     * through it.
     */
    private static STRoomService stRoomService;
    private Context context;
    private String serverUrl;
    private String stToken;
    private String roomId;
    private String userId;
    private String userName;
    private String passwd;
    private String userData;
    private String secretKey;
    /**
     * Becomes true only when both the log setup and engine init return 0, which makes later
     * InitSTFrame calls skip engine setup; UnintSTFrame clears it on a successful uninit.
     */
    private boolean bStFrameInited = false;
    /**
     * Replaced by setRoomId on every join and set to null by a successful leave after the room is
     * destroyed, so getRoom returns null before join and after leave.
     */
    private Room currentRoom;
    /**
     * Module handles stay null until initService runs against a room; the wrappers below check
     * them and return false, null or 0 when they are missing.
     */
    MUserManager mUserManager;
    public MVideo mvideo;
    private MScreen mscreen;
    MAudio maudio;
	private L3PlayFragment fragment;
    /**
     * Chosen once per initService by setdefaltCameraType and returned unchanged by
     * getDefaltCamera.
     */
    private MVideo.CameraType defaltCamera = MVideo.CameraType.unknow;
    /**
     * Top* fields hold the last speaker picked by ProcessAudioLevelMonitor; TopDevice is set
     * inside findVideoIdbyUserId only when a matching camera is found.
     */
    private String TopUserId = "";
    private Device TopDevice = null;
    private String TopVideoId = "";
    /**
     * Static, so the skip counter survives clear() and a new instance; ProcessAudioLevelMonitor
     * sets it after a speaker subscription and counts it down on each later notification.
     */
    static int filter_count = 0;

    public Device getTopDevice() {
        return TopDevice;
    }

    public String getTopUserId() {
        return TopUserId;
    }

    public String getTopVideoId() {
        return TopVideoId;
    }


    private STRoomService() {
    }

    /**
     * Checks for null outside the class lock and again inside it, so concurrent first callers end
     * up with one instance; after clear() the next call builds a fresh instance with all fields
     * back at their defaults.
     */
    public static STRoomService getInstance() {
        if (stRoomService == null) {
            synchronized (STRoomService.class) {
                if (stRoomService == null) {
                    stRoomService = new STRoomService();
                }
            }
        }
        return stRoomService;
    }

    /**
     * 初始化房间ID 用户ID以及用户名
     *
     * @param roomId
     * @param userId
     * @param userName
     * @param pwd      用户密码
     * @return true 初始化成功
     */
    public boolean initUserConifg(String roomId, String userId, String userName, String pwd) {
        // Only stores the values and always returns true; join takes its own arguments rather than
        // reading these fields.
        this.roomId = roomId;
        this.userId = userId;
        this.userName = userName;
        this.passwd = pwd;
        this.userData = "";
        return true;
    }


    /**
     * 初始化事通VideoMeeting模块
     *
     * @param context
     * @param serverUrl
     * @param stToken
     * @return 初始化是否成功
     */
    public boolean InitSTFrame(Context context, String serverUrl, String stToken) {
        // The context, URL and token are stored on every call, but engine setup runs only while
        // bStFrameInited is false; an already initialised engine makes this return true at once.
        boolean bSucc = true;
        this.context = context;
        this.serverUrl = serverUrl;
        this.stToken = stToken;
        if (!bStFrameInited) {
            // The log setup result is kept so that a log failure alone also makes the whole call
            // report false.
            int iRet1 = AVDEngine.instance().setLogParams("debug sensitive", "/sdcard/cn_tee3/cn_tee3_avd.log");
            AVDEngine.instance().setOption(AVDEngine.Option.eo_video_swapwh_by_rotation, "true"); //设置视频旋转模式
            int iRet2 = 1; // 初始化抛出异常时视为失败
            try {
                // The return code decides bSucc here; the engine also reports later through
                // avdlistener.onInitResult, which uninits on a non-zero result.
                iRet2 = AVDEngine.instance().init(this.context, avdlistener, this.serverUrl, this.stToken);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.getInstance().toastMsg("举手失败！");
            }
            // Runs whether or not init succeeded.
            AVDEngine.instance().setDumpFile("/sdcard/");
            if (iRet1 == 0 && iRet2 == 0) {
                // isLeave is cleared here and on each join, which re-enables the media callbacks
                // after an earlier leave.
                bStFrameInited = true;
                isLeave = false;
            } else {
                // bStFrameInited stays false, so the next call tries the whole setup again.
                bSucc = false;
            }
        }
        return bSucc;
    }

    private ISTInitResultListener initListener;

    /**
     * 初始化事通VideoMeeting模块
     *
     * @param context
     * @param serverUrl
     * @param accessKey
     * @param secretKey
     * @return
     */
    public boolean InitSTFrame(Context context, String serverUrl, String accessKey, String secretKey) {
        // Unlike the token overload, this one sets no rotation option, does not clear isLeave, and
        // lets an exception from init reach the caller.
        boolean bSucc = true;
        this.context = context;
        this.serverUrl = serverUrl;
        this.stToken = accessKey;
        this.secretKey = secretKey;


        this.serverUrl = "203.0.113.10:2000";
        this.stToken = "YOUR_ACCESS_KEY";
        this.secretKey ="YOUR_SECRET_KEY";

        if (!bStFrameInited) {
            int iRet1 = AVDEngine.instance().setLogParams("debug sensitive", "/sdcard/cn_tee3_avd.log");
            int iRet2 = AVDEngine.instance().init(this.context, avdlistener, this.serverUrl, this.stToken, this.secretKey);
            AVDEngine.instance().setDumpFile("/sdcard/");
            if (iRet1 == 0 && iRet2 == 0) {
                bStFrameInited = true;
            } else {
                bSucc = false;
            }
        }
        return bSucc;
    }

    /**
     * 获取当前用户
     */
    public User getMe() {

        // Null until initService has set mUserManager.
        User me = null;
        if (mUserManager != null) {
            me = mUserManager.getSelfUser();
        }
        return me;
    }


    /**
     * Calling this creates the singleton if none exists yet, so it never fails on a missing
     * instance, only returns null when no room is set.
     */
    public static Room getRoom() {
        return getInstance().currentRoom;
    }

    /**
     * 设置房间ID 并 创建房间实例
     *
     * @param roomId
     */
    public void setRoomId(String roomId) {
        // Overwrites currentRoom without leaving or destroying a room it may already hold.
        this.currentRoom = Room.obtain(roomId);
    }


    /**
     * 通过AppData通信，由用户调用该方法来通知通知服务端 其他用户在收到onAppDataNotify回调后 刷新列表
     *
     * @param key   key
     * @param value value
     * @return true 修改成功
     */
    public boolean updateAppData(String key, String value) {
        // Returns false before join or after leave, because no room exists then; otherwise true
        // only for a 0 result. Other users learn of the change through onAppDataNotify.
        boolean bSucc = false;
        LogUtils.e("互动", "updateAppData key=" + key + " value=" + value);
        if (getRoom() != null) {
            int iRet = getRoom().updateAppData(key, value);
            if (iRet == 0) {
                bSucc = true;
            }
        }
        return bSucc;
    }

    /**
     * 连接麦克风
     *
     * @return 打开是否成功
     */
    public boolean openMicrophone() {
        // Like the other microphone wrappers, this returns false while maudio is null (before
        // initService) or when the engine returns non-zero.
        boolean bSucc = false;
        if (maudio != null) {
            // The final outcome arrives later in audioListener.onOpenMicrophoneResult, which
            // passes it to audioStateListener.
            int iRet = maudio.openMicrophone();
            if (iRet == 0) {
                bSucc = true;
            }
        }
        return bSucc;
    }

    /**
     * 断开麦克风
     *
     * @return 是否成功
     */
    public boolean closeMicrophone() {
        boolean bSucc = false;
        if (maudio != null) {
            int iRet = maudio.closeMicrophone();
            if (iRet == 0) {
                bSucc = true;
            }
        }
        return bSucc;
    }

    /**
     * 静音（设置麦克风静音）
     *
     * @return 是否成功
     */
    public boolean muteMicrophone() {
        boolean bSucc = false;
        if (maudio != null) {
            int iRet = maudio.muteMicrophone();
            if (iRet == 0) {
                bSucc = true;
            }
        }
        return bSucc;
    }

    /**
     * 关闭麦克风静音
     *
     * @return 是否成功
     */
    public boolean unmuteMicrophone() {
        boolean bSucc = false;
        if (maudio != null) {
            int iRet = maudio.unmuteMicrophone();
            if (iRet == 0) {
                bSucc = true;
            }
        }
        return bSucc;
    }


    public boolean UnintSTFrame() {
        // Clears bStFrameInited only on a 0 result so that InitSTFrame sets the engine up again;
        // the room and module handles are left as they are. avdlistener also calls this when init
        // reports failure.
        boolean bSucc = false;
        Log.e("互动", "AVDEngine.instance().uninit");
        int iRet = AVDEngine.instance().uninit();
        if (iRet == 0) {
            bSucc = true;
            bStFrameInited = false;
        }
        return bSucc;
    }

    /**
     * 加入房间(单独使用)
     *
     * @param roomId
     * @param userId
     * @param userName
     * @param passwd
     * @param userData
     * @return 是否加入成功
     */
    public boolean join(String roomId, String userId, String userName, String passwd, String userData) {
        LogUtils.e("互动", "roomId=" + roomId + "  userId=" + userId + "  userName=" + userName + "  userData=" + userData);
        boolean bSucc = false;
        // setRoomId runs first so currentRoom refers to the room being joined, and the room
        // listener is registered before join so no room event arrives without a handler.
        setRoomId(roomId);
        User user = new User(userId, userName, userData);
        if (currentRoom != null) {
            currentRoom.setListener(roomListener);
            // A join after an earlier leave takes the media callbacks again.
            isLeave = false;
            // A 0 return makes this method return true; the join outcome itself is passed by
            // joinResultListener to joinListener.onJoinResult.
            int iRet = currentRoom.join(user, passwd, joinResultListener);
            if (iRet == 0) {
                bSucc = true;
            }
        }
        return bSucc;
    }

    /**
     * 初始化互动相关服务（加入房间后进行调用）
     *
     * @param fragment
     * @return 初始化是否成功
     */
	public boolean initService(L3PlayFragment fragment) {
		// Must follow join. Without a room it returns false and leaves the module handles
		// untouched, though the fragment reference is still stored.
		boolean bSucc = false;
        this.fragment = fragment;
		if (getRoom() == null) {

		} else {
			// Each handle gets its listener before setdefaltCameraType and the ready callback run,
			// so code woken by onScreenAndVideoReady finds all four handles set.
			mUserManager = MUserManager.getUserManager(getRoom());
			mUserManager.setListener(userListener);

			mvideo = MVideo.getVideo(getRoom());
			mvideo.setListener(videoListener);

			mscreen = MScreen.getScreen(getRoom());
			mscreen.setListener(screenListener);

			maudio = MAudio.getAudio(getRoom());
			maudio.setListener(audioListener);
			setdefaltCameraType();
            if (screenAndVideoReady != null)
                screenAndVideoReady.onScreenAndVideoReady();
            bSucc = true;
		}
		return bSucc;
	}

    /**
     * Prefers the front camera and checks the back one only when front was not found. When neither
     * is found the field keeps its previous value, which is unknow on a fresh instance.
     */
    private void setdefaltCameraType() {
        if (mvideo.getCamera(MVideo.CameraType.front) != null) {
            defaltCamera = MVideo.CameraType.front;
        }
        if (defaltCamera == MVideo.CameraType.unknow) {
            if (mvideo.getCamera(MVideo.CameraType.back) != null)
                defaltCamera = MVideo.CameraType.back;
        }
    }

    //获取错误码对应的相关信息
    public String getErrorInfoByCode(int code) {
        // Static engine lookup, so it works before init and without a room.
        return AVDEngine.getErrorMessage(code);
    }

    //获取AppData信息
    public String getAppData(String key) {
        // Null when no room is set or when the room has no value for the key.
        String value = null;
        if (getRoom() == null) {
            value = null;
        } else {
            value = getRoom().getAppData(key);
        }
        return value;
    }

    //开启Audiolevel信息的监听
    public boolean monitorAudioLevel() {
        // Once enabled, the engine calls audioListener.onAudioLevelMonitorNotify, which feeds
        // ProcessAudioLevelMonitor.
        boolean bSucc = false;
        if (maudio != null) {
            int iRet = maudio.monitorAudioLevel();
            if (iRet == 0) {
                bSucc = true;
                LogUtils.e("互动", "monitorAudioLevel 开启成功！");
            }
        }
        return bSucc;
    }

    //取消Audiolevel信息的监听
    public boolean unmonitorAudioLevel() {
        boolean bSucc = false;
        if (maudio != null) {
            int iRet = maudio.unmonitorAudioLevel();
            if (iRet == 0) {
                bSucc = true;
            }
        }
        return bSucc;
    }

    /**
     * Subscribes
     *
     * @param VideoId
     * @return
     */
    public boolean subscribeVideo(String VideoId) {
        // A null or empty id returns false without calling the engine. This overload always goes
        // to the camera module; a success result later reaches videoListener.onSubscribeResult,
        // which adds the camera to displayedVideos.
        boolean bSucc = false;
        if (mvideo != null && !TextUtils.isEmpty(VideoId)) {
            int iRet = mvideo.subscribe(VideoId);
            if (iRet == 0) {
                bSucc = true;
            }
        }
        return bSucc;
    }

    /**
     * Unlike unsubscribeVideo(Device), this does not check displayedVideos before sending the
     * request.
     */
    public boolean unsubscribeVideo(String VideoId) {
        boolean bSucc = false;
        if (mvideo != null && !TextUtils.isEmpty(VideoId)) {
            int iRet = mvideo.unsubscribe(VideoId);
            if (iRet == 0) {
                bSucc = true;
            }
        }
        return bSucc;
    }

    /**
     * Publishing the local camera brings back onPublishCameraNotify for our own device, where
     * checkSelfVideo attaches the local preview renderer.
     */
    public boolean publishLocalCamera(MVideo.CameraType cameraType) {
        boolean bSucc = false;
        if (mvideo != null) {
            int iRet = mvideo.publishLocalCamera(cameraType);
            if (iRet == 0) {
                bSucc = true;
            }
        }
        return bSucc;
    }

    /**
     * leave also calls this before leaving the room, and ignores its result.
     */
    public boolean unpublishLocalCamera() {
        boolean bSucc = false;
        if (mvideo != null) {
            int iRet = mvideo.unpublishLocalCamera();
            if (iRet == 0) {
                bSucc = true;
            }
        }
        return bSucc;
    }

    public MVideo.CameraType getDefaltCamera() {
        return defaltCamera;
    }

    /**
     * Returns 0 when there are no module handles yet or the engine returns no camera list.
     */
    public int getLocalCameraNum() {
        int nCount = 0;
        if (mvideo != null) {
            List<MVideo.Camera> cameraList = mvideo.getLocalCameras();
            if (cameraList != null) {
                nCount = cameraList.size();
            }
        }
        return nCount;
    }

    public boolean switchLocalCamera(MVideo.CameraType toType) {
        boolean bSucc = false;
        if (mvideo != null) {
            int iRet = mvideo.switchToLocalCamera(toType);
            if (iRet == 0) {
                bSucc = true;
            }
        }
        return bSucc;
    }

    //将本地视频绑定到本地预览的渲染器上
    private boolean attachLocalRender(String id) {
        // Needs the fragment stored by initService, its local fragment and that fragment's
        // renderer; if any is missing, it returns false without touching the engine.
        boolean bSucc = false;
        if (fragment != null && fragment.getLocalFrg() != null && fragment.getLocalFrg().getRenderer() != null
                && mvideo != null) {
            int iRet = mvideo.attachRender(id, fragment.getLocalFrg().getRenderer());
            if (iRet == 0) {
                bSucc = true;
            }
        }
        return bSucc;
    }

    public boolean attachRender(String videoId, VideoRenderer render) {
        boolean bSucc = false;
        if (mvideo != null) {
            int iRet = mvideo.attachRender(videoId, render);
            if (iRet == 0) {
                bSucc = true;
            }
        }
        return bSucc;
    }

    /**
     * A null renderer returns false without a call to the engine; the renderer is logged in either
     * case.
     */
    public boolean detachRender(VideoRenderer render) {
        boolean bSucc = false;
        if (mvideo != null) {
            LogUtils.e("互动", "render=" + render);
            if (render != null) {
                int iRet = mvideo.detachRender(render);
                if (iRet == 0) {
                    bSucc = true;
                }
            }
        }
        return bSucc;
    }

    /**
     * Calls made through here are serialised on the instance lock; direct calls to sortPubDevice
     * do not take that lock.
     */
    public synchronized void NotifyPublishedChanged() {
        sortPubDevice();
    }

    /**
     * Set by a successful leave and cleared by a successful token InitSTFrame and by join.
     * Publish, subscribe and microphone-result callbacks do nothing while it is true, but
     * audio-level notifications are still processed.
     */
    private boolean isLeave = false;

    //释放单例实例
    public void clear() {
        // Only drops the shared reference: the room is not left and the engine is not
        // uninitialised, and the next getInstance call builds an empty instance.
        stRoomService = null;
    }

    /**
     * leave room
     *
     * @return
     */
    public boolean leave() {
        // The camera is unpublished before leaving. Only a 0 result from leave clears both display
        // lists, destroys and nulls the room and sets isLeave; on failure all of these stay as
        // they were, so leave can be called again.
        boolean bSucc = false;
        if (currentRoom != null) {
            unpublishLocalCamera();
            int iRet = currentRoom.leave(0);
            LogUtils.e("互动", "currentRoom.leave iRet ==" + iRet);
            if (iRet == 0) {
                displayedVideos.clear();
                displayedScreeVideos.clear();
                Room.destoryRoom(currentRoom);
                currentRoom = null;
                isLeave = true;
                bSucc = true;
            }
        }
        return bSucc;
    }

    /**
     * Returns false after a successful leave, because leave has set currentRoom to null.
     */
    public boolean reJoin() {
        boolean bSucc = false;
        if (currentRoom == null) {
            LogUtils.e("print", "currentRoom==null");
        } else {
            int result = currentRoom.reJoin();
            if (result == 0) {
                bSucc = true;
            }
        }
        return bSucc;
    }

    /**
     * 根据优先级排序
     */
    public void sortPubDevice() {
        // Runs after every publish, unpublish and successful unsubscribe, so it subscribes again
        // to every published device that passes the checks, including ones already subscribed.
        DeviceComparator dc = new DeviceComparator();

        //屏幕共享优先级最高 默认自动订阅
        List<MScreen.ScreenWindow> publishedScreens = getPublishedScreens();
        LogUtils.e("互动", "publishedScreens=" + publishedScreens);
        if (publishedScreens != null && publishedScreens.size() > 0) {
            // Only the first published screen is subscribed; any others are ignored.
            subscribeScreeVideo(publishedScreens.get(0));
        }

        // The cast holds because getPublishedVideoDevice always builds a new LinkedList, and
        // sorting that copy leaves the engine's own list in its order.
        LinkedList<VideoDevice> listDevices = (LinkedList<VideoDevice>) getPublishedVideoDevice();
        Collections.sort(listDevices, dc);
        for (VideoDevice item : listDevices) {
            Log.e("互动", "sortPubDevice    item =======>" + item.toString());
            checkLevelAndSubsubscribe(item);
        }
    }

    /**
     * 订阅屏幕共享流
     *
     * @param video
     */
    private void subscribeScreeVideo(MScreen.ScreenWindow video) {
        subscribeVideo(video);
    }

    /**
     * 根据用户等级确定订阅对象的优先级
     *
     * @param video
     */
    private void checkLevelAndSubsubscribe(Device video) {
        // Callers pass VideoDevice instances. The level test and the owner-id prefix test run
        // independently, so a device that passes both gets two subscribe calls.
        int level = ((VideoDevice) video).getLevel();
        Log.e("互动", "checkLevelAndSubsubscribe  level======= " + level);
        if (RoleLevelPrivilege.hasFlag(level, 128) || RoleLevelPrivilege.hasFlag(level, 64)
                || RoleLevelPrivilege.hasFlag(level, 16) || RoleLevelPrivilege.hasFlag(level, 4)
                || RoleLevelPrivilege.hasFlag(level, 0)) {
            Log.e("互动", "checkLevelAndSubsubscribe  hasFlag");
            subscribeVideo(video);
        }
        // Devices whose owner id starts with this prefix are subscribed whatever their level.
        if (mvideo != null && mvideo.getOwnerId(video.getId()).startsWith("room-1-")) {
            subscribeVideo(video);
        }
    }

    /**
     * Needs mvideo and mscreen set by initService, since neither is null-checked. Devices we own
     * are skipped. Screens go to the screen module and everything else to the camera module, so
     * each result arrives in the matching listener's onSubscribeResult.
     */
    public void subscribeVideo(Device video) {
        if (!mvideo.isSelfUser(mvideo.getOwnerId(video.getId()))) {
            if (video instanceof MScreen.ScreenWindow) {
                LogUtils.e("互动", "开始订阅 屏幕共享流");
                mscreen.subscribe(video.getId());
            } else {
                LogUtils.e("互动", "开始订阅 普通流" + video.getId());
                mvideo.subscribe(video.getId());
            }
        }
    }

    public List<VideoDevice> getPublishedVideoDevice() {
        // Each of these getters copies into a new LinkedList, giving an empty list rather than
        // null when the module is missing, and callers may sort or change the copy.
        List<VideoDevice> list = new LinkedList<VideoDevice>();
        if (getPublishedCameras() != null) {
            for (VideoDevice item : getPublishedCameras()) {
                list.add(item);
            }
        }
        return list;
    }

    public List<VideoDevice> getPublishedScreeDevice() {
        List<VideoDevice> list = new LinkedList<VideoDevice>();
        if (getPublishedScreens() != null) {
            for (VideoDevice item : getPublishedScreens()) {
                list.add(item);
            }
        }
        return list;
    }

    public List<VideoDevice> getSubscribedScreeDevice() {
        List<VideoDevice> list = new LinkedList<VideoDevice>();
        if (getSubscribedScreens() != null) {
            for (VideoDevice item : getSubscribedScreens()) {
                list.add(item);
            }
        }
        return list;
    }

    public List<VideoDevice> getSubscribedVideoDevice() {
        List<VideoDevice> list = new LinkedList<VideoDevice>();
        if (getSubscribedCameras() != null) {
            for (VideoDevice item : getSubscribedCameras()) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Null while mscreen is unset; the public getters above turn that into an empty list.
     */
    private List<MScreen.ScreenWindow> getPublishedScreens() {
        return mscreen == null ? null : mscreen.getPublishedScreens();
    }

    private List<MScreen.ScreenWindow> getSubscribedScreens() {
        return mscreen == null ? null : mscreen.getSubscribedScreens();
    }

    private List<MVideo.Camera> getPublishedCameras() {
        List<MVideo.Camera> PublishCameras = null;
        if (mvideo == null) {
            PublishCameras = null;
        } else {
            LogUtils.w("互动", "getPublishedCameras...");
            PublishCameras = mvideo.getPublishedCameras();
        }
        return PublishCameras;
    }

    private List<MVideo.Camera> getSubscribedCameras() {
        return mvideo == null ? null : mvideo.getSubscribedCameras();
    }

    /**
     * Null before initService, and false from isSelfDevice in the same case.
     */
    public String getOwnerId(String deviceId) {
        return mvideo == null ? null : mvideo.getOwnerId(deviceId);
    }

    public boolean isSelfDevice(String deviceId) {
        return mvideo == null ? false : mvideo.isSelfDevice(deviceId);
    }

    /**
     * For our own camera the local preview renderer is attached, and ReflshLocalViewEvent is
     * posted whether or not attaching succeeded.
     */
    private void checkSelfVideo(Device video) {
        if (mvideo.isSelfUser(mvideo.getOwnerId(video.getId()))) {
            LogUtils.e("互动", "当前是自己的");
            boolean bSucc = attachLocalRender(video.getId());
            EventBus.getDefault().post(new ReflshLocalViewEvent());
            LogUtils.e("互动", "绑定本地的结果：" + bSucc);
        }
    }

    /**
     * Called when our own camera is reported unpublished; it does nothing when no listener is
     * registered.
     */
    private void NotifyRemoteCloseLocalVideo() {
        if (remoteStateListener != null) {
            remoteStateListener.closeLocalVideo();
        }
    }

    /**
     * Sends an unsubscribe only when the id is displayed, a screen among displayedScreeVideos and a
     * camera in displayedVideos. The list entry itself is removed later, in the unsubscribe result
     * callback.
     */
    public void unsubscribeVideo(Device video) {

        Device find = video instanceof MScreen.ScreenWindow ? getDisplayedScreeDevice(video.getId()) : getDisplayedDevice(video.getId());
        // Entries are added only when the subscribe result arrives, so a device whose subscription
        // is still pending is not found and no unsubscribe is sent.
        if (find != null) {
            if (video instanceof MScreen.ScreenWindow) {
                mscreen.unsubscribe(video.getId());
            } else {
                mvideo.unsubscribe(video.getId());
            }
        }
    }

    /**
     * Cameras whose subscribe result succeeded, in the order they arrived; onUnsubscribeResult
     * removes them and leave clears them all.
     */
    List<VideoDevice> displayedVideos = new LinkedList<>();

    private void addDisplayedVideos(String dId) {
        // Looks up the camera among those currently published; one no longer published is not
        // added. The listener is notified even when nothing is added.
        VideoDevice device = getVideoDevice(dId);

        if (device != null) {
            if (getDisplayedDevice(dId) == null) {
                if (displayedVideos != null) {
                    // The first camera goes straight in; each later camera passes through
                    // checkLevelAndAdd.
                    if (displayedVideos.size() > 0) {
                        checkLevelAndAdd(device);
                    } else {
                        displayedVideos.add(device);
                    }
                }
            }
        }
        if (deviceBeanChangedListener != null) {
            deviceBeanChangedListener.deviceBeanChanged();
        }

    }

    /**
     * A new device without flags 128, 64, 16 or 4 triggers an unsubscribe request for each
     * displayed item whose level passes the flag-0 check. Those items stay in the list until their
     * unsubscribe results arrive, and the new device is appended in every case.
     */
    private void checkLevelAndAdd(VideoDevice device) {

        int level = device.getLevel();
        if (RoleLevelPrivilege.hasFlag(level, 128) || RoleLevelPrivilege.hasFlag(level, 64)
                || RoleLevelPrivilege.hasFlag(level, 16) || RoleLevelPrivilege.hasFlag(level, 4)) {
            Log.e("互动", "checkLevelAndSubsubscribe  hasFlag");
        } else {
            for (VideoDevice item : displayedVideos) {
                if (RoleLevelPrivilege.hasFlag(item.getLevel(), 0)) {
                    unsubscribeVideo(item);
                }
            }
        }
        displayedVideos.add(device);
    }

    /**
     * Screens whose subscribe result succeeded; unlike cameras, they are added with no level
     * check.
     */
    List<VideoDevice> displayedScreeVideos = new LinkedList<>();

    private void addDisplayedScreeVideos(String dId) {
        VideoDevice device = getScreeDevice(dId);
        if (device != null && getDisplayedScreeDevice(dId) == null) {
            displayedScreeVideos.add(device);
        }
        if (deviceBeanChangedListener != null) {
            deviceBeanChangedListener.deviceBeanChanged();
        }

    }

    /**
     * Linear search of a fresh copy of the subscribed cameras, comparing ids case-insensitively;
     * null when there is no match.
     */
    public VideoDevice getSubscribedDevice(String devId) {
        List<VideoDevice> list = getSubscribedVideoDevice();
        for (Iterator<VideoDevice> iterator = list.iterator(); iterator.hasNext(); ) {
            VideoDevice device = iterator.next();
            if (device.getId().equalsIgnoreCase(devId)) {
                return device;
            }
        }
        return null;
    }

    public VideoDevice getVideoDevice(String deviceId) {
        List<VideoDevice> list = getPublishedVideoDevice();
        for (Iterator<VideoDevice> iterator = list.iterator(); iterator.hasNext(); ) {
            VideoDevice device = iterator.next();
            if (device.getId().equalsIgnoreCase(deviceId)) {
                return device;
            }
        }
        return null;
    }

    public VideoDevice getScreeDevice(String deviceId) {
        List<VideoDevice> list = getPublishedScreeDevice();
        for (Iterator<VideoDevice> iterator = list.iterator(); iterator.hasNext(); ) {
            VideoDevice device = iterator.next();
            if (device.getId().equalsIgnoreCase(deviceId)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Searches only the local display list and never asks the engine.
     */
    private VideoDevice getDisplayedDevice(String device_Id) {
        for (Iterator<VideoDevice> iterator = displayedVideos.iterator(); iterator.hasNext(); ) {
            VideoDevice device = iterator.next();
            if (device.getId().equalsIgnoreCase(device_Id)) {
                return device;
            }
        }
        return null;
    }

    private VideoDevice getDisplayedScreeDevice(String device_Id) {
        for (Iterator<VideoDevice> iterator = displayedScreeVideos.iterator(); iterator.hasNext(); ) {
            VideoDevice device = iterator.next();
            if (device.getId().equalsIgnoreCase(device_Id)) {
                return device;
            }
        }
        return null;
    }

    /**
     * The listener fires only when an entry was actually removed, unlike the add paths, which
     * always notify.
     */
    private void delDisplayedVideos(String dId) {
        VideoDevice find = getDisplayedDevice(dId);
        if (find != null) {
            displayedVideos.remove(find);
            if (deviceBeanChangedListener != null) {
                deviceBeanChangedListener.deviceBeanChanged();
            }
        }
    }

    private void delDisplayedScreeVideos(String dId) {
        VideoDevice find = getDisplayedScreeDevice(dId);
        if (find != null) {
            displayedScreeVideos.remove(find);
            if (deviceBeanChangedListener != null) {
                deviceBeanChangedListener.deviceBeanChanged();
            }

        }
    }

    /**
     * Returns a copy, so callers cannot change the internal list.
     */
    public LinkedList<VideoDevice> getDisplayedVideos() {
        LinkedList<VideoDevice> displayed = new LinkedList<VideoDevice>();
        for (VideoDevice item : displayedVideos) {
            displayed.add(item);
        }
        return displayed;
    }


    public LinkedList<VideoDevice> getDisplayedScreeVideos() {
        LinkedList<VideoDevice> displayed = new LinkedList<VideoDevice>();
        for (VideoDevice item : displayedScreeVideos) {
            displayed.add(item);
        }
        return displayed;
    }

    /**
     * The level, description and sender are ignored; only a full re-sort happens.
     */
    private void checkCameraDataChanged(int level, String json, String fromId) {
        sortPubDevice();
    }

    private void checkScreenDataChanged(int level, String json, String fromId) {
        sortPubDevice();
    }

    /**
     * Asks the engine directly rather than reading displayedVideos, so a subscription whose result
     * is still pending may already count here.
     */
    public boolean isVideosubscribed(String videoId) {
        if (mvideo != null) {
            return mvideo.isCameraSubscribed(videoId);
        }
        return false;
    }

    /**
     * Returns the first published camera whose owner matches userId, ignoring case, and stores it
     * in TopDevice. With no match, or with an empty userId, it returns null and TopDevice keeps
     * its previous value.
     */
    public String findVideoIdbyUserId(String userId) {
        String videoId = null;
        if (!TextUtils.isEmpty(userId)) {
            if (mvideo != null && mUserManager != null) {
                List<MVideo.Camera> listVideo = mvideo.getPublishedCameras();
                if (listVideo != null) {
                    for (Iterator<MVideo.Camera> iterator = listVideo.iterator(); iterator.hasNext(); ) {
                        VideoDevice item = iterator.next();
                        if ((userId.equalsIgnoreCase(mUserManager.getOwnerId(item.getId())))) {
                            videoId = item.getId();
                            TopDevice = item;
                            break;

                        }
                    }
                }
            }
        }
        return videoId;
    }

    /**
     * Throttles by notification count: after a speaker subscription sets filter_count to 6, the
     * next six notifications only count it down from 6 to 0, and the seventh is processed again.
     */
    private void ProcessAudioLevelMonitor(Map<String, Integer> Streams) {
        LogUtils.e("语音激励", " ProcessAudioLevelMonitor ");
        if (filter_count != 0) {
            filter_count--;
        } else {
            Set<Map.Entry<String, Integer>> es = Streams.entrySet();
            Iterator<Map.Entry<String, Integer>> it = es.iterator();
            int max_level = 0;
            String max_volume_userId = "";
            while (it.hasNext()) {
                Map.Entry<String, Integer> en = it.next();
                String uId = en.getKey();
                Integer level = en.getValue();
                System.out.println("uId=" + uId + " level=" + level);
                // Levels of 1 or below are ignored. The strict comparison keeps the first entry
                // seen on a tie; with {a=3, b=5, c=1} the speaker is b at level 5.
                if (level > 1) {
                    if (level > max_level) {
                        max_level = level;
                        max_volume_userId = uId;
                    }
                    // Looks up and logs the current leader each time a qualifying level is seen,
                    // not only once after the loop.
                    User max_user = mUserManager.getUser(max_volume_userId);
                    System.out.println("max_volume_userId id is" + max_user.getUserId() + " userName is" + max_user.getUserName());
                    Log.e("语音激励", "max_volume_userId is" + max_user.getUserId() + " userName is" + max_user.getUserName());
                }
            }
            // TopUserId is updated even when the speaker has no published camera; TopVideoId then
            // becomes null, and neither the listener, the subscription nor the throttle is
            // triggered.
            if (max_level != 0 && !TextUtils.isEmpty(max_volume_userId)) {
                TopUserId = max_volume_userId;
                TopVideoId = findVideoIdbyUserId(max_volume_userId);
                Log.e("语音激励", "TopVideoId   " + TopVideoId + "TopDeviece  " + TopDevice);
                if (!TextUtils.isEmpty(TopVideoId)) {
                    if (maxAudioLevelMonitorChanged != null) {
                        maxAudioLevelMonitorChanged.onMaxAudioLevelChanged(TopVideoId);
                    }
                    Log.e("语音激励", "语音激励导致的订阅   TopVideoId  =========" + TopVideoId);
                    subscribeVideo(TopVideoId);
                    filter_count = 6;
                }
            }
        }
    }

    private AVDEngine.Listener avdlistener = new AVDEngine.Listener() {

        @Override
        public void onInitResult(int iResult) {
            LogUtils.e("互动", "onInitResult..." + iResult);
            // A failed init is uninitialised at once and initListener is called only on success,
            // after the camera and quality options are set.
            if (iResult != 0) {
                UnintSTFrame();
            } else {
                AVDEngine.instance().setOption(AVDEngine.Option.eo_camera_mode_frontback, "true");
                AVDEngine.instance().setOption(AVDEngine.Option.eo_video_quality_publish_default, "normal");
                AVDEngine.instance().setOption(AVDEngine.Option.eo_video_quality_subscribe_default, "normal");
                if (initListener != null) {
                    initListener.onInitResult(iResult);
                }
            }
        }

        @Override
        public void onUninitResult(int iResult) {
            LogUtils.e("互动", "onUninitResult..." + iResult);
        }

        @Override
        public void onGetRoomResult(int iResult, RoomInfo roomInfo) {
            LogUtils.e("互动", "onGetRoomResult...result=" + iResult + "  roomInfo=" + roomInfo);
        }

        @Override
        public void onFindRoomsResult(int iResult, List<RoomInfo> list) {
            LogUtils.e("互动", "onFindRoomsResult...result=" + iResult + "  list=" + list);
        }

        @Override
        public void onScheduleRoomResult(int iResult, String s) {
            LogUtils.e("互动", "onScheduleRoomResult...result=" + iResult + "  s=" + s);
        }

        @Override
        public void onCancelRoomResult(int iResult, String s) {
            LogUtils.e("互动", "onCancelRoomResult...result=" + iResult + "  s=" + s);
        }
    };

    private IScreenAndVideoReady screenAndVideoReady;

    /**
     * Fired by initService once all four module handles and their listeners are in place.
     */
    public interface IScreenAndVideoReady {
        void onScreenAndVideoReady();
    }

    public Room.Listener roomListener = new Room.Listener() {

        @Override
        public void onJoinResult(int iResult) {
            LogUtils.e("互动", "onJoinResult2...result=" + iResult);
        }

        @Override
        public void onLeaveIndication(int iSoapCode, String s) {
            LogUtils.e("互动", "onLeaveIndication...result=" + iSoapCode + " s=" + s);
            if (iSoapCode == 804) { // error_user_id_duplicate, is already in the room
                // Nothing is reported while mUserManager is still null, that is before
                // initService.
                if (mUserManager != null && mUserManager.getSelfUserId().compareToIgnoreCase(s) == 0) {// if it is self, notify the listener
                    if (joinListener != null) {
                        joinListener.onKickedByDuplicateJoin();
                    }
                }
            }
        }

        @Override
        public void onPublicData(byte[] bytes, int result, String s) {
            LogUtils.e("互动", "onPublicData...result=" + result + "  s=" + s + "  bytes=" + bytes);
        }

        @Override
        public void onPrivateData(byte[] bytes, int result, String s) {
            LogUtils.e("互动", "onPrivateData...result=" + result + "  s=" + s + "  bytes=" + bytes);
        }

        @Override
        public void onAppDataNotify(String key, String value) {
            LogUtils.e("互动", "onAppDataNotify...key=" + key + "  value=" + value);
            // App-data changes from other users are passed to MeetingManager and are not handled
            // here.
            MeetingManager.getInstance().STonAppDataNotify(key, value);
        }

        @Override
        public void onRoomStatusNotify(RoomInfo.RoomStatus roomStatus) {
            LogUtils.e("互动", "onRoomStatusNotify... roomStatus=" + roomStatus);
        }

        @Override
        public void onConnectionStatus(Room.ConnectionStatus connectionStatus) {
            LogUtils.e("互动", "onConnectionStatus...connectionStatus=" + connectionStatus);
            // Only connectFailed shows a toast; every other status is only logged.
            if (connectionStatus == Room.ConnectionStatus.connectFailed) {//网络连接失败
                ToastUtil.getInstance().toastMsg("网络连接失败");
            }
        }
    };

    /**
     * This is the listener passed to Room.join, and it alone forwards the result to joinListener;
     * roomListener.onJoinResult only logs.
     */
    public Room.JoinResultListener joinResultListener = new Room.JoinResultListener() {

        @Override
        public void onJoinResult(int iResult) {
            LogUtils.e("互动", "onJoinResult1...result=" + iResult);
            if (joinListener != null) {
                joinListener.onJoinResult(iResult);
            }
        }


    };

    /**
     * Every user event is only logged.
     */
    public MUserManager.Listener userListener = new MUserManager.Listener() {
        @Override
        public void onUserStatusNotify(int result, String s) {
            LogUtils.e("互动", "onUserStatusNotify...result=" + result + " s=" + s);
        }

        @Override
        public void onUserJoinNotify(User user) {
            LogUtils.e("互动", "onUserJoinNotify...user=" + user);
        }

        @Override
        public void onUserLeaveNotify(User user) {
            LogUtils.e("互动", "onUserLeaveNotify...user=" + user);
        }

        @Override
        public void onUserUpdateNotify(User user) {
            LogUtils.e("互动", "onUserUpdateNotify...user=" + user);
        }

        @Override
        public void onUserDataNotify(String userId, String data) {
            LogUtils.e("互动", "onUserDataNotify...userId=" + userId + "  data=" + data);
        }

    };

    public MVideo.Listener videoListener = new MVideo.Listener() {
        @Override
        public void onCameraStatusNotify(Device.DeviceStatus deviceStatus, String s) {
            LogUtils.e("互动", "onCameraStatusNotify...deviceStatus=" + deviceStatus + " s=" + s);
        }

        @Override
        public void onCameraDataNotify(int level, String description, String fromId) {
            LogUtils.e("互动", "onCameraDataNotify...level=" + level + " description=" + description + " fromId=" + fromId);
            // Camera data notifications do nothing beyond logging.
            if (isLeave) {
            }
        }

        @Override
        public void onPublishCameraNotify(MVideo.Camera from) {
            // For our own camera the local preview is attached before the re-sort; the re-sort
            // itself skips our own devices when subscribing.
            LogUtils.e("互动", "onPublishCameraNotify...from=" + from);
            if (!isLeave) {
                if (isSelfDevice(from.getId())) {
                    checkSelfVideo(from);
                    NotifyPublishedChanged();
                } else {
                    NotifyPublishedChanged();//someone published camera,notify

                }
            }
        }

        @Override
        public void onUnpublishCameraNotify(MVideo.Camera from) {
            // Our own camera being unpublished only tells remoteStateListener; for other users the
            // camera is unsubscribed if displayed and the list is re-sorted.
            if (!isLeave) {
                LogUtils.e("互动", "onUnpublishCameraNotify...camera=" + from);

                if (isSelfDevice(from.getId())) {
                    NotifyRemoteCloseLocalVideo();//自己被取消推流操作
                } else {
                    unsubscribeVideo(from);
                    NotifyPublishedChanged();
                }
            }
        }

        @Override
        public void onSubscribeResult(int iResult, String fromId) {

            if (!isLeave) {
                LogUtils.e("互动", "onSubscribeResult...result=" + iResult + "  fromId=" + fromId);
                // Failed subscriptions are only logged, so the device never enters
                // displayedVideos.
                if (iResult == 0) {
                    addDisplayedVideos(fromId);
                }
            }
        }

        @Override
        public void onUnsubscribeResult(int iResult, String fromId) {
            LogUtils.e("互动", "onUnsubscribeResult...result=" + iResult + "  fromId=" + fromId);

            if (!isLeave) {
                // The re-sort after a removal can subscribe the same camera again if it is still
                // published and passes checkLevelAndSubsubscribe.
                if (iResult == 0) {
                    delDisplayedVideos(fromId);
                    NotifyPublishedChanged();
                }
            }
        }

        @Override
        public void onPublishLocalResult(int result, String s) {
            LogUtils.e("互动", "onPublishLocalResult...result=" + result + "  s=" + s);
        }

        @Override
        public void onUnpublishLocalResult(int result, String s) {
            LogUtils.e("互动", "onUnpublishLocalResult...result=" + result + "  s=" + s);
        }
    };

    public MScreen.Listener screenListener = new MScreen.Listener() {
        @Override
        public void onScreenStatusNotify(Device.DeviceStatus deviceStatus, String s) {
            LogUtils.e("互动", "onScreenStatusNotify...deviceStatus=" + deviceStatus + "  s=" + s);
        }

        @Override
        public void onScreenDataNotify(int level, String description, String fromId) {
            LogUtils.e("互动", "onScreenDataNotify...level=" + level + "  description=" + description + "  fromId=" + fromId);
            if (isLeave) {
            }
        }

        @Override
        public void onPublishScreenNotify(MScreen.ScreenWindow screenWindow) {
            LogUtils.e("互动", "onPublishScreenNotify...screenWindow=" + screenWindow);

            // The re-sort subscribes the first published screen.
            if (!isLeave) {
                NotifyPublishedChanged();
            }
        }

        @Override
        public void onUnpublishScreenNotify(MScreen.ScreenWindow from) { //屏幕共享关闭
            LogUtils.e("互动", "onUnpublishScreenNotify...from=" + from);

            // The shared screen is unsubscribed only if it is in displayedScreeVideos; its entry
            // is removed when the unsubscribe result arrives.
            if (!isLeave) {
                unsubscribeVideo(from);
                NotifyPublishedChanged();
            }

        }

        @Override
        public void onSubscribeResult(int iResult, String fromId) {
            LogUtils.e("互动", "onScreeSubscribeResult...result=" + iResult + "  fromId=" + fromId);
            // Failed subscriptions, and any result after leave, are ignored.
            if (!isLeave && iResult == 0) {
                addDisplayedScreeVideos(fromId);
            }

        }

        @Override
        public void onUnsubscribeResult(int iResult, String fromId) {
            LogUtils.e("互动", "onUnsubscribeResult...result=" + iResult + "  fromId=" + fromId);
            // Same path as for cameras: remove on success, then re-sort.
            if (!isLeave && iResult == 0) {
                delDisplayedScreeVideos(fromId);
                NotifyPublishedChanged();
            }

        }

    };

    public MAudio.Listener audioListener = new MAudio.Listener() {
        @Override
        public void onMicrophoneStatusNotify(Device.DeviceStatus deviceStatus, String s) {
            LogUtils.e("互动", "onMicrophoneStatusNotify...deviceStatus=" + deviceStatus + "  s=" + s);
        }


        // Audio音频变化时得到回调
        @Override
        public void onAudioLevelMonitorNotify(MAudio.AudioInfo audioInfo) {
            // This path does not check isLeave, so speaker tracking and subscription can still run
            // after leaving.
            LogUtils.e("互动", "onAudioLevelMonitorNotify...audioInfo=" + audioInfo);
            Map<String, Integer> activemap = audioInfo.getActiveStreams();
            ProcessAudioLevelMonitor(activemap);
        }


        @Override
        public void onOpenMicrophoneResult(int result) {
            LogUtils.e("互动", "onOpenMicrophoneResult...result=" + result);

            // With no registered listener the result is only logged; otherwise the listener gets
            // true for 0 and false for any other code.
            if (!isLeave) {
                if (audioStateListener != null)
                    if (result == 0) {// 打开音频成功
                        audioStateListener.onAudioStateChanged(true);
                    } else {// 打开音频失败
                        audioStateListener.onAudioStateChanged(false);
                    }
            }
        }

        @Override
        public void onCloseMicrophoneResult(int result) {
            LogUtils.e("互动", "onCloseMicrophoneResult...result=" + result);
        }
    };

    /**
     * Receives both the join result and the duplicate-join notice; set through setOnSTJoinResult.
     */
    private ISTJoinResultListener joinListener;

    //加入房间结果
    public interface ISTJoinResultListener {
        void onJoinResult(int resultCode);

        void onKickedByDuplicateJoin();
    }

    //房间初始化结果
    public interface ISTInitResultListener {
        void onInitResult(int resultCode);
    }

    /**
     * Notified whenever an add is attempted on, or an entry is removed from, either display list.
     */
    private IDeviceBeanChanged deviceBeanChangedListener;

    //用户信息变化
    public interface IDeviceBeanChanged {
        void deviceBeanChanged();
    }

    /**
     * Told when our own camera is reported unpublished.
     */
    private INotifyRemoteStateChanage remoteStateListener;

    public interface INotifyRemoteStateChanage {
        void closeLocalVideo();

    }

    /**
     * Receives the outcome of opening the microphone.
     */
    private IAudioOpenChanged audioStateListener;

    //获取音频状态
    public interface IAudioOpenChanged {
        public void onAudioStateChanged(boolean isOpen);
    }

    /**
     * Receives the camera id of the speaker picked by ProcessAudioLevelMonitor.
     */
    private IMaxAudioLevelMonitorChanged maxAudioLevelMonitorChanged;

    public interface IMaxAudioLevelMonitorChanged {
        void onMaxAudioLevelChanged(String videoId);
    }

    /**
     * Each setter keeps a single listener per kind and replaces any earlier one; passing null
     * stops those notifications.
     */
    public void setOnSTAVDEngineResult(ISTInitResultListener listener) {
        initListener = listener;
    }

    public void setOnSTJoinResult(ISTJoinResultListener resultListener) {
        this.joinListener = resultListener;
    }

    public void setOnRemoteStateChanageListener(INotifyRemoteStateChanage listener) {
        this.remoteStateListener = listener;
    }

    public void SetOnDeviceBeanChangedListener(IDeviceBeanChanged listener) {
        this.deviceBeanChangedListener = listener;
    }

    public void setOnAudioStateChanageListener(IAudioOpenChanged listener) {
        this.audioStateListener = listener;
    }

    //语音激励音频监听。
    public void setOnMaxAudioLevelMonitorChanged(IMaxAudioLevelMonitorChanged listener) {
        this.maxAudioLevelMonitorChanged = listener;
    }

    public void setOnScreenAndVideoReady(IScreenAndVideoReady listener) {
        this.screenAndVideoReady = listener;
    }
}
