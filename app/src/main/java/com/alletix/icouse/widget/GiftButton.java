/*
 * Shows one gift cell: a GiftBean's picture, title and price. A price of 0 shows as free in one
 * color, and any other price as a number plus 元 in another. Taps on the picture go to an
 * IOnGiftItemClick listener set from outside.
 */
package com.alletix.icouse.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alletix.icouse.R;
import com.alletix.icouse.bean.GiftBean;
import com.alletix.icouse.utils.ImageUtil;
import com.alletix.icouse.utils.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GiftButton extends FrameLayout{
	
	private ImageView gift_btn;
	private TextView title;//标题
	private TextView price;//价格
	
	public GiftButton(Context context, GiftBean giftBean) {
		super(context);
		initView(context);
		setData(giftBean);
	}
	
	public GiftButton(Context context, AttributeSet attrs){
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * 初始化view
	 * @param context
	 */
	private void initView(Context context){
		inflate(context, R.layout.gift_item_layout, this);
		gift_btn = (ImageView)findViewById(R.id.gift_button);
		title = (TextView)findViewById(R.id.gift_title);
		price = (TextView)findViewById(R.id.gift_price);
	}
	
	/**
	 * 设置数据
	 * @param giftBean
	 */
	private void setData(final GiftBean giftBean){
		ImageLoader.getInstance().displayImage(giftBean.getSmallPicture(), gift_btn, ImageUtil.getDefaultOptions());
		title.setText(giftBean.getTitle());
		String priceStr = giftBean.getPrice();
		// The price string is parsed as a double and printed from that double, so "9.9" shows
		// "9.9元" and "10" shows "10.0元". Both "0" and "0.00" take the free branch.
		double prices = Double.parseDouble(priceStr);
		if(prices == 0){
			price.setText("免费");
			price.setTextColor(getResources().getColor(R.color.gift_price_free));
		}else{
			price.setText(prices+"元");
			price.setTextColor(getResources().getColor(R.color.gift_price_charge));
		}
		
		// Only the picture is clickable. The listener is read when the tap happens, so it can be
		// set after construction; with none set, a tap is only logged.
		gift_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtils.e("print", "点击了" + giftBean.getTitle());
				if(clickListener != null){
					LogUtils.e("print", "回调监听方法");
					clickListener.onGiftItemClick(giftBean);
				}
			}
		});
	}
	
	/**
	 * 定义GiftItem被点击后的回调接口
	 */
	public interface IOnGiftItemClick{
		void onGiftItemClick(GiftBean gift);
	}
	
	private IOnGiftItemClick clickListener;
	
	public void setOnGiftItemClickListener(IOnGiftItemClick listener){
		this.clickListener = listener;
	}
}
