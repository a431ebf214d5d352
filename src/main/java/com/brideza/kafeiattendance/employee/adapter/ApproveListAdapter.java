/*
 * Feeds a pull-to-refresh list with mixed approval rows, where each KaoqinAndLeaveBean is either
 * an attendance explanation (beanType 0) or a leave request (beanType 1). getView turns each
 * bean's numeric string codes into fixed labels and status colours. The click listener, installed
 * by the constructor, opens the matching detail activity for a result under
 * EmployeeApproveActivity.REQUESTCODE. The list is replaced by setData, extended by addData and
 * emptied by clearData, and each of these calls notifyDataSetChanged so the view redraws.
 */
package com.brideza.kafeiattendance.employee.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.employee.ApproveKaoDetailActivity;
import com.brideza.kafeiattendance.employee.ApproveQingDetailActivity;
import com.brideza.kafeiattendance.employee.EmployeeApproveActivity;
import com.brideza.kafeiattendance.employee.jsonbean.KaoqinAndLeaveBean;
import com.brideza.kafeiattendance.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The context passed in must be an Activity, because row clicks cast it in order to start detail
 * screens for a result.
 */
public class ApproveListAdapter extends BaseAdapter {
	private Context context;
	private XListView listview;
	/**
	 * Starts empty so getCount returns 0 before any data arrives; setData later swaps in the
	 * caller's list object rather than copying it.
	 */
	private List<KaoqinAndLeaveBean> kaoleaveList = new ArrayList<KaoqinAndLeaveBean>();
	
	public ApproveListAdapter(Context context, XListView listview){
		this.context = context;
		this.listview = listview;
		// A null list view is accepted; rows still render, but no click handling is installed.
		if(this.listview != null){
			listview.setOnItemClickListener(itemClickListener);
		}
	}

	@Override
	public int getCount() {
		
		return kaoleaveList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return kaoleaveList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a new row is inflated and its five TextViews are cached in a holder
		// stored as the view tag, and a reused row gets that holder back. Every branch below must
		// therefore set each label it shows, or the previous row's text remains.
		ViewHoler holer = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_employee_approvelist_item, null);
			holer = new ViewHoler();
			holer.tv_showtimename = (TextView) convertView.findViewById(R.id.my_approve_list_showtimename);
			holer.tv_date = (TextView) convertView.findViewById(R.id.my_approve_list_date);
			holer.tv_name = (TextView) convertView.findViewById(R.id.my_approve_list_name);
			holer.tv_leixing = (TextView) convertView.findViewById(R.id.my_approve_list_leixing);
			holer.tv_shenpi = (TextView) convertView.findViewById(R.id.my_approve_list_shenpi);
			convertView.setTag(holer);
		}else{
			holer = (ViewHoler) convertView.getTag();
		}
		KaoqinAndLeaveBean bean = kaoleaveList.get(position);
		// Rows with a null bean, or a beanType other than 0 or 1, are returned without being
		// filled in.
		if(bean != null){
			switch(bean.beanType){
			case 0:
				holer.tv_showtimename.setText("考勤解释时间：");
				// When the name is null or empty, the login email is shown in its place.
				if(TextUtils.isEmpty(bean.name )){
					String email = bean.login_email;
					holer.tv_name.setText(email);
				}else{
					holer.tv_name.setText(bean.name);
				}
				holer.tv_date.setText(bean.OrderDT);
				String kao_leixing = "";
				// The abnormality type arrives as a numeric string; a null or non-numeric value
				// makes parseInt throw NumberFormatException. Codes outside 10 to 70 leave the
				// label empty.
				int kaoType = Integer.parseInt(bean.kaoqin_ab_type);
				switch(kaoType){
				case 10:
					kao_leixing = "正常";
					break;
				case 20:
					kao_leixing = "提前打卡";
					break;
				case 30:
					kao_leixing = "延后打卡";
					break;
				case 40:
					kao_leixing = "未打卡";
					break;
				case 50:
					kao_leixing = "请假";
					break;
				case 60:
					kao_leixing = "新终端";
					break;
				case 70:
					kao_leixing = "时间不够";
					break;
				}
				holer.tv_leixing.setText(kao_leixing);
				String protext = "";
				// The progress code picks both the label and the badge colour: 10 and 20 share one
				// colour, 30 and 40 each have their own, and 50 clears the background with
				// resource 0.
				int proType = Integer.parseInt(bean.kaoqin_ab_approve_prog);
				switch(proType){
				case 10:
					protext = "未解释";
					holer.tv_shenpi.setBackgroundResource(R.color.zhengchang);
					break;
				case 20:
					protext = "已解释";
					holer.tv_shenpi.setBackgroundResource(R.color.zhengchang);
					break;
				case 30:
					protext = "已拒绝";
					holer.tv_shenpi.setBackgroundResource(R.color.bei_jujue);
					break;
				case 40:
					protext = "已批准";
					holer.tv_shenpi.setBackgroundResource(R.color.jieshi_pizhun);
					break;
				case 50:
					protext = "请假导致";
					holer.tv_shenpi.setBackgroundResource(0);
					break;
				}
				holer.tv_shenpi.setText(protext);
				break;
			case 1:
				holer.tv_showtimename.setText("请假申请时间：");
				if(TextUtils.isEmpty(bean.name )){
					String email = bean.login_email;
					holer.tv_name.setText(email);
				}else{
					holer.tv_name.setText(bean.name);
				}
				holer.tv_date.setText(bean.OrderDT);
				String qing_leixing = "";
				// Leave types run from 10 to 110 in steps of 10; any other code, for example 15,
				// yields an empty label.
				int LEAVE_TYPE = Integer.parseInt(bean.leave_type);
				switch(LEAVE_TYPE){
				case 10: 
					qing_leixing = "病假";
					break;
				case 20:
					qing_leixing = "事假";
					break;
				case 30:
					qing_leixing = "婚假";
					break;
				case 40: 
					qing_leixing = "产假";
					break;
				case 50: 
					qing_leixing = "出差";
					break;
				case 60:
					qing_leixing = "年假";
					break;
				case 70: 
					qing_leixing = "倒休";
					break;
				case 80: 
					qing_leixing = "丧假";
					break;
				case 90:
					qing_leixing = "工伤假";
					break;
				case 100: 
					qing_leixing = "探亲假";
					break;
				case 110: 
					qing_leixing = "其它";
					break;
				}
				holer.tv_leixing.setText(qing_leixing);
				String qing_pro = "";
				// Leave progress has only three states, 10, 20 and 30, and these reuse the same
				// three colour resources as the attendance branch.
				int QING_PRO = Integer.parseInt(bean.leave_approve_prog);
				switch(QING_PRO){
				case 10:
					qing_pro = "已申请";
					holer.tv_shenpi.setBackgroundResource(R.color.zhengchang);
					break;
				case 20:
					qing_pro = "已拒绝";
					holer.tv_shenpi.setBackgroundResource(R.color.bei_jujue);
					break;
				case 30:
					qing_pro = "已批准";
					holer.tv_shenpi.setBackgroundResource(R.color.jieshi_pizhun);
					break;
				}
				holer.tv_shenpi.setText(qing_pro);
				break;
			}
			
			
		}
		
		return convertView;
	}
	
	class ViewHoler{
		TextView tv_date;
		TextView tv_showtimename;
		TextView tv_name;
		TextView tv_leixing;
		TextView tv_shenpi;
	}
	
	/**
	 * Keeps the given list object itself, so later addData calls append into the caller's list.
	 * Passing null would make getCount throw.
	 */
	public void setData(List<KaoqinAndLeaveBean> kaoleaveList){
		this.kaoleaveList = kaoleaveList;
		this.notifyDataSetChanged();
	}
	
	public void addData(List<KaoqinAndLeaveBean> kaoleaveList){
		this.kaoleaveList.addAll(kaoleaveList);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Swaps in a new empty list instead of clearing the old one, so a list handed earlier to
	 * setData keeps its contents.
	 */
	public void clearData(){
		this.kaoleaveList = new ArrayList<KaoqinAndLeaveBean>();
		this.notifyDataSetChanged();
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is treated as a non-data row, so click position p maps to item p-1; for
			// example, the first bean sits at position 1. Positions past the list size are
			// ignored.
			if(position > 0 && position <= kaoleaveList.size()){
				KaoqinAndLeaveBean bean = kaoleaveList.get(position-1);
				// The extras sent depend on beanType, but both launches use the same request code,
				// so the host activity receives the result either way.
				if(bean.beanType == 0){
					Intent intent = new Intent(context,ApproveKaoDetailActivity.class);//考勤
					intent.putExtra("kaoqin_id", bean.kaoqin_id);
					intent.putExtra("actual_kaoqin_id", bean.actual_kaoqin_id);
					intent.putExtra("name", bean.name);
					intent.putExtra("kaoqin_date", bean.kaoqin_date);
					intent.putExtra("kaoqin_ab_type", bean.kaoqin_ab_type);
					intent.putExtra("kaoqin_ab_approve_prog ", bean.kaoqin_ab_approve_prog);
					intent.putExtra("login_email ", bean.login_email);
					((Activity)context).startActivityForResult(intent, EmployeeApproveActivity.REQUESTCODE);
				}else if(bean.beanType == 1){
					Intent intent = new Intent(context,ApproveQingDetailActivity.class);//请假
					intent.putExtra("leave_id", bean.leave_id);
					intent.putExtra("from_datetime", bean.from_datetime);
					intent.putExtra("to_datetime", bean.to_datetime);
					intent.putExtra("leave_type", bean.leave_type);
					intent.putExtra("name", bean.name);
					intent.putExtra("leave_approve_prog", bean.leave_approve_prog);
					intent.putExtra("login_email ", bean.login_email);
					((Activity)context).startActivityForResult(intent, EmployeeApproveActivity.REQUESTCODE);
				}
			}
		}
	};

}
