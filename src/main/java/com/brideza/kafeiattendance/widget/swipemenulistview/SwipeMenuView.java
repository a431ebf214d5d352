/*
 * Builds the visible menu for a SwipeMenu. Each SwipeMenuItem, in list order, becomes a vertical
 * cell laid out left to right, with the item's width, full height, its background and an optional
 * icon. Every cell sends its clicks to this view, which reports the cell's child index to the
 * single registered listener.
 */
package com.brideza.kafeiattendance.widget.swipemenulistview;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brideza.kafeiattendance.R;

/**
 * 侧滑菜单的视图：每个菜单项一个可点击的View，按添加顺序横排
 */
public class SwipeMenuView extends LinearLayout implements View.OnClickListener {

	private SwipeMenu mMenu;
	private OnSwipeItemClickListener onItemClickListener;

	public SwipeMenuView(SwipeMenu menu) {
		super(menu.getContext());
		mMenu = menu;
		setOrientation(HORIZONTAL);
		for (SwipeMenuItem item : menu.getMenuItems()) {
			addItem(item);
		}
	}

	private void addItem(SwipeMenuItem item) {
		LinearLayout parent = new LinearLayout(getContext());
		parent.setLayoutParams(new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
		parent.setOrientation(VERTICAL);
		parent.setGravity(Gravity.CENTER);
		parent.setBackground(item.getBackground());
		parent.setOnClickListener(this);
		// An icon id of 0 means no image is added.
		if (item.getIcon() != 0) {
			ImageView iv = new ImageView(getContext());
			iv.setImageResource(item.getIcon());
			parent.addView(iv);
		}
		// Only cells whose icon is the delete drawable get a white text label under the icon.
		if (item.getIcon() == R.drawable.ic_delete) {
			// 图标下的字
			TextView tv = new TextView(getContext());
			tv.setText("删除");
			tv.setTextColor(Color.WHITE);
			tv.setGravity(Gravity.CENTER);
			parent.addView(tv);
		}
		addView(parent);
	}

	@Override
	public void onClick(View v) {
		// With no listener set, clicks are dropped.
		if (onItemClickListener != null) {
			// 菜单项的序号就是它在菜单里的位置
			onItemClickListener.onItemClick(this, mMenu, indexOfChild(v));
		}
	}

	public void setOnSwipeItemClickListener(OnSwipeItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public interface OnSwipeItemClickListener {
		void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);
	}
}
