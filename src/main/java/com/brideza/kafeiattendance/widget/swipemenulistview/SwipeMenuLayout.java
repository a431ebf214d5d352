/*
 * Wraps one list row in a FrameLayout that holds the row content and a SwipeMenuView placed just
 * past its right edge. swipe, openMenu and closeMenu store a clamped offset and request layout.
 * onLayout then shifts both children left by that offset, so the menu slides in as the content
 * slides out. openMenu uses the menu's measured width, so before the first measure it opens
 * nothing.
 */
package com.brideza.kafeiattendance.widget.swipemenulistview;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * 列表的一行：左边是原来的内容，右边（屏幕外）是侧滑菜单。
 * 向左滑动 mOffset 个像素，菜单就露出 mOffset 宽。
 */
public class SwipeMenuLayout extends FrameLayout {

	private View mContentView;
	private SwipeMenuView mMenuView;
	private int position;
	/** 向左滑出的距离，0为关闭，菜单宽度为打开 **/
	private int mOffset;

	public SwipeMenuLayout(Context context, View contentView, SwipeMenuView menuView) {
		super(context);
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		mMenuView = menuView;
		setContentView(contentView);
		addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public View getContentView() {
		return mContentView;
	}

	/**
	 * 更换内容（复用的行，适配器返回了另一个View时）
	 */
	void setContentView(View contentView) {
		if (mContentView != null) {
			removeView(mContentView);
		}
		mContentView = contentView;
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Only the height is taken from the content's own params; the width stays MATCH_PARENT.
		if (contentView.getLayoutParams() != null) {
			lp.height = contentView.getLayoutParams().height;
		}
		// Index 0 keeps the content as the first child, with the menu view after it.
		addView(mContentView, 0, lp);
	}

	public SwipeMenuView getMenuView() {
		return mMenuView;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isOpen() {
		return mOffset > 0;
	}

	/**
	 * 滑动到指定距离（限制在0到菜单宽度之间）
	 */
	void swipe(int offset) {
		int menuWidth = mMenuView.getMeasuredWidth();
		// Clamped to 0..menu width: with a 200 px menu, 250 becomes 200 and -10 becomes 0.
		if (offset > menuWidth) {
			offset = menuWidth;
		}
		if (offset < 0) {
			offset = 0;
		}
		if (offset != mOffset) {
			mOffset = offset;
			requestLayout();
		}
	}

	int getOffset() {
		return mOffset;
	}

	public void openMenu() {
		swipe(mMenuView.getMeasuredWidth());
	}

	public void closeMenu() {
		swipe(0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The menu is measured after super so the content height is known; its width is left
		// UNSPECIFIED so the menu takes the sum of its item widths.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 菜单和内容一样高
		mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(mContentView.getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getMeasuredWidth();
		int height = mContentView.getMeasuredHeight();
		// With width 720, offset 100 and a 200 px menu, the content spans -100..620 and the menu
		// 620..820.
		mContentView.layout(-mOffset, 0, width - mOffset, height);
		mMenuView.layout(width - mOffset, 0, width - mOffset + mMenuView.getMeasuredWidth(), height);
	}
}
