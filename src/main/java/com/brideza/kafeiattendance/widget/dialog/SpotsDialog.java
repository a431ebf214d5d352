/*
 * A waiting dialog whose content, a spinner above a loading label, is built in code in onCreate;
 * the caller supplies the theme.
 */
package com.brideza.kafeiattendance.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 请求数据时的等待对话框
 */
public class SpotsDialog extends Dialog {

	public SpotsDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views are built here rather than in the constructor, so they exist only once the
		// dialog is first created.
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.addView(new ProgressBar(getContext()));
		TextView text = new TextView(getContext());
		text.setText("加载中…");
		layout.addView(text);
		setContentView(layout);
	}
}
