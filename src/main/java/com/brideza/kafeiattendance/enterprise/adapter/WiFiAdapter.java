/*
 * Supplies rows for a list of Wi-Fi devices, showing each one's nickname, network name and
 * position. setList replaces the backing list with the caller's and calls notifyDataSetChanged.
 * getView inflates a row only when none is recycled, and finds its TextViews through a ViewHolder
 * kept in the row's tag.
 */
package com.brideza.kafeiattendance.enterprise.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.enterprise.bean.WIFIDiviceBean;
import com.brideza.kafeiattendance.util.DataFormatUtil;

import java.util.ArrayList;

public class WiFiAdapter extends BaseAdapter{
	/**
	 * Starts empty so getCount is 0 before setList is called. Passing null to setList would make
	 * getCount throw.
	 */
	private ArrayList<WIFIDiviceBean> list = new ArrayList<WIFIDiviceBean>();
	private Context context;
	public WiFiAdapter(Context context) {
		super();
		this.context = context;
	}
	
	
	public void setList(ArrayList<WIFIDiviceBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public WIFIDiviceBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = View.inflate(context.getApplicationContext(), R.layout.item_wifi_list, null);
			// The result is not kept because the constructor stores the holder as the row's tag.
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		WIFIDiviceBean bean = getItem(position);
		
		// All three fields pass through DataFormatUtil.pashDataFormat before display. The network
		// name is also wrapped in parentheses to set it apart from the nickname on the same row.
		holder.item_wifi_nick.setText(DataFormatUtil.pashDataFormat(bean.nickname)) ;
		holder.item_wifi_name.setText("("+DataFormatUtil.pashDataFormat(bean.wifiname)+")");
		holder.item_weizhi.setText(DataFormatUtil.pashDataFormat(bean.pos));
		
		return convertView;
	}
	class ViewHolder{
		TextView item_wifi_name,item_wifi_nick,item_weizhi;

		public ViewHolder(View view) {
			item_wifi_name = (TextView) view.findViewById(R.id.item_wifi_name);
			item_weizhi = (TextView) view.findViewById(R.id.item_weizhi);
			item_wifi_nick = (TextView) view.findViewById(R.id.item_wifi_nick);
			view.setTag(this);
		}
		
	}
}
