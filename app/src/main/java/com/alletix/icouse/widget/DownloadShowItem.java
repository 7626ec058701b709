/*
 * Shows one row of the still-caching list. setData fills the title, size and progress from a
 * CacheDbBean, uses the bean's state to choose between the download icon and the pause text, and
 * wires three taps. Tapping the icon posts PauseQueueEvent. Tapping the pause text checks
 * NetWorkState.NET_STATE and may post StartQueueEvent. The delete button, after confirmation,
 * posts removal events, deletes the CacheDbCenter record and calls
 * DownloaderLessonQueue.notifyList. This view acts on the rest of the app only through EventBus
 * posts and those two singletons.
 */
package com.alletix.icouse.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alletix.db.CacheDbCenter;
import com.alletix.db.DbString;
import com.alletix.download.DownloaderLessonQueue;
import com.alletix.download.NetWorkState;
import com.alletix.download.bean.CacheDbBean;
import com.alletix.download.bean.DeleteAndRunEvent;
import com.alletix.download.bean.PauseQueueEvent;
import com.alletix.download.bean.StartQueueEvent;
import com.alletix.icouse.IcString;
import com.alletix.icouse.R;
import com.alletix.icouse.bean.NotifyDownloadActivityEvent;
import com.alletix.icouse.bean.RemoveViewEvent;
import com.alletix.icouse.utils.LogUtils;
import com.alletix.icouse.utils.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * 设置缓存正在缓存列表的子项
 */
public class DownloadShowItem extends LinearLayout{
	
	/** 课程的标题. */
	private TextView titleTV;
	
	/** The pause tv. */
	private TextView pauseTV;
	
	/** The delete iv. */
	private ImageButton deleteIV;
	
	/** The download iv. */
	private ImageView downloadIV;
	
	/** The memory tv. */
	private TextView memoryTV;
	
	/** The progress tv. */
	private TextView progressTV;
	
	/** The frame layout. */
	private FrameLayout frameLayout;
	
	
	public DownloadShowItem(Context context, CacheDbBean bean) {
		super(context);
		init(context);
		setData(context, bean);
	}
	
	public DownloadShowItem(Context context, AttributeSet attr){
		super(context, attr);
		init(context);
	}

	/**
	 * @param context
	 */
	private void init(Context context) {
		inflate(context, R.layout.downloading_listiew_item, this);
		frameLayout = (FrameLayout)findViewById(R.id.frameLayout);
		titleTV = (TextView)findViewById(R.id.downloading_item_title);
		memoryTV = (TextView)findViewById(R.id.memory);
		pauseTV = (TextView)findViewById(R.id.downloading_item_pause);
		deleteIV = (ImageButton)findViewById(R.id.downloading_item_delete);
		downloadIV = (ImageView)findViewById(R.id.downloading_item_download_IV);
		progressTV = (TextView)findViewById(R.id.progress);
		// Both texts take IcString.themeColor as it is when the row is inflated, so a later change
		// to it does not recolor existing rows.
		pauseTV.setTextColor(IcString.themeColor);
		progressTV.setTextColor(IcString.themeColor);
	}

	/**
	 * @Title setData
	 * @Description  给item设置数据
	 * @param context void
	 */
	public void setData(final Context context, final CacheDbBean bean){
		titleTV.setText(bean.getTitle());//设置标题
		String memoryStr = bean.getMemory();
		LogUtils.e("print", "memoryStr3=" + memoryStr);
		// Null, "-1" and "0" are skipped outright, and size and progress keep the layout's text.
		if(memoryStr != null && !"-1".equals(memoryStr) && !"0".equals(memoryStr)){
			String[] memorysplite = memoryStr.split("-");
			if(memorysplite != null && memorysplite.length == 2){//格式为"字节数-进度"时才显示
				memoryStr = memorysplite[0];
				// For example, "104857600-12.5" gives progress "12.50%", and 104857600/1024/1024 =
				// 100 is shown as "100MB". String.format uses the default locale, so the decimal
				// separator can differ.
				String progress = String.format("%.2f", Float.parseFloat(memorysplite[1]));
				progressTV.setText(progress + "%");
				LogUtils.e("print", "memoryStr4=" + memoryStr);
				int lessonMB = (int)(Long.parseLong(memoryStr)/1024/1024);	
				memoryTV.setText(lessonMB + "MB");//设置课程的缓存大小
			}
		} 
		// setData makes this icon visible only for CACHE_DOWNLOADING, so tapping it is the pause
		// action for a running download.
		downloadIV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//暂停下载
				EventBus.getDefault().post(new PauseQueueEvent());
			}
		});
		pauseTV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The network state is read when the user taps, not when the row is built. A value
				// other than -1, 1 or 2 makes the tap do nothing.
				int netype = NetWorkState.NET_STATE;
				LogUtils.e("print9", "当前网络类型：" + netype);
				switch (netype) {
				case -1: //没有网络
					Toast.makeText(context, "没有网络,请重新连接", Toast.LENGTH_SHORT).show();
					break;
				case 1://wifi
					//开始或继续下载
					EventBus.getDefault().post(new StartQueueEvent());
					break;
				case 2://移动网络
					// Mobile downloading needs "download" to be true in the user's settings
					// ("setting_" + userId). If the key is unset, it counts as forbidden.
					boolean canDownload = context.getSharedPreferences("setting_" + IcString.userId, Context.MODE_PRIVATE).getBoolean("download", false);
					if(canDownload){//当前设置了允许使用移动网络缓存
						ToastUtil.getInstance().toastMsg("您设置了允许使用移动网络缓存视频,当前正在使用移动网络下载！");
						//开始或继续下载
						EventBus.getDefault().post(new StartQueueEvent());
					}else{
						ToastUtil.getInstance().toastMsg("您设置了禁止移动网络缓存视频,当前为移动网络,待wifi连接时会自动下载。");
					}
					break;
				default:
					break;
				}
			}
		});
		// Each branch sets both views' visibility, so calling setData again on the same row cannot
		// leave both showing. Any other state leaves them as they were.
		if(bean.getState() == DbString.CACHE_PAUSE){//暂停下载
			downloadIV.setVisibility(View.GONE);
			pauseTV.setVisibility(View.VISIBLE);
			pauseTV.setText("待缓存");
		}else if(bean.getState() == DbString.CACHE_STOP){//暂停下载
			downloadIV.setVisibility(View.GONE);
			pauseTV.setVisibility(View.VISIBLE);
			pauseTV.setText("暂停");
		}else if(bean.getState() == DbString.CACHE_DOWNLOADING){//正在下载
			downloadIV.setVisibility(View.VISIBLE);
			pauseTV.setVisibility(View.GONE);
		}
		
		deleteIV.setTag(bean);//用来获取当前item所对应的数据
		//删除的ImageButton添加按钮事件
		deleteIV.setOnClickListener(new OnClickListener() {
			
			// The confirm dialog is non-cancelable, so only the 取消 and 确定 buttons can close it.
			@Override
			public void onClick(final View v) {
				//弹出对话框来确定是否删除
				new AlertDialog.Builder(context).setMessage("确定删除当前课时吗？").setNegativeButton("取消", 
						new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// On confirm, the steps run in this order: RemoveViewEvent, the database
						// delete, DeleteAndRunEvent with the same course and lesson ids,
						// notifyList on the queue, and last NotifyDownloadActivityEvent.
						dialog.dismiss();
						//移除数据
						EventBus.getDefault().post(new RemoveViewEvent(v));
						// The bean comes from the delete button's tag, which each setData call
						// refreshes.
						CacheDbBean bean = (CacheDbBean)v.getTag();
						//移除数据库中的记录
						CacheDbCenter.getInstance(context).delete(bean.getCourseId(), bean.getLessonId());
						EventBus.getDefault().post(new DeleteAndRunEvent(bean.getCourseId(), bean.getLessonId()));
						//队列重新开始
						DownloaderLessonQueue.getInstance().notifyList();
						//重新判断该课程下的List<CacheDbBean>不为空的话则将课程标题显示出来
						EventBus.getDefault().post(new NotifyDownloadActivityEvent());
					}
				}).setCancelable(false).show();
			}
		});
	}
}
