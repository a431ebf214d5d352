/*
 * Shows the companies a staff member belongs to, one CompanyBean per row, with an invitation state
 * label and an active marker. The constructor wires a click listener that opens the company detail
 * for a result unless the invitation code is 40. deletePosition takes a direct list index and
 * sends an invite feedback request only for rows whose code is 40. Data enters through setData or
 * addData, and both are followed by notifyDataSetChanged.
 */
package com.brideza.kafeiattendance.employee.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.employee.EnterpriseDetailActivity;
import com.brideza.kafeiattendance.employee.EnterpriseListActivity;
import com.brideza.kafeiattendance.employee.jsonbean.CompanyBean;
import com.brideza.kafeiattendance.http_protocol.EmployeeHttpHelper;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class CompanyListAdapter extends BaseAdapter {
	private Context context;
	private SwipeMenuListView listview;
	private List<CompanyBean> companyList = new ArrayList<CompanyBean>();
	
	public CompanyListAdapter(Context context, SwipeMenuListView listview){
		this.context = context;
		this.listview = listview;
		if(this.listview != null){
			listview.setOnItemClickListener(itemClickListener);
		}
	}

	@Override
	public int getCount() {
		
		return companyList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return companyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler holer = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_employee_enterpriselist_item, null);
			holer = new ViewHoler();
			holer.tv_briefname = (TextView) convertView.findViewById(R.id.my_iqye_list_name);
			holer.tv_invite_prog = (TextView) convertView.findViewById(R.id.my_iqye_list_zhuangtai);
			holer.iv_active = (ImageView) convertView.findViewById(R.id.my_iqye_list_isactive);
			convertView.setTag(holer);
		}else{
			holer = (ViewHoler) convertView.getTag();
		}
		CompanyBean mCompanyBean = companyList.get(position);
		if(mCompanyBean != null){
			// Falls back to the login email when the brief name is null or empty.
			if(TextUtils.isEmpty(mCompanyBean.com_brief_name)){
				holer.tv_briefname.setText(mCompanyBean.login_email);
			}else{
				holer.tv_briefname.setText(mCompanyBean.com_brief_name);
			}
			// invite_prog is parsed from a string; only 10, 20 and 40 get a label, and a null or
			// non-numeric value throws NumberFormatException.
			int invite_prog = Integer.parseInt(mCompanyBean.invite_prog);
			switch(invite_prog){
			case 10:
				holer.tv_invite_prog.setText("新邀请");
				break;
			case 20:
				holer.tv_invite_prog.setText("已接受");
				break;
			case 40:
				holer.tv_invite_prog.setText("已退出");
				break;
				
			}
			// An isactive of 1 shows the marker image and 0 hides it with INVISIBLE, so the row
			// keeps its layout space either way.
			int isactive = Integer.parseInt(mCompanyBean.isactive);
			switch(isactive){
			case 0:
				holer.iv_active.setVisibility(View.INVISIBLE);
				break;
			case 1:
				holer.iv_active.setVisibility(View.VISIBLE);
				break;
			}
		}
		
		
		return convertView;
	}
	
	class ViewHoler{
		TextView tv_briefname;
		TextView tv_invite_prog;
		ImageView iv_active;
	}
	
	/**
	 * Keeps the caller's list object, so a later addData appends into that same list.
	 */
	public void setData(List<CompanyBean> companyList){
		this.companyList = companyList;
		this.notifyDataSetChanged();
	}
	
	public void addData(List<CompanyBean> companyList){
		this.companyList.addAll(companyList);
		this.notifyDataSetChanged();
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is not a data row, so click position p reads item p-1, and positions past
			// the list size are ignored.
			if(position > 0 && position <= companyList.size()){
				CompanyBean mCompanyBean = companyList.get(position-1);
				// Rows whose invite_prog is "40" open nothing; those are also the only rows
				// deletePosition accepts.
				if(!mCompanyBean.invite_prog.equals("40")){
					Intent intent = new Intent(context,EnterpriseDetailActivity.class);
					intent.putExtra("com_brief_name", mCompanyBean.com_brief_name);
					intent.putExtra("com_detail_name", mCompanyBean.com_detail_name);
					intent.putExtra("staff_db_id", mCompanyBean.staff_db_id);
					((Activity)context).startActivityForResult(intent, EnterpriseListActivity.REQUESTCODE);
				}
			}
		}
	};

	/**
	 * Unlike the click handler, position here is a direct index into companyList with no offset;
	 * an index at or past the size is silently ignored.
	 */
	public void deletePosition(int position,Handler handler, int deleteSuccessInviteFeeback){
		if(companyList.size() > position && companyList.get(position) != null){
			CompanyBean mCompanyBean = companyList.get(position);
			if(mCompanyBean.invite_prog.equals("40")){
				// For a code-40 row, a feedback request is built with invite_prog 30 and both
				// flags set to 0, and the caller's handler and message code are handed to
				// requestDataByPost. This method does not remove the row from companyList itself.
				String invite_prog = "30";
				String isactive = "0";
				String isfirstaccept = "0";
				HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL,EmployeeHttpHelper.staff_invite_feedback(context, mCompanyBean.staff_db_id, invite_prog, isactive, isfirstaccept), handler, deleteSuccessInviteFeeback);
			}else{
				 Toast.makeText(context, "没有退出的企业不能删除", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
