/*
 * Lets an XListView sit inside a horizontally paging parent. It records where each gesture starts
 * and, on every move, tells the parent whether it may intercept.
 */
package com.brideza.kafeiattendance.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放在ViewPager（查询页面的本周、历史）里的XListView
 * <p>
 * 竖着滑由列表自己处理，横着滑交给ViewPager翻页。
 */
public class MyXListView extends XListView {
	private float xDown;
	private float yDown;

	public MyXListView(Context context) {
		super(context);
	}

	public MyXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDown = ev.getX();
			yDown = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float moveX = ev.getX();
			float moveY = ev.getY();
			if (getParent() != null) {
				// 横向滑动让父控件（ViewPager）拦截，竖向滑动自己处理
				getParent().requestDisallowInterceptTouchEvent(
						Math.abs(moveX - xDown) <= Math.abs(moveY - yDown));
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
