/*
 * Supplies XListView's load-more row from an inflated layout holding a hint text and a progress
 * bar. setState switches between the two. hide and show collapse or restore only the inner
 * content's height, so when load-more is off the footer stays in the list with zero height.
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
 * XListView 的加载更多底部
 * <p>
 * 点击或上拉加载更多；不允许加载更多时隐藏（高度为0）。
 */
public class XListViewFooter extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;

	private View mContentView;
	private TextView mHintView;
	private ProgressBar mProgressBar;

	public XListViewFooter(Context context) {
		super(context);
		LinearLayout moreView = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.xlistview_footer, null);
		addView(moreView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		mContentView = moreView.findViewById(R.id.xlistview_footer_content);
		mHintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
		mProgressBar = (ProgressBar) moreView.findViewById(R.id.xlistview_footer_progressbar);
	}

	public void setState(int state) {
		// Loading shows only the spinner. Any other state shows the hint: the ready text for
		// STATE_READY and the normal text for anything else.
		if (state == STATE_LOADING) {
			mHintView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mHintView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
			mHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	/**
	 * 隐藏底部
	 */
	public void hide() {
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		lp.height = 0;
		mContentView.setLayoutParams(lp);
	}

	/**
	 * 显示底部
	 */
	public void show() {
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		// The height comes from the footer height dimension and replaces any earlier value.
		lp.height = getResources().getDimensionPixelSize(R.dimen.xlistview_footer_height);
		mContentView.setLayoutParams(lp);
	}
}
