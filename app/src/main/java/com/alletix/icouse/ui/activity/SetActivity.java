/*
 * Builds a settings screen whose list header picks the video definition and whose list holds one
 * entry for downloading video over non-WIFI networks. Both settings live in the per-user
 * SharedPreferences file "setting_" plus IcString.userId. The definition is an int: 1 for Fluent,
 * 2 for HD and 3 for Ultra_HD, defaulting to 3. getheadView reads it to check and tint the
 * matching radio button, and its listener writes each new choice back straight away. The download
 * flag is only read here and handed to SettingAdapter.
 */
package com.alletix.icouse.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alletix.download.bean.ToastEvent;
import com.alletix.icouse.IcString;
import com.alletix.icouse.R;
import com.alletix.icouse.adapter.SettingAdapter;
import com.alletix.icouse.bean.SettingData;
import com.alletix.icouse.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SetActivity extends BaseActivity {
	private ListView listView;

	@Override
	public int getLayoutRes() {
		return R.layout.activity_set;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void initView(Bundle savedInstanceState) {

		// The navigation icon is set on toolbar, a field this class uses but does not declare.
		toolbar.setNavigationIcon(R.drawable.setting_back_button_selector);
		listView=(ListView)findViewById(R.id.setting_listview);
		// The header is added before setAdapter because older ListView releases reject a header
		// added after an adapter is set.
		listView.addHeaderView(getheadView());

		List<SettingData> list=new ArrayList<>();
		// The file name includes the user id, so each user keeps separate settings; the header and
		// its listener open the same file.
		SharedPreferences settingSp=getSharedPreferences("setting_"+IcString.userId,Context.MODE_PRIVATE);
		boolean canDownload=settingSp.getBoolean("download", false);
		// Both branches build the same entry and differ only in the third argument, which copies
		// the stored flag: a stored true gives new SettingData(..., true, true, null).
		if (canDownload) {
			list.add(new SettingData("允许非WIFI网络下载视频", true, true , null));
		}else {
			list.add(new SettingData("允许非WIFI网络下载视频", true, false , null));
		}
		SettingAdapter  adapter=new SettingAdapter(list,this);
		listView.setAdapter(adapter);

	}

	@Override
	public void chanageBar() {

	}

	/**
	 * 视频清晰度设置
	 */
	public View getheadView() {
		SharedPreferences settingSp=getSharedPreferences("setting_"+IcString.userId,Context.MODE_PRIVATE);
		// The default of 3 means a user with nothing stored sees Ultra_HD selected.
		int  definition=settingSp.getInt("definition", 3);
		LogUtils.e("print", "definition="+definition);

		// With no parent, the header's root layout parameters from the XML are not applied, and
		// the ListView gives it its own.
		final View headView=getLayoutInflater().inflate(R.layout.setting_listview_head_item, null);
		RadioGroup group=(RadioGroup) headView.findViewById(R.id.radioGroup);

		final RadioButton definition1=(RadioButton) headView.findViewById(R.id.Fluent);
		final RadioButton definition2=(RadioButton) headView.findViewById(R.id.HD);
		final RadioButton definition3=(RadioButton) headView.findViewById(R.id.Ultra_HD);

		// The selected button gets IcString.themeColor and the other two get the fixed grey
		// 0xFFDCDCDC. Both are opaque, so SRC_OVER shows that colour in place of each background's
		// own.
		switch (definition) {
			case 1:
				group.check(R.id.Fluent);
				Drawable drawable1 = definition1.getBackground();
				drawable1.setColorFilter(IcString.themeColor, PorterDuff.Mode.SRC_OVER);

				Drawable drawable2 = definition2.getBackground();
				drawable2.setColorFilter(0xFFDCDCDC, PorterDuff.Mode.SRC_OVER);

				Drawable drawable3 = definition3.getBackground();
				drawable3.setColorFilter(0xFFDCDCDC, PorterDuff.Mode.SRC_OVER);
				break;
			case 2:
				group.check(R.id.HD);

				Drawable drawableHD1 = definition1.getBackground();
				drawableHD1.setColorFilter(0xFFDCDCDC, PorterDuff.Mode.SRC_OVER);

				Drawable drawableHD2 = definition2.getBackground();
				drawableHD2.setColorFilter(IcString.themeColor, PorterDuff.Mode.SRC_OVER);

				Drawable drawableHD3 = definition3.getBackground();
				drawableHD3.setColorFilter(0xFFDCDCDC, PorterDuff.Mode.SRC_OVER);
				break;
			case 3:
				group.check(R.id.Ultra_HD);

				Drawable drawableUH1 = definition1.getBackground();
				drawableUH1.setColorFilter(0xFFDCDCDC, PorterDuff.Mode.SRC_OVER);

				Drawable drawableUH2 = definition2.getBackground();
				drawableUH2.setColorFilter(0xFFDCDCDC, PorterDuff.Mode.SRC_OVER);

				Drawable drawableUH3 = definition3.getBackground();
				drawableUH3.setColorFilter(IcString.themeColor, PorterDuff.Mode.SRC_OVER);
				break;
			// A stored value outside 1 to 3 leaves no button checked and no background tinted.
			default:
				break;
		}

		// The listener is attached after the initial check, so checking the stored value above
		// neither fires it nor rewrites the preference.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				SharedPreferences settingSp=getSharedPreferences("setting_"+IcString.userId,Context.MODE_PRIVATE);
				SharedPreferences.Editor editor=settingSp.edit();
				// Each branch writes the definition and repaints all three backgrounds, keeping
				// the tints in step with the checked button.
				switch (checkedId) {
					case R.id.HD:
						editor.putInt("definition", 2);
						Drawable drawableHD1 = definition1.getBackground();
						drawableHD1.setColorFilter(0xFFDCDCDC, PorterDuff.Mode.SRC_OVER);

						Drawable drawableHD2 = definition2.getBackground();
						drawableHD2.setColorFilter(IcString.themeColor, PorterDuff.Mode.SRC_OVER);

						Drawable drawableHD3 = definition3.getBackground();
						drawableHD3.setColorFilter(0xFFDCDCDC, PorterDuff.Mode.SRC_OVER);
						break;

					case R.id.Fluent:
						editor.putInt("definition", 1);

						Drawable drawable1 = definition1.getBackground();
						drawable1.setColorFilter(IcString.themeColor, PorterDuff.Mode.SRC_OVER);

						Drawable drawable2 = definition2.getBackground();
						drawable2.setColorFilter(0xFFDCDCDC, PorterDuff.Mode.SRC_OVER);

						Drawable drawable3 = definition3.getBackground();
						drawable3.setColorFilter(0xFFDCDCDC, PorterDuff.Mode.SRC_OVER);

						break;
					// Checking Ultra_HD lands here, and so does any other id; either way 3 is
					// stored.
					default:
						Drawable drawableUH1 = definition1.getBackground();
						drawableUH1.setColorFilter(0xFFDCDCDC, PorterDuff.Mode.SRC_OVER);

						Drawable drawableUH2 = definition2.getBackground();
						drawableUH2.setColorFilter(0xFFDCDCDC, PorterDuff.Mode.SRC_OVER);

						Drawable drawableUH3 = definition3.getBackground();
						drawableUH3.setColorFilter(IcString.themeColor, PorterDuff.Mode.SRC_OVER);

						editor.putInt("definition", 3);

						break;
				}
				// commit() writes to disk synchronously before returning, so the new definition is
				// saved before the listener exits.
				editor.commit();
			}
		});
		return headView;
	}

	/**
	 * Shows the message of each delivered ToastEvent as a short toast on this screen.
	 */
	public void onEventMainThread(ToastEvent event) {
		Toast.makeText(this, event.getMsg(), Toast.LENGTH_SHORT).show();
	}
}
