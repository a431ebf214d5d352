/*
 * Supplies rows for a list of leave requests. Each row shows a date range, a label for the leave
 * type code and a coloured label for the approval progress code. The backing list starts empty and
 * is filled by setData, which swaps in the caller's list, or by addData, which appends to the
 * current list. Both call notifyDataSetChanged so the list view asks getCount and getView again.
 */
package com.brideza.kafeiattendance.enterprise.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.employee.jsonbean.DayOffBean;
import com.brideza.kafeiattendance.util.TimeUtils;
import com.brideza.kafeiattendance.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class LeaveRecordAdapter extends BaseAdapter{
	/**
	 * Starts empty so getCount returns 0 before any data arrives. After setData this is the
	 * caller's own list, so addData changes the caller's object too.
	 */
	private List<DayOffBean> dayoffList = new ArrayList<DayOffBean>();
	private Context context;
	private SwipeMenuListView listview;
	
	public LeaveRecordAdapter(Context context, SwipeMenuListView listview) {
		super();
		this.context = context;
		this.listview = listview;
	}

	@Override
	public int getCount() {
		return dayoffList.size();
	}

	@Override
	public Object getItem(int position) {
		return dayoffList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its three TextViews are looked up once, then stored in the
		// row's tag. A recycled row gets them back from the tag instead.
		ViewHoler holer;
		if(convertView == null ){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_qiye_leave_record, null);
			holer = new ViewHoler();
			holer.tv_date = (TextView) convertView.findViewById(R.id.my_dayoff_list_date);
			holer.tv_leixing = (TextView) convertView.findViewById(R.id.my_dayoff_list_leixing);
			holer.tv_prog = (TextView) convertView.findViewById(R.id.my_dayoff_list_pro);
			convertView.setTag(holer);
		}else{
			holer = (ViewHoler) convertView.getTag();
		}
		
		DayOffBean mDayOffBean = dayoffList.get(position);
		if(mDayOffBean!=null){
			String left = TimeUtils.getDate(mDayOffBean.from_datetime);
			// The start goes through TimeUtils.getDate and the end through TimeUtils.jianOneDay,
			// and the two are joined with a tilde.
			String right = TimeUtils.jianOneDay(mDayOffBean.to_datetime) ;
			String timetext = left + "~"+ right;
			holer.tv_date.setText(timetext);
			// leave_type is a numeric string, so parseInt throws NumberFormatException for null or
			// non-numeric text. Codes 10 to 110 in steps of 10 each set a fixed label; any other
			// code leaves the text unchanged.
			int LEAVE_TYPE = Integer.parseInt(mDayOffBean.leave_type);
			switch (LEAVE_TYPE) {
			case 10:
				holer.tv_leixing.setText("病假");
				
				break;
			case 20:
				holer.tv_leixing.setText("事假");
				
				break;
			case 30:
				holer.tv_leixing.setText("婚假");
				
				
				break;
			case 40:
				holer.tv_leixing.setText("产假");
				
				
				break;
			case 50:
				holer.tv_leixing.setText("出差");
				
				
				break;
			case 60:
				holer.tv_leixing.setText("年假");
				
				
				break;
			case 70:
				holer.tv_leixing.setText("倒休");
			
				break;
			case 80:
				holer.tv_leixing.setText("丧假");
				
				break;
			case 90:
				holer.tv_leixing.setText("工伤假");
			
				break;
			case 100:
				holer.tv_leixing.setText("探亲假");
			
				break;
			case 110:
				holer.tv_leixing.setText("其它");
			
				break;

			default:
				break;
			}
			
			// Codes 10, 20 and 30 each set both a label and a background colour; other codes set
			// neither.
			int LEAVE_APPROVE_PROG = Integer.parseInt(mDayOffBean.leave_approve_prog);
			switch (LEAVE_APPROVE_PROG) {
			case 10:
					holer.tv_prog.setText("已申请");
					holer.tv_prog.setBackgroundResource(R.color.zhengchang);
				break;
			case 20:
					holer.tv_prog.setText("已拒绝");
					holer.tv_prog.setBackgroundResource(R.color.bei_jujue);
				break;
			case 30:
					holer.tv_prog.setText("已批准");
					holer.tv_prog.setBackgroundResource(R.color.jieshi_pizhun);
				break;
			default:
				
				break;
			}
			
		}
		
		
		
		return convertView;
	}
	class ViewHoler{
		TextView tv_date,tv_leixing,tv_prog;
		
	}
	
	public void setData(List<DayOffBean> dayoffList) {
		this.dayoffList = dayoffList;
		notifyDataSetChanged();
	}
	/**
	 * Appends rather than replaces, so further pages add rows below the existing ones.
	 */
	public void addData(List<DayOffBean> dayoffList) {
		this.dayoffList.addAll(dayoffList);
		notifyDataSetChanged();
	}
	
}
