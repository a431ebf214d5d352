/*
 * Adapter for the side menu. setList swaps in a list of MenuBean and refreshes the view. Each row
 * shows the item's menu name from the item_menu layout, and recycled rows are reused through a
 * ViewHolder kept as the view's tag.
 */
package com.brideza.kafeiattendance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.util.bean.MenuBean;

import java.util.ArrayList;

// 侧滑菜单（企业与员工）
public class MenuAdapter extends BaseAdapter{
	private ArrayList<MenuBean> list = new ArrayList<MenuBean>();
	private Context context;
	public MenuAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list appear only after another
	 * notifyDataSetChanged. A null list would make getCount throw.
	 */
	public void setList(ArrayList<MenuBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MenuBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = View.inflate(context.getApplicationContext(), R.layout.item_menu, null);
			// The ViewHolder constructor stores itself as the view's tag, which getTag below
			// relies on.
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.menu_name.setText(getItem(position).getMenu_name());
		return convertView;
	}
	class ViewHolder{
		TextView menu_name;

		public ViewHolder(View view) {
			menu_name = (TextView) view.findViewById(R.id.item_menu_name);
			view.setTag(this);
		}
	}
}
