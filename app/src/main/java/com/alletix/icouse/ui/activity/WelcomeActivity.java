/*
 * Runs the welcome screen: it asks IcString.WelcomeBasePath for a JSON reply and, when its code is
 * 0, downloads the "logo" image into myImageView. Any other code moves on at once, and a 5000 ms
 * timer moves on if nothing else does first. goToNextPage opens GuideActivity when the "isFirst"
 * flag in the "user" preferences is true or missing, and WebMainActivity otherwise, then finishes
 * this screen. hasSkip limits this to one move, and onDestroy sets it so that a closed screen
 * moves nowhere.
 */
package com.alletix.icouse.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import butterknife.Bind;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alletix.download.KeTangTask;
import com.alletix.download.bean.ToastEvent;
import com.alletix.icouse.IcString;
import com.alletix.icouse.R;
import com.alletix.icouse.utils.LogUtils;
import com.alletix.icouse.utils.Utils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends BaseActivity {
	@Bind(R.id.my_image_view) SimpleDraweeView myImageView;
	private final long SPLASH_LENGTH = 2000;
	//  兜底5s后跳转
	private final long XIANGYIN = 5000;
	Handler handler = new Handler();
	Timer timer = new Timer();
	/**
	 * Set once a next screen has been opened or this one is destroyed; goToNextPage does nothing
	 * while it is true.
	 */
	private boolean hasSkip = false;

	@Override public int getLayoutRes() {
		return R.layout.activity_welcome;
	}

	@Override public Activity getActivity() {
		return this;
	}

	@Override public void initView(Bundle savedInstanceState) {

		Utils.getWelcomeUrl(new KeTangTask.IRequestCallback() {
			@Override public void success(Object object) {
				String result = (String) object;
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					// On code 0 the page does not move on here; showing the logo leaves the 5000
					// ms timer to move on later.
					if (code == 0) {
						String logo = jsonObject.getString("logo");
						Utils.getImageFile(new KeTangTask.IRequestCallback() {
							@Override public void success(Object object) {
								File image = (File) object;
								Uri localUri = Uri.fromFile(image);
								// The image file arrives through a callback, so the field is
								// checked before use.
								if (myImageView != null) {
									myImageView.setImageURI(localUri);
								}
							}

							@Override public void error(String msg) {

							}
						}, logo);
					} else {
						goToNextPage();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override public void error(String msg) {

			}
		}, IcString.WelcomeBasePath);

		// timer is null only after goToNextPage or onDestroy has run.
		if (timer == null) {
			timer = new Timer();
		}
		// TimerTask runs on the Timer's own thread, so goToNextPage is posted to the UI thread to
		// start activities there.
		timer.schedule(new TimerTask() {
			@Override public void run() {
				runOnUiThread(new Runnable() {     // UI thread
					@Override public void run() {
						goToNextPage();
					}
				});
			}
		}, XIANGYIN);
	}

	private void goToNextPage() {
		// Cancelling here stops the timer firing a second time once an early reply has moved the
		// page on.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		LogUtils.e("welcome", "goToNextPage...");
		SharedPreferences userSp = getSharedPreferences("user", Context.MODE_PRIVATE);
		// Nothing in this class writes isFirst, so with no stored value every launch leads to
		// GuideActivity.
		boolean isFirst = userSp.getBoolean("isFirst", true);
		if (!hasSkip) {
			if (isFirst) {
				hasSkip = true;
				Intent mainIntent = new Intent(this, GuideActivity.class);
				startActivity(mainIntent);
			} else {
				hasSkip = true;
				Intent mainIntent = new Intent(this, WebMainActivity.class);
				startActivity(mainIntent);
			}
			// finish() takes the welcome screen off the back stack, so Back from the next screen
			// does not return here.
			finish();
		}
	}

	@Override public void chanageBar() {

	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override protected void onDestroy() {
		// A screen closed before the timeout, or before the welcome reply, opens no next one.
		hasSkip = true;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	public void onEventMainThread(ToastEvent event) {
		Toast.makeText(this, event.getMsg(), Toast.LENGTH_SHORT).show();
	}
}
