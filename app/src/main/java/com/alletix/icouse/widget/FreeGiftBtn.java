/*
 * Shows a round gift image on the home page. The bean constructor inflates the layout and loads
 * the bean's small picture URL into the ImageView through ImageLoader, using the circle options
 * from ImageUtil.
 */
package com.alletix.icouse.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alletix.icouse.R;
import com.alletix.icouse.bean.GiftBean;
import com.alletix.icouse.utils.ImageUtil;
import com.alletix.icouse.utils.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 首页上免费礼物图片
 */
public class FreeGiftBtn extends LinearLayout{
	
	private ImageView free_gift_btn;
	
	public FreeGiftBtn(Context context, GiftBean bean) {
		super(context);
		initView(context);
		setData(bean);
	}
	
	/**
	 * Only inflates; setData is private, so a view built this way shows no gift image.
	 */
	public FreeGiftBtn(Context context, AttributeSet attrs){
		super(context, attrs);
		initView(context);
	}

	/**
	 * 初始化
	 * @param context
	 */
	private void initView(Context context){
		LayoutInflater.from(context).inflate(R.layout.free_gift_btn_layout, this);
		free_gift_btn = (ImageView)findViewById(R.id.free_gift_btn);
	}
	
	/**
	 * 设置数据
	 */
	private void setData(GiftBean bean){
		String giftUrl = bean.getSmallPicture();
		// A null or empty URL skips loading, and the ImageView keeps the layout's image.
		if(!TextUtils.isEmpty(giftUrl)){
			LogUtils.e("print", "gift_url=" + giftUrl);
			ImageLoader.getInstance().displayImage(giftUrl, free_gift_btn, ImageUtil.getCircleOptions());
		}
	}
}
