/*
 * Shows one danmaku row. It inflates a layout with a name TextView and a content TextView, and
 * setText fills them: the name gets a trailing colon, and the content is passed through
 * AddImageToTextView. The two color setters only recolor those TextViews.
 */
package com.alletix.icouse.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alletix.icouse.R;
import com.alletix.icouse.utils.AddImageToTextView;

/**
 * 弹幕textView
 */
public class DanmuTextView extends RelativeLayout {
	
	private TextView msg_name; //发消息人名字
	private TextView msg_content;//发消息的内容

	public DanmuTextView(Context context, String name,String content) {
		super(context);
		initView(context);
		setText(name,content);
	}

	public DanmuTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only inflates, so both TextViews keep the layout's text until setText is called.
		initView(context);
	}
	
	private void initView(Context context){
		inflate(context, R.layout.dan_mu_textview_item_layout, this);
		msg_name = (TextView) findViewById(R.id.msg_name);
		msg_content = (TextView) findViewById(R.id.msg_content);
	}
	
	public void setText(String name, String content){
		// A colon is appended here, so the name "abc" shows as "abc:".
		msg_name.setText(name+":");
		// A new AddImageToTextView is built around msg_content on every call, and the content is
		// handed to it rather than set directly.
		AddImageToTextView addImage = new AddImageToTextView(msg_content);
		addImage.showImageInTextView(content);
	}

	/**
	 * 设置名字的颜色
	 * @param color
     */
	public void setMsg_nameColor(int color){
		msg_name.setTextColor(color);
	}

	/**
	 * 设置内容的颜色
	 * @param color
     */
	public void setMsg_ContentColor(int color){
		msg_content.setTextColor(color);
	}
}
