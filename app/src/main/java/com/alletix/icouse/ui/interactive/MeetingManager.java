/*
 * Runs an interactive live-class session through the shared STRoomService: it loads the server
 * address and access token from the user config, joins a room, switches the microphone and camera,
 * and manages a hands-up flow. Callers first call Init with the fragment and the user's identity.
 * Init stores that identity and sets up the service only when the identity and the stored config
 * values are all non-empty; Join then enters the room. Hands-up state is kept in per-user app data
 * under "audio-apply-<userId>" as JSON with user_id and status (0 reset, 1 applying, 2 allowed),
 * and notifications arrive through STonAppDataNotify. Most room operations return false when no
 * room exists, and leave also tears the service down when bIntercate is set.
 */
package com.alletix.icouse.ui.interactive;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import cn.tee3.avd.MVideo;
import cn.tee3.avd.User;

import com.alletix.icouse.IcString;
import com.alletix.icouse.ui.fragment.L3PlayFragment;
import com.alletix.icouse.utils.LogUtils;
import com.alletix.icouse.utils.ToastUtil;
import com.alletix.icouse.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingManager {

	/**
	 * These are only defaults: InitStSdk overwrites the address and app key from preferences
	 * whenever a context is set, and a missing preference gives null, which stops initialisation.
	 */
	private String stSerUrl = "203.0.113.10:2000";
	private String stAppkey = "YOUR_APP_KEY";
	private String stSecretkey = "YOUR_SECRET_KEY";

	private Context mContext;
	private static MeetingManager meetingManager;

	private L3PlayFragment fragment;
	/**
	 * hasJoin is cleared by leave only when the service reports success; bIntercate decides
	 * whether leave also calls UnInit.
	 */
	public boolean hasJoin = false;
	public boolean bIntercate = false;
	/**
	 * While false (the default), IsVoiceHandsUpType reports a voice hands-up meeting, so HandsUp
	 * also sends the speak order to the portal.
	 */
	public boolean bVoiceFreeType = false;
	public boolean bHandsupFlag = false;

	/**
	 * Holds the camera chosen by switchVideo, which flips it between front and back.
	 */
	private MVideo.CameraType defaltCamera = MVideo.CameraType.front;

	private IOnRequestResult requestResultListener;

	private String roomId;
	private String userId;
	private String userName;
	private String pwd;

	private MeetingManager() {
	}

	/**
	 * Creates the single shared instance lazily; clear() resets it to null, so the next call
	 * builds a fresh one.
	 */
	public static MeetingManager getInstance() {
		if (meetingManager == null) {
			synchronized (MeetingManager.class) {
				if (meetingManager == null) {
					meetingManager = new MeetingManager();
				}
			}
		}
		return meetingManager;
	}

	/**
	 * Needs mContext, which Init(Context) sets, to read the preferences, and passes the stored
	 * room identity before starting the framework. Returns true only when both the address and the
	 * key are non-empty.
	 */
	private boolean InitStSdk(Context context) {
		boolean bRet = false;
		// 服务器地址和接入令牌以用户配置为准
		if (mContext != null) {
			SharedPreferences stStSp = mContext.getSharedPreferences(IcString.USER_CONFIG,
					Context.MODE_PRIVATE);
			stSerUrl = stStSp.getString(IcString.MS_SERVERIP, null);
			stAppkey = stStSp.getString(IcString.MS_ACCESSTOKEN, null);
		}

		if(!TextUtils.isEmpty(stSerUrl) && !TextUtils.isEmpty(stAppkey)){
			STRoomService.getInstance().initUserConifg(roomId, userId, userName, pwd);
			STRoomService.getInstance().InitSTFrame(context, stSerUrl, stAppkey);
			bRet = true;
		}
		return bRet;
	}
	public boolean Init(L3PlayFragment fragment ,Context context,String roomId ,String userId,String userName ,String pwd){
		// Sets mContext first so that InitStSdk can read the user config.
		Init(context);
		this.fragment = fragment;
		this.roomId = roomId;
		this.userId = userId;
		this.userName = userName;
		this.pwd= pwd;
		LogUtils.e("互动","roomId="+roomId+"  userId="+userId+"  userName="+userName);
		boolean bRet = false;
		// The password may be empty; the room id, user id and name are required. If any is
		// missing, a login prompt is shown and false is returned without touching the service.
		if(TextUtils.isEmpty(roomId) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(userName)){
			ToastUtil.getInstance().toastMsg("使用互动功能需要先登录哦！");
		}else{
			bRet = InitStSdk(context);
		}
		return bRet;
	}
	public boolean Init(Context context) {
		mContext = context;
		return true;
	}

	/**
	 * Returns true unless bVoiceFreeType has been set.
	 */
	public boolean IsVoiceHandsUpType() {

		return !bVoiceFreeType;
	}

	/**
	 * Returns false when there is no room; otherwise it returns the room's own working state.
	 */
	public Boolean IsWorking() {
		if (STRoomService.getRoom() != null) {
			return STRoomService.getRoom().isWorking();
		} else {
			return false;
		}
	}

	/*
	 * 举手 / 如果是语音举手会议，要先向门户发送举手申请请求。
	 * */
	public Boolean HandsUp() {
		// Writes status 1 under this user's hands-up key. With no room nothing is written, and
		// true is still returned.
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put(getHandsUpKey(), getHandsUpValue());

		//如果是语音举手会议，要先发送举手申请请求。
		if (IsVoiceHandsUpType()) {
			SendRequestMsgToPortal(true);
		}

		if (STRoomService.getRoom() != null) {
			return STRoomService.getInstance().updateAppData(getHandsUpKey(), getHandsUpValue());
		} else {
			return true;
		}
	}

	/*
	 * 取消举手
	 * */
	public Boolean UnHandsUp() {
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put(getHandsUpKey(), getUnHandsUpValue());
		// Sends the cancel order to the portal before the room check, whatever the meeting type.
		SendRequestMsgToPortal(false);
		if (STRoomService.getRoom() != null) {
			return STRoomService.getInstance().updateAppData(getHandsUpKey(), getUnHandsUpValue());
		} else {
			return false;
		}
	}

	public Boolean muteMicrophone(){
		return STRoomService.getInstance().muteMicrophone();
	}

	public Boolean unmuteMicrophone(){
		return STRoomService.getInstance().unmuteMicrophone();
	}

	//向门户发送举手或取消举手的指令
	private void SendRequestMsgToPortal(boolean bSend) {

		// Orders go only through the fragment given to Init; with no fragment, nothing is sent.
		if(fragment != null){
			if (bSend) {
				fragment.sendOrder(L3PlayFragment.ORDER_SPEAK, L3PlayFragment.POSITIVE);
			} else {
				fragment.sendOrder(L3PlayFragment.ORDER_SPEAK, L3PlayFragment.NEGATIVE);
			}
		}

	}

	/*
	* 把请求结果告诉监听者
	* */
	public void agreeRequest(boolean isFlag) {
		// Passes 0 when the request is agreed and -1 otherwise; with no listener registered, the
		// result is dropped.
		if (isFlag) {
			if (requestResultListener != null) {
				requestResultListener.onRequestResult(0);
			}
		} else {
			if (requestResultListener != null) {
				requestResultListener.onRequestResult(-1);
			}
		}
	}

	//得到举手允许的值
	public String getAllowHandsUpValue() {
		// Builds {"user_id": <my id>, "status": 2}. It returns an empty string when the service
		// has no current user or the JSON build fails. The two private builders below differ only
		// in status: 0 and 1.
		if (STRoomService.getInstance().getMe() != null) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("user_id", STRoomService.getInstance().getMe().getUserId());
				jsonObject.put("status", 2);
				return jsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	//得到举手key.
	public String getHandsUpKey() {
		// For example, userId "u42" gives "audio-apply-u42"; before Init sets userId, the key is
		// "audio-apply-null".
		String roomName = "audio-apply-";
		roomName += userId;
		LogUtils.e("互动", "getHandsUpKey...key=" + roomName);
		return roomName;
	}

	private String getUnHandsUpValue() {
		if (STRoomService.getInstance().getMe() != null) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("user_id", STRoomService.getInstance().getMe().getUserId());
				jsonObject.put("status", 0);
				return jsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	//得到我举手的值.
	private String getHandsUpValue() {
		if (STRoomService.getInstance().getMe() != null) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("user_id", STRoomService.getInstance().getMe().getUserId());
				jsonObject.put("status", 1);
				return jsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	//得到我自己
	public User getMe() {
		// Checks that a room exists before asking the service for the user, so it returns null
		// outside a room.
		if (STRoomService.getRoom() != null) {
			return STRoomService.getInstance().getMe();
		} else {
			return null;
		}
	}

	//开启语音。
	public Boolean openAudio() {

		return STRoomService.getInstance().openMicrophone();
	}
	//关闭语音
	public boolean closeAudio() {
		if (STRoomService.getRoom() != null) {
			return STRoomService.getInstance().closeMicrophone();
		} else {
			return false;
		}
	}

	//加入直播课
	public void Join(String roomId, String userId, String userName, String passwd,
					 String userData) {

		// A failure only shows a toast; hasJoin is not changed here.
		Boolean bok = STRoomService.getInstance().join(roomId, userId, userName, passwd, userData);
		if(!bok) {
			ToastUtil.getInstance().toastMsg("加入直播课时失败！");
		}
	}

	//接收到状态消息
	public void STonAppDataNotify(String strkey , String value){
		// Both checks are case-insensitive and independent; strkey must be non-null.
		if(strkey.equalsIgnoreCase(getPresenterKey())){
			ProcessPresenterChange(value);
		}
		if(strkey.equalsIgnoreCase(getHandsUpKey())){
			ProcessHandsUpStats(value);
		}
	}

	//处理举手状态
	private void ProcessHandsUpStats(String value) {

		// Values that are not JSON are ignored, and a missing status counts as 0. For example,
		// {"user_id":"u42","status":2} opens the microphone, while status 0 or 1 only logs.
		if(Utils.isJson(value)) {
			int status = 0;
			try {
				JSONObject jsonObj = new JSONObject(value);

				if (jsonObj.has("node_id")) {
					jsonObj.getInt("node_id");
				}
				if (jsonObj.has("status")) {
					status = jsonObj.getInt("status");
				}

				//状态码，0-恢复初始状态，1-申请，2-同意举手
				if (status == 2) {
					Boolean aBoolean = getInstance().openAudio();
					LogUtils.e("互动", "音频打开了吗2？" + aBoolean);
				}else{
					LogUtils.e("print", "举手被拒绝...");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	//处理主持人改变发生的事件
	private void ProcessPresenterChange(String value) {

		// Values that are not JSON are ignored, and parse errors are caught and printed.
		if(Utils.isJson(value)){
			String userId = "";
			try{
				JSONObject jsonObj = new JSONObject(value);
				if(jsonObj.has("user_id")){
					userId = jsonObj.getString("user_id");
				}
				if(jsonObj.has("node_id")){
					jsonObj.getInt("node_id");
				}
				if(!TextUtils.isEmpty(getPresenterUserId()) &&
						!TextUtils.isEmpty(userId)) {
					userId.equalsIgnoreCase(getPresenterUserId());
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
	}

	//得到当前谁是主持人。
	private String getPresenterUserId(){
		// Returns the user_id from the "presenter" app-data entry, or an empty string when the
		// entry is absent, has no user_id or is not valid JSON.
		if(getAppData("presenter") != null)
		{
			String value = getAppData("presenter");
			try {
				JSONObject jsonObj = new JSONObject(value);
				if(jsonObj.has("user_id"))
					return jsonObj.getString("user_id");
			}catch (JSONException ex){
				ex.printStackTrace();
			}
		}
		return "";
	}

	public String getPresenterKey(){
		return "presenter";
	}

	//得到用户自定义数据
	public String getAppData(String strKey){
		return  STRoomService.getInstance().getAppData(strKey);
	}



	//刷新举手。
	public Boolean RefrshHandsUpValue(String value){
		LogUtils.e("互动","调用了一次刷新1"+  STRoomService.getInstance().getAppData(getHandsUpKey()));
		if (STRoomService.getRoom() != null) {
			// Pushes the given value unchanged under this user's hands-up key; with no room, it
			// only logs and reports true.
			return STRoomService.getInstance().updateAppData(getHandsUpKey(), value);
		} else {
			LogUtils.e("互动","调用了一次刷新2"+  STRoomService.getInstance().getAppData(getHandsUpKey()));
			return true;
		}
	}

	//开启视频.
	public boolean openLocalVideo() {

		if (STRoomService.getRoom() != null) {
			// Publishes the camera that the service holds as its default, not this class's
			// defaltCamera field.
			return STRoomService.getInstance().publishLocalCamera(STRoomService.getInstance().getDefaltCamera());
		} else {
			return false;
		}
	}

	//关闭视屏
	public boolean closeVideo() {

		if (STRoomService.getRoom() != null) {
			return STRoomService.getInstance().unpublishLocalCamera();
		} else {
			return false;
		}
	}


	public boolean monitorAudioLevel(){
		LogUtils.e("互动","开启语音激励开关！");
		if(STRoomService.getRoom() != null){
			return STRoomService.getInstance().monitorAudioLevel();
		}else{
			return false;
		}

	}

	public boolean unmonitorAudioLevel(){
		if(STRoomService.getRoom() != null){
			return STRoomService.getInstance().unmonitorAudioLevel();
		}else{
			return false;
		}

	}

	//离开频道
	public void leave() {

		LogUtils.e("互动","STRoomService.instance().leave() before");
		// hasJoin is reset only on a successful leave; clearData and the optional teardown run
		// either way.
		boolean bClose = STRoomService.getInstance().leave();
		if(bClose){
			hasJoin = false;
		}
		LogUtils.e("互动","STRoomService.instance().leave() after");
		clearData();
		if(bIntercate)	{
			UnInit();
 		}
	}

	public void UnInit()
	{
		// Undoes the InitSTFrame call made in InitStSdk.
		boolean bUni = STRoomService.getInstance().UnintSTFrame();
		Log.e("互动", "UnInit" + bUni);
	}

	private void clearData() {
	}


	/*
	 * 切换视屏
	 * */
	public boolean switchVideo() {

		int camNum = getLocalCameraNum();
		// At least two cameras are needed; otherwise false is returned and defaltCamera stays as
		// it was. The field is flipped before the room check, so with no room the stored choice
		// still changes and false is returned.
		if (camNum >= 2) {
			if (defaltCamera == MVideo.CameraType.front) {
				defaltCamera = MVideo.CameraType.back;
			} else {
				defaltCamera = MVideo.CameraType.front;
			}

			if (STRoomService.getRoom() != null) {
				return STRoomService.getInstance().switchLocalCamera(defaltCamera);
			} else {
				return false;
			}
		}

		return false;
	}

	//得到摄像头的个数。
	public Integer getLocalCameraNum() {
		return STRoomService.getInstance().getLocalCameraNum();
	}

	/**
	 * Only one listener is kept; setting a new one replaces the previous one.
	 */
	public void setOnRequestResultListener(IOnRequestResult requestResultListener) {
		this.requestResultListener = requestResultListener;
	}

	public interface IOnRequestResult {
		void onRequestResult(int flag);
	}

	public void clear() {
		// Drops the shared instance, so getInstance builds a new one with default flags and no
		// listener, and then clears the service.
		meetingManager = null;
		STRoomService.getInstance().clear();
	}


}
