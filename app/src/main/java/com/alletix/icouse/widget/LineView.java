package com.alletix.icouse.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.alletix.icouse.R;

/**
 * 
 * @Title LineView.java
 * @Description 定义的线
 */
public class LineView extends LinearLayout{
	
	/** The line_view. */
	private View line_view;
	/** 线的颜色. */
	private int lineColor = 0xffbbbbbb;

	public LineView(Context context) {
		super(context);
		initView(context);
	}
	
	public LineView(Context context, AttributeSet attrs){
		super(context, attrs);
		initView(context);
	}

	/**
	 * @Title initView
	 * @Description 初始化View
	 * @param context void
	 */
	private void initView(Context context) {
		// lineColor is not applied here, so the layout's own color shows until setLineColor is
		// called.
		inflate(context, R.layout.line_view_layout, this);
		line_view = findViewById(R.id.line_view);
	}

	/**
	 * @Title getLineColor
	 * @return int
	 */
	
	public int getLineColor() {
		// Returns the last color set, or 0xffbbbbbb, even if the layout draws another color.
		return lineColor;
	}

	/**
	 * @Title setLineColor
	 * @param lineColor void
	 */
	
	public void setLineColor(int lineColor) {
		// The stored field and the drawn color change together only through this setter.
		this.lineColor = lineColor;
		line_view.setBackgroundColor(lineColor);
	}
	
}
