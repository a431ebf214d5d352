/*
 * Holds the data for one swipe menu cell: its background drawable, pixel width and icon resource
 * id. SwipeMenuView reads these to build the cell, and the Context passed to the constructor is
 * not kept.
 */
package com.brideza.kafeiattendance.widget.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单的一项：背景、宽度、图标
 */
public class SwipeMenuItem {

	private Drawable background;
	private int width;
	private int icon;

	public SwipeMenuItem(Context context) {
	}

	public Drawable getBackground() {
		return background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getIcon() {
		return icon;
	}

	/**
	 * @param resId
	 *            图标资源id
	 */
	public void setIcon(int resId) {
		this.icon = resId;
	}
}
