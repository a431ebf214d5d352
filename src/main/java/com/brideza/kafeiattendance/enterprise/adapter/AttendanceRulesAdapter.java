/*
 * List adapter for regular attendance rules. Each row shows the rule title and a time range made
 * from the left and right times through TimeUtils.getHourAndMinute. setList replaces the list and
 * refreshes the view, and rows are recycled through a ViewHolder kept as the view's tag.
 */
package com.brideza.kafeiattendance.enterprise.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.enterprise.bean.RuleRegularBean;
import com.brideza.kafeiattendance.util.TimeUtils;

import java.util.ArrayList;

// 规律考勤列表：名称与时间段
public class AttendanceRulesAdapter extends BaseAdapter{
	private ArrayList<RuleRegularBean> list = new ArrayList<RuleRegularBean>();
	private Context context;

	public AttendanceRulesAdapter(Context context) {
		super();
		this.context = context;
	}
	public void setList(ArrayList<RuleRegularBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public RuleRegularBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = View.inflate(context.getApplicationContext(), R.layout.item_attendance_rule, null);
			// The holder tags the view in its constructor, so getTag below finds it on both new
			// and recycled rows.
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		RuleRegularBean bean = getItem(position);
		holder.rule_title.setText(bean.getTitle());
		// The range text is the start, then "-", then the end, and getHourAndMinute formats each
		// time on its own.
		holder.rule_time.setText(TimeUtils.getHourAndMinute(bean.getLeft_time()) + "-"
				+ TimeUtils.getHourAndMinute(bean.getRight_time()));
		return convertView;
	}
	class ViewHolder{
		TextView rule_title,rule_time;

		public ViewHolder(View view) {
			rule_title = (TextView) view.findViewById(R.id.rule_title);
			rule_time = (TextView) view.findViewById(R.id.rule_time);
			view.setTag(this);
		}
	}
}
