/*
 * List adapter for per-day attendance. Each row shows the date, its weekday from
 * TimeUtils.getWeek, and a strip of MyLinearLayout cells, one for each SubAttendanceRecordBean of
 * that day. setList replaces the list and refreshes the view, and rows are recycled through a
 * ViewHolder kept as the view's tag.
 */
package com.brideza.kafeiattendance.enterprise.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.enterprise.bean.AttendanceRecordBean;
import com.brideza.kafeiattendance.enterprise.bean.SubAttendanceRecordBean;
import com.brideza.kafeiattendance.util.TimeUtils;
import com.brideza.kafeiattendance.widget.MyLinearLayout;

import java.util.ArrayList;

// 员工考勤记录：每天一行，当天每次打卡一格
public class AttendanceRecordAdapter extends BaseAdapter{
	private ArrayList<AttendanceRecordBean> list = new ArrayList<AttendanceRecordBean>();
	private Context context;

	public AttendanceRecordAdapter(Context context) {
		super();
		this.context = context;
	}
	public void setList(ArrayList<AttendanceRecordBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public AttendanceRecordBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = View.inflate(context.getApplicationContext(), R.layout.item_attendance_record, null);
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		AttendanceRecordBean bean = getItem(position);
		holder.record_date.setText(bean.getDate());
		holder.record_week.setText(TimeUtils.getWeek(bean.getDate()));
		// A recycled row still holds the cells of the day it showed before, so these are removed
		// before the new ones are added.
		holder.record_ll.removeAllViews();
		ArrayList<SubAttendanceRecordBean> subList = bean.getListBean();
		// getListBean must not be null here; an empty list leaves the strip blank.
		for (int i = 0; i < subList.size(); i++) {
			SubAttendanceRecordBean subBean = subList.get(i);
			// Skips a record when conpareNowTime returns 0 for its date and its type is "40".
			// getKaoqin_ab_type must be non-null, because equals is called on it.
			if (TimeUtils.conpareNowTime(subBean.getDate()) == 0 && subBean.getKaoqin_ab_type().equals("40")) {
				continue;
			}
			MyLinearLayout mll = new MyLinearLayout(context, null);
			// Each cell's look is set from the approval progress, the type and the actual time of
			// the record.
			mll.setState(subBean.getKaoqin_ab_approve_prog(), subBean.getKaoqin_ab_type(),
					subBean.getActual_kaoqin_time());
			holder.record_ll.addView(mll);
		}
		return convertView;
	}
	class ViewHolder{
		TextView record_date,record_week;
		LinearLayout record_ll;

		public ViewHolder(View view) {
			record_date = (TextView) view.findViewById(R.id.record_date);
			record_week = (TextView) view.findViewById(R.id.record_week);
			record_ll = (LinearLayout) view.findViewById(R.id.record_ll);
			view.setTag(this);
		}
	}
}
