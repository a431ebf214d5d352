/*
 * Supplies rows for special attendance rules, each showing a start date, an end date moved back
 * one day, and whether attendance applies. setList swaps in the caller's list and refreshes the
 * view. getView inflates a row or recycles one, and reads its ViewHolder from the row's tag.
 */
package com.brideza.kafeiattendance.enterprise.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.enterprise.bean.RuleSpecialBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SpecialAttendanceAdapter extends BaseAdapter{
	private ArrayList<RuleSpecialBean> list = new ArrayList<RuleSpecialBean>();
	private Context context ;
	
	
	
	public SpecialAttendanceAdapter(Context context) {
		super();
		this.context = context;
	}
	public void setList(ArrayList<RuleSpecialBean> list) {
		this.list = list;
		notifyDataSetChanged();
		
	}
	

	@Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public RuleSpecialBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null ){
			convertView =View.inflate(context.getApplicationContext(), R.layout.item_special_rule, null);
			// The ViewHolder constructor attaches itself as the tag, so the result is not kept.
			// The next line reads it back for both new and recycled rows.
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		RuleSpecialBean bean = getItem(position);
		holder.from_date.setText(bean.getFrom_date());
		// show the day before the stored end date
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		try {
			// If to_date does not parse with yyyy-M-d, the exception is only printed and c keeps
			// the current time, so the row shows the day before today.
			c.setTime(sdf.parse(bean.getTo_date()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Taking 24 hours off the parsed midnight lands on the previous day. On the first of a
		// month, the month and year roll back with it, and formatting with the same pattern drops
		// leading zeros.
		long time = c.getTimeInMillis() - 24*60*60*1000;
		Date date = new Date(time);
		holder.to_date.setText(sdf.format(date));
		// Only the exact string "1" gets the attendance label; any other value gets the other
		// label.
		if(bean.getIs_kaoqin().equals("1")){
			holder.is_kaoqin.setText("考勤");
		}else{
			holder.is_kaoqin.setText("不考勤");
		}
		return convertView;
	}
	class ViewHolder{
		TextView from_date;
		TextView to_date;
		TextView is_kaoqin;

		public ViewHolder( View view) {
			from_date = (TextView) view.findViewById(R.id.from_date);
			to_date = (TextView) view.findViewById(R.id.to_date);
			is_kaoqin = (TextView) view.findViewById(R.id.is_kaoqin);
			view.setTag(this);
		}
		
		
	}
}
