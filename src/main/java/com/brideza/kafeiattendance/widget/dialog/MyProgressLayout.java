/*
 * Centred spinner layout that starts hidden; start and stop only switch visibility between VISIBLE
 * and GONE, so while hidden it takes no space.
 */
package com.brideza.kafeiattendance.widget.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * 列表加载中的进度条：start 显示，stop 隐藏
 */
public class MyProgressLayout extends LinearLayout {

	public MyProgressLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		addView(new ProgressBar(context));
		setVisibility(GONE);
	}

	public void start() {
		setVisibility(VISIBLE);
	}

	public void stop() {
		setVisibility(GONE);
	}
}
