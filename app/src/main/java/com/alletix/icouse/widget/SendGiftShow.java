package com.alletix.icouse.widget;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alletix.icouse.R;
import com.alletix.icouse.utils.ImageUtil;
import com.alletix.icouse.utils.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 显示在直播页面，列表最上方，显示的送礼物调用打赏
 */
public class SendGiftShow extends LinearLayout{
	
	/** 赠送礼物的头像. */
	private ImageView giving_gifts_head_iv;
	
	private TextView send_gift_msg;//赠送礼物的消息
	
	private ImageView send_gift_iv;//送出的礼物图片
	
	private TextView gift_msg;//礼物信息
	
	private TextView send_gift_num;//赠送礼物的数量
	
	/** The timer. */
	private Timer timer;
	
	/** The curr index. */
	private int currIndex;
	
	/** The end listener. */
	private IOnGiftShowEnd endListener;
	
	public SendGiftShow(Context context) {
		super(context);
		initView(context);
	}
	
	public SendGiftShow(Context context, AttributeSet attr){
		super(context, attr);
		initView(context);
	}

	/**
	 * @param context
	 */
	private void initView(Context context) {
		inflate(context, R.layout.send_gift_show_layout, this);
		giving_gifts_head_iv = (ImageView)findViewById(R.id.giving_gifts_head_iv);
		send_gift_msg = (TextView)findViewById(R.id.send_gift_msg);
		send_gift_iv = (ImageView)findViewById(R.id.send_gift_iv);
		send_gift_num = (TextView)findViewById(R.id.send_gift_num);
		gift_msg = (TextView)findViewById(R.id.gift_msg);
	}
	
	/**
	 * 设置数据
	 * @param headImageUrl
	 * @param send_gift_name
	 * @param userName 显示在上面的标题信息的内容
	 */
	public void setData(final Activity activity,String headImageUrl, String send_gift_name, String gift_iv, String gift_num,
			String userName){
		LogUtils.e("print", "headImageUrl=" + headImageUrl);
		ImageLoader.getInstance().displayImage(headImageUrl, giving_gifts_head_iv, ImageUtil.getCircleOptions());
		send_gift_msg.setText(userName + "送出了");
		gift_msg.setText(send_gift_name);
		ImageLoader.getInstance().displayImage(gift_iv, send_gift_iv, ImageUtil.getDefaultOptions());
		// gift_num must parse as an int. The count starts at 1 and rises by one every 500 ms until
		// it reaches num. For num 3, X2 shows at 0.5 s and X3 at 1.0 s. The 1.5 s tick stops the
		// timer and, after 3 s more, ends the show at about 4.5 s.
		final int num = Integer.parseInt(gift_num);
		currIndex = 1;
		// A timer left from an earlier call is cancelled, so a second call before the end runs
		// one count, restarted at 1.
		if(timer != null) timer.cancel();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// This runs on the timer thread. currIndex is raised here and read later on the UI
				// thread.
				if(currIndex < num && activity != null){
					currIndex +=1;
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							send_gift_num.setText("X" + currIndex);
							
							// The pulse scales from 2x to 1x around the center over 1000 ms. That
							// is longer than the 500 ms tick, so clearAnimation cuts the previous
							// pulse short.
							Animation animation = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
							animation.setDuration(1000);
							send_gift_num.clearAnimation();
							send_gift_num.startAnimation(animation);
						}
					});
				}else{
					// The sleep blocks only the timer thread, keeping the final count visible for
					// 3 s before the end callback.
					timer.cancel();
					timer = null;
					SystemClock.sleep(3000);
					if(activity != null){
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// The end listener is read when the show ends, so it may be set
								// after setData.
								if(endListener != null){
									endListener.onGiftShowEnd();
								}
							}
						});
					}
				}
			}
		}, 500, 500);
		
	}
	
	/**
	 * The Interface IOnGiftShowEnd.
	 * @Title IOnGiftShowEnd
	 * @Description View被执行消失操作完成后设置的接口
	 */
	public interface IOnGiftShowEnd{
		
		/**
		 * On gift show end.
		 */
		void onGiftShowEnd();
	}
	
	/**
	 * Sets the on gift show end listener.
	 * @Title setOnGiftShowEndListener
	 * @Description 向外设置监听器
	 * @param listener void
	 */
	public void setOnGiftShowEndListener(IOnGiftShowEnd listener){
		this.endListener = listener;
	}
	
	
}
