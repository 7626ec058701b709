package com.alletix.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;

import com.alletix.download.bean.NetStateChanageEvent;
import com.alletix.icouse.utils.LogUtils;
import com.alletix.icouse.utils.ToastUtil;

import de.greenrobot.event.EventBus;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

	    // Runs for every received broadcast, before either action check, so Wi-Fi and connectivity
	    // changes both reach it.
	    NetWorkState.judgeNetState(context);

		// 如果相等的话就说明WiFi状态发生了变化
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);

			switch (wifiState) {
			default:
				break;
			}
		}
		/** 如果相等的话就说明网络状态发生了变化 */
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The broadcast's own info may be of the network that went down while another is up.
			NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
			 // 如果是连接状态
			if (netInfo != null && State.CONNECTED == netInfo.getState()) {
				LogUtils.e("print10","网络连接了");
				EventBus.getDefault().post(new NetStateChanageEvent(true));
			} else {// 网络中断
				LogUtils.e("print10","网络中断了");
				// No active network, or one in any state other than CONNECTED, including
				// CONNECTING, counts as a break, so subscribers get false and the user sees a toast.
				EventBus.getDefault().post(new NetStateChanageEvent(false));
				ToastUtil.getInstance().toastMsg("网络中断,请重连网络！");
			}
		}
	}

}
