/*
 * Lists the user's own leave requests, one DayOffBean per row, each showing a date range, a leave
 * type label and a coloured progress badge. The constructor installs a click listener that opens
 * the leave detail for a result under DayOffQueryActivity.REQUESTCODE. deletePosition sends a
 * removal request only for requests still at progress 10. setData, addData and clearData replace,
 * extend or empty the backing list, and each triggers notifyDataSetChanged.
 */
package com.brideza.kafeiattendance.employee.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.employee.DayOffDetailActivity;
import com.brideza.kafeiattendance.employee.DayOffQueryActivity;
import com.brideza.kafeiattendance.employee.jsonbean.DayOffBean;
import com.brideza.kafeiattendance.http_protocol.EmployeeHttpHelper;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.util.TimeUtils;
import com.brideza.kafeiattendance.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class DayOffListAdapter extends BaseAdapter {
	private Context context;
	private SwipeMenuListView listview;
	private List<DayOffBean> dayoffList = new ArrayList<DayOffBean>();
	
	public DayOffListAdapter(Context context, SwipeMenuListView listview){
		this.context = context;
		this.listview = listview;
		if(this.listview != null){
			listview.setOnItemClickListener(itemClickListener);
		}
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
		ViewHoler holer = null;
		if(convertView == null){
			// A new row caches its three TextViews in a holder kept as the view tag, and a
			// recycled row reads that holder back instead of looking the views up again.
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_employee_dayofflist_item, null);
			holer = new ViewHoler();
			holer.tv_date = (TextView) convertView.findViewById(R.id.my_dayoff_list_date);
			holer.tv_leixing = (TextView) convertView.findViewById(R.id.my_dayoff_list_leixing);
			holer.tv_prog = (TextView) convertView.findViewById(R.id.my_dayoff_list_pro);
			convertView.setTag(holer);
		}else{
			holer = (ViewHoler) convertView.getTag();
		}
		DayOffBean mDayOffBean = dayoffList.get(position);
		if(mDayOffBean != null){
			// The shown range joins TimeUtils.getDate of the start with TimeUtils.jianOneDay of
			// the end, separated by a tilde, as in left~right.
			String left = TimeUtils.getDate(mDayOffBean.from_datetime);
			String right = TimeUtils.jianOneDay(mDayOffBean.to_datetime);
			String time = left + "~" + right;
			holer.tv_date.setText(time);
			// The leave_type codes 10 to 110 match those used in ApproveListAdapter; other codes
			// set no text, and a null or non-numeric string throws NumberFormatException.
			int LEAVE_TYPE = Integer.parseInt(mDayOffBean.leave_type);
			switch(LEAVE_TYPE){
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
			}
			// Progress values 10, 20 and 30 each set a label and one of three colour resources;
			// any other code changes neither.
			int LEAVE_APPROVE_PROG = Integer.parseInt(mDayOffBean.leave_approve_prog);
			switch(LEAVE_APPROVE_PROG){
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
			}
		}
		
		
		return convertView;
	}
	
	class ViewHoler{
		TextView tv_date;
		TextView tv_leixing;
		TextView tv_prog;
	}
	
	/**
	 * Keeps the caller's list object, so a later addData appends into it, and a null list would
	 * make getCount throw.
	 */
	public void setData(List<DayOffBean> dayoffList){
		this.dayoffList = dayoffList;
		this.notifyDataSetChanged();
	}
	
	public void addData(List<DayOffBean> dayoffList){
		this.dayoffList.addAll(dayoffList);
		this.notifyDataSetChanged();
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is treated as a non-data row, so click position p opens item p-1; for
			// example, position 1 shows the first request.
			if(position > 0 && position <= dayoffList.size()){
				DayOffBean mDayOffBean = dayoffList.get(position-1);
				// Every row opens the detail screen, whatever its progress; only the leave fields
				// are passed as extras.
				Intent intent = new Intent(context,DayOffDetailActivity.class);
				intent.putExtra("leave_id", mDayOffBean.leave_id);
				intent.putExtra("from_datetime", mDayOffBean.from_datetime);
				intent.putExtra("to_datetime", mDayOffBean.to_datetime);
				intent.putExtra("leave_type", mDayOffBean.leave_type);
				intent.putExtra("leave_approve_prog", mDayOffBean.leave_approve_prog);
				((Activity)context).startActivityForResult(intent, DayOffQueryActivity.REQUESTCODE);
			}
		}
	};

	/**
	 * position is a direct list index, not a click position. com_id and staff_db_id are passed
	 * through to leave_remove together with the row's leave_id.
	 */
	public void deletePosition(int position,Handler handler,String com_id,String staff_db_id, int deleteSuccessFeeback){
		if(dayoffList.size() > position && dayoffList.get(position) != null){
			DayOffBean mDayOffBean = dayoffList.get(position);
			// Only requests whose progress is still "10" are sent for removal; any other row gets
			// a short toast and no request. The row stays in dayoffList after this call.
			if(mDayOffBean.leave_approve_prog.equals("10")){
				HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, EmployeeHttpHelper.leave_remove(context, com_id, staff_db_id, mDayOffBean.leave_id), handler, deleteSuccessFeeback);
			}else{
				 Toast.makeText(context, "只有未批示的才能删除", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Replaces the list with a new empty one rather than clearing the current object, so a list
	 * passed earlier to setData keeps its contents.
	 */
	public void clearData(){
		this.dayoffList = new ArrayList<DayOffBean>();
		this.notifyDataSetChanged();
	}

}
