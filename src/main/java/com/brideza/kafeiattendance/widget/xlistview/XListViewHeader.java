/*
 * Supplies XListView's pull-down header. It holds an inflated container, a hint text and a
 * progress bar. The container's layout height is the visible height and starts at 0. XListView
 * reads and writes that height as the user drags, and setState switches the texts and spinner
 * while remembering the current state.
 */
package com.brideza.kafeiattendance.widget.xlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brideza.kafeiattendance.R;

/**
 * XListView 的下拉刷新头部
 * <p>
 * 可见高度由下拉距离决定，平时为0。
 */
public class XListViewHeader extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	private LinearLayout mContainer;
	private TextView mHintTextView;
	private ProgressBar mProgressBar;
	private int mState = STATE_NORMAL;

	public XListViewHeader(Context context) {
		super(context);
		// 初始时头部高度为0
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.xlistview_header, null);
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// These are looked up after addView, since findViewById searches this view's own children.
		mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
	}

	public void setState(int state) {
		// A repeated state returns early, so the texts change only when the state does.
		if (state == mState)
			return;
		if (state == STATE_REFRESHING) {
			mProgressBar.setVisibility(View.VISIBLE);
			mHintTextView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mProgressBar.setVisibility(View.INVISIBLE);
			mHintTextView.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
		mState = state;
	}

	public int getState() {
		return mState;
	}

	public void setVisiableHeight(int height) {
		// With a height of 10 and a drag of -30 the result, -20, becomes 0.
		if (height < 0)
			height = 0;
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Returns the height last set on the params, not a measured height.
		return mContainer.getLayoutParams().height;
	}
}
