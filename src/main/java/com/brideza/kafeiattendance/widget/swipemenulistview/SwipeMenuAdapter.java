/*
 * Wraps a list adapter so each row becomes a SwipeMenuLayout holding the wrapped row view and a
 * swipe menu. getView builds the menu once per new row through the createMenu hook and sends menu
 * clicks to onItemClick; both hooks are empty here for a subclass to override. Every other
 * ListAdapter call passes straight to the wrapped adapter.
 */
package com.brideza.kafeiattendance.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * 包装原来的适配器：每一行包成 SwipeMenuLayout（内容 + 侧滑菜单）
 */
public class SwipeMenuAdapter implements WrapperListAdapter,
		SwipeMenuView.OnSwipeItemClickListener {

	private ListAdapter mAdapter;
	private Context mContext;

	public SwipeMenuAdapter(Context context, ListAdapter adapter) {
		mAdapter = adapter;
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SwipeMenuLayout layout;
		if (convertView == null) {
			// A new row: the wrapped adapter gets no view to reuse, and this adapter registers
			// itself for the new menu's clicks.
			View contentView = mAdapter.getView(position, null, parent);
			SwipeMenu menu = new SwipeMenu(mContext);
			createMenu(menu);
			SwipeMenuView menuView = new SwipeMenuView(menu);
			menuView.setOnSwipeItemClickListener(this);
			layout = new SwipeMenuLayout(mContext, contentView, menuView);
		} else {
			// Recycled views are ones this adapter returned, so the cast holds; the menu is closed
			// first so an open menu does not appear on the row now shown.
			layout = (SwipeMenuLayout) convertView;
			layout.closeMenu();
			// The old content view is offered for reuse and is swapped out only if the wrapped
			// adapter returns a different view.
			View contentView = mAdapter.getView(position, layout.getContentView(), parent);
			if (contentView != layout.getContentView()) {
				layout.setContentView(contentView);
			}
		}
		// Set on every call, new or recycled, so the layout carries the row it now shows rather
		// than the one it was built for.
		layout.setPosition(position);
		return layout;
	}

	/**
	 * 由列表覆写，调用 SwipeMenuCreator 创建菜单
	 */
	public void createMenu(SwipeMenu menu) {
	}

	/**
	 * 菜单项被点击，由列表覆写
	 */
	@Override
	public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return mAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mAdapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return mAdapter.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		// Passing view types through lets the list recycle a row only into a position of the same
		// wrapped type.
		return mAdapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return mAdapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return mAdapter.isEmpty();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return mAdapter.isEnabled(position);
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return mAdapter;
	}
}
