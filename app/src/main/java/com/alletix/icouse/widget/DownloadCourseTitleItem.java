/*
 * Shows the header row for a cached course in the download list: the course title and an arrow
 * drawable chosen by toShow. A tap anywhere on the row posts a ShowLessonEvent on the default
 * EventBus, carrying the course id, the title and that same toShow flag.
 */
package com.alletix.icouse.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alletix.icouse.R;
import com.alletix.icouse.bean.ShowLessonEvent;

import de.greenrobot.event.EventBus;

/**
 * 课程标题的子项
 */
public class DownloadCourseTitleItem extends LinearLayout{
	
	private TextView courseTV;//课程
	
	private ImageView moreLesson;//箭头按钮
	
	public DownloadCourseTitleItem(Context context, String courseTitle, String courseId, boolean toShow) {
		super(context);
		initView(context);
		setData(courseId, courseTitle, toShow);
	}
	
	/**
	 * This constructor sets no title, arrow or click listener, because setData is private and only
	 * the other constructor calls it.
	 */
	public DownloadCourseTitleItem(Context context, AttributeSet attr){
		super(context, attr);
		initView(context);
	}

	/**
	 * 初始化
	 * @param context
	 */
	private void initView(Context context) {
		inflate(context, R.layout.compete_course_title_item, this);
		courseTV = (TextView)findViewById(R.id.course_title);
		moreLesson = (ImageView)findViewById(R.id.more_course);
	}
	
	/**
	 * 给item设置数据
	 * @param courseTitle void
	 */
	private void setData(final String courseId, final String courseTitle, final boolean toShow){
		courseTV.setText(courseTitle);
		if(toShow){
			moreLesson.setBackgroundResource(R.drawable.show);
		}else{
			moreLesson.setBackgroundResource(R.drawable.hide);
		}
		setOnClickListener(new OnClickListener() {//如果被点击了则发事件通知适配器进行展开课程的操作
			
			@Override
			public void onClick(View v) {
				// The flag is fixed when the item is built, and this view never flips it or its
				// arrow, so each tap posts the same value.
				if(toShow) EventBus.getDefault().post(new ShowLessonEvent(courseId, courseTitle, true));
				else EventBus.getDefault().post(new ShowLessonEvent(courseId, courseTitle, false));	
			}
		});
	}
	
}
