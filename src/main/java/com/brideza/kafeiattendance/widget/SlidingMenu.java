/*
 * A horizontal scroll view used as a slide-out menu: onMeasure sizes the two children once,
 * onLayout parks the scroll at the saved state, and touch release, toggle, openMenu and closeMenu
 * move the scroll to 0 or to the menu width and update isOpen. Because isOpen is static, every
 * instance and any other class that reads it share one flag.
 */
package com.brideza.kafeiattendance.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * 左侧滑菜单
 * <p>
 * 唯一的子View是一个横向的LinearLayout，里面依次放：菜单布局、内容布局。
 * 菜单宽度 = 屏幕宽度 - 右边留白，内容宽度 = 屏幕宽度；
 * 菜单关闭时滚动到菜单宽度处（菜单在屏幕左边外面），打开时滚动到0。
 */
public class SlidingMenu extends HorizontalScrollView {

	/** 菜单是否打开（各个Tab页面也会读写它） **/
	public static boolean isOpen;

	/** 屏幕宽度 **/
	private int mScreenWidth;
	/** 菜单打开时右边留出的宽度 dp **/
	private int mMenuRightPadding = 80;
	/** 菜单宽度 **/
	private int mMenuWidth;
	private int mHalfMenuWidth;

	private View mMenu;
	private View mContent;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// Example: the 80 dp margin on a 1080 px screen at density 3 is 240 px, giving an 840 px
		// menu and a 420 px half-width threshold.
		mMenuRightPadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, mMenuRightPadding, context
						.getResources().getDisplayMetrics());
		mMenuWidth = mScreenWidth - mMenuRightPadding;
		mHalfMenuWidth = mMenuWidth / 2;
		setHorizontalScrollBarEnabled(false);
		// 新建时菜单是关闭的
		isOpen = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The null check runs the child lookup and width assignment only on the first measure; it
		// requires one ViewGroup child holding the menu and then the content.
		if (mMenu == null) {
			ViewGroup wrapper = (ViewGroup) getChildAt(0);
			mMenu = wrapper.getChildAt(0);
			mContent = wrapper.getChildAt(1);
			mMenu.getLayoutParams().width = mMenuWidth;
			mContent.getLayoutParams().width = mScreenWidth;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Only when the layout changed, which includes the first layout, so ordinary relayouts
		// leave the current scroll as it is.
		if (changed) {
			// 将菜单隐藏（或保持打开）
			scrollTo(isOpen ? 0 : mMenuWidth, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			// 松手时，滑过菜单一半就打开，否则关闭
			if (getScrollX() > mHalfMenuWidth) {
				// With the example sizes, release at scrollX 500 closes and release at 400 opens;
				// returning true keeps the scroll view's own release handling from running.
				smoothScrollTo(mMenuWidth, 0);
				isOpen = false;
			} else {
				smoothScrollTo(0, 0);
				isOpen = true;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 打开菜单
	 */
	private void openMenu() {
		if (isOpen)
			return;
		// Unlike touch release, open and close jump at once with scrollTo instead of animating.
		scrollTo(0, 0);
		isOpen = true;
	}

	/**
	 * 关闭菜单
	 */
	public void closeMenu() {
		if (isOpen) {
			scrollTo(mMenuWidth, 0);
			isOpen = false;
		}
	}

	/**
	 * 切换菜单状态
	 */
	public void toggle() {
		if (isOpen) {
			closeMenu();
		} else {
			openMenu();
		}
	}
}
