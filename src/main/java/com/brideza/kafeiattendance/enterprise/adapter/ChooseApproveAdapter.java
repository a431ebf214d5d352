package com.brideza.kafeiattendance.enterprise.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.enterprise.bean.QiYeStaffBean;

import java.util.ArrayList;

// 选择审批人列表
public class ChooseApproveAdapter extends BaseAdapter{
	private ArrayList<QiYeStaffBean> list = new ArrayList<QiYeStaffBean>();
	private Context context ;

	public ChooseApproveAdapter(Context context) {
		super();
		this.context = context;
	}
	public void setList(ArrayList<QiYeStaffBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = View.inflate(context.getApplicationContext(), R.layout.item_choose_approve, null);
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		QiYeStaffBean bean = (QiYeStaffBean) getItem(position);
		holder.approve_staff_id.setText(bean.getStaff_id());
		if(bean.getName()!=null&&bean.getName().length()>0){
			holder.approve_name.setText(bean.getName());
		}else{
			holder.approve_name.setText(bean.getLogin_email());
		}
		return convertView;
	}
	class ViewHolder{
		TextView approve_name,approve_staff_id;

		public ViewHolder(View view) {
			approve_name = (TextView) view.findViewById(R.id.approve_name);
			approve_staff_id = (TextView) view.findViewById(R.id.approve_staff_id);
			view.setTag(this);
		}
	}
}
