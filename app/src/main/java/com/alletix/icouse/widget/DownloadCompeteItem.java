/*
 * Shows one row of the finished-cache list, for a lesson or a course, filled from a CacheDbBean:
 * the title and the size in MB. Its delete button asks for confirmation, then posts events and
 * removes the bean's record from CacheDbCenter. When isCourse is false, tapping the row opens
 * FullActivity with the bean's m3u8 path, definition and ids. isCourse must be set before setData
 * runs, because setData reads it to decide whether to attach that click.
 */
package com.alletix.icouse.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alletix.db.CacheDbCenter;
import com.alletix.download.bean.CacheDbBean;
import com.alletix.icouse.R;
import com.alletix.icouse.bean.NotifyDownloadActivityEvent;
import com.alletix.icouse.bean.RemoveViewEvent;
import com.alletix.icouse.ui.activity.FullActivity;
import com.alletix.icouse.utils.LogUtils;

import de.greenrobot.event.EventBus;

/**
 * 
 * @Title DownloadCompeteItem.java
 * @Description 缓存设置完成课列表的子项
 */
public class DownloadCompeteItem extends LinearLayout{
	
	/** 课程的标题. */
	private TextView titleTV;
	
	
	/** 删除的ImageButton. */
	private ImageButton deleteIV;
	
	/** 字节数. */
	private TextView memoryTV;
	
	/** 是否显示课程. */
	private boolean isCourse;

	public DownloadCompeteItem(Context context, CacheDbBean bean, boolean isCourse) {
		super(context);
		this.isCourse = isCourse;
		init(context);
		setData(context, bean);
	}
	
	/**
	 * This constructor sets no data and leaves isCourse false, so a later setData call also
	 * attaches the playback click.
	 */
	public DownloadCompeteItem(Context context, AttributeSet attr){
		super(context, attr);
		init(context);
	}

	/**
	 * @param context
	 */
	private void init(Context context) {
		inflate(context, R.layout.complete_listview_item, this);
		titleTV = (TextView)findViewById(R.id.complete_item_title);
		memoryTV = (TextView)findViewById(R.id.memory);
		deleteIV = (ImageButton)findViewById(R.id.complete_item_delete);
	}
	
	/**
	 * @Title setData
	 * @Description  给item设置数据
	 * @param context void
	 */
	public void setData(final Context context, final CacheDbBean bean){
		titleTV.setText(bean.getTitle());//设置标题
		String memoryStr = bean.getMemory();
		if(memoryStr != null){
			// Memory is read as "bytes-progress", and only the part before the first "-" is
			// parsed. For example, "52428800-37.5" gives 52428800 bytes, and integer division
			// gives 50, shown as "50MB"; 1572864 bytes would show "1MB". A null memory leaves the
			// layout's text in place.
			long lessonSize = Long.parseLong(memoryStr.split("-")[0]);
			int lessonMB = (int)(lessonSize/1024/1024);
			memoryTV.setText(lessonMB + "MB");//设置课程的缓存大小
		}
		
		deleteIV.setTag(bean);//用来获取当前item所对应的数据
		//删除的ImageButton添加按钮事件
		deleteIV.setOnClickListener(new OnClickListener() {
			
			// The confirm dialog is built non-cancelable, so the back key and outside touches do
			// nothing; only the two buttons close it.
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
						dialog.dismiss();
						//移除数据
						EventBus.getDefault().post(new RemoveViewEvent(v));
						// The bean is read back from the button's tag when the user confirms, so
						// it is whichever bean the most recent setData stored there.
						CacheDbBean bean = (CacheDbBean)v.getTag();
						//移除数据库中的记录
						CacheDbCenter.getInstance(context).delete(bean.getCourseId(), bean.getLessonId());
						//重新判断该课程下的List<CacheDbBean>不为空的话则将课程标题显示出来
						EventBus.getDefault().post(new NotifyDownloadActivityEvent());
					}
				}).setCancelable(false).show();
			}
		});
		
		if(!isCourse){//如果是课时，则设置课程被点击了
			setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LogUtils.e("print", "点击的课程：" + bean.toString());
					Intent intent = new Intent(context, FullActivity.class);
					intent.putExtra("path", bean.getM3u8Path());
					intent.putExtra("definition", bean.getDefinition());
					intent.putExtra("courseId", bean.getCourseId());
					intent.putExtra("lessonId", bean.getLessonId());
					context.startActivity(intent);
				}
			});
		}
	}
}
