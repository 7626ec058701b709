/*
 * Receives the result of a payment started through IWXAPI and passes it on inside the app.
 * onCreate loads the pay configuration if IcString.APP_ID is still null, then creates the API
 * object when an app id is known and hands it the launching intent; onNewIntent does the same for
 * later intents. The SDK then calls onResp, which sends the error code as a local broadcast with
 * action "com.web.broadcast" and closes the activity.
 */
package com.alletix.cyzb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.alletix.cyzb.R;
import com.alletix.icouse.IcString;
import com.alletix.icouse.utils.Utils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	/**
	 * Stays null when no app id was available in onCreate.
	 */
	private IWXAPI api;
	private LocalBroadcastManager localBroadcastManager ;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry);
        if(IcString.APP_ID == null){
        	Utils.initPayConfig();
        }
        Utils.regToWX(this);
    	// Checked again after the init attempt; if APP_ID is still null, no API object is created
    	// and the launching intent is not handled.
    	if(IcString.APP_ID != null){
    		api = WXAPIFactory.createWXAPI(this, IcString.APP_ID, true);
            api.handleIntent(getIntent(), this);
    	}
    }

    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// setIntent makes getIntent return the newest intent, since a reused instance otherwise
		// keeps the one it was created with.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("print7", "onPayFinish, errCode = " + resp.errCode);       
		// 5: pay response type
		if (resp.getType() == 5) {
			switch (resp.errCode){
    			default:
    				// every result code is forwarded to the web page
    				localBroadcastManager = LocalBroadcastManager.getInstance(this);
    				Intent broadIntent = new Intent("com.web.broadcast");
    				broadIntent.putExtra("msg", "payResult");
    				// Receivers get the raw SDK errCode under key payResult, and the msg extra
    				// labels the kind of message.
    				broadIntent.putExtra("payResult", resp.errCode);
    				localBroadcastManager.sendBroadcast(broadIntent);
    				
    				// The activity closes only after a pay response; other response types leave it
    				// open.
    				finish();
        			break;
			}
            	
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
