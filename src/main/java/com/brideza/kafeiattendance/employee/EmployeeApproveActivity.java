/*
 * Shows the approval list for the month range held by monthkLayout, requested by POST with code
 * 812 and answered through the Handler. The reply carries two record lists, kaoqin_record and
 * leave_record. mergeKaoinLeave copies both into one KaoqinAndLeaveBean list tagged by beanType,
 * which is then sorted and handed to the adapter. Reloads come from the month arrows, the retry
 * text and pull-to-refresh. Results from the two approve detail screens also reload, as does an
 * "update_qiye_info" broadcast registered after the first request and unregistered in onDestroy.
 */
package com.brideza.kafeiattendance.employee;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.employee.adapter.ApproveListAdapter;
import com.brideza.kafeiattendance.employee.jsonbean.ApproveListBean;
import com.brideza.kafeiattendance.employee.jsonbean.ApprovekaoqinBean;
import com.brideza.kafeiattendance.employee.jsonbean.ApproveleaveBean;
import com.brideza.kafeiattendance.employee.jsonbean.KaoqinAndLeaveBean;
import com.brideza.kafeiattendance.http_protocol.EmployeeHttpHelper;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.util.GsonUtils;
import com.brideza.kafeiattendance.util.NetWorkUtil;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.brideza.kafeiattendance.widget.MyDateMonthkLayout;
import com.brideza.kafeiattendance.widget.MyDateMonthkLayout.ChooseMonthCallckListener;
import com.brideza.kafeiattendance.widget.MyTopView;
import com.brideza.kafeiattendance.widget.SlidingMenu;
import com.brideza.kafeiattendance.widget.dialog.MyProgressLayout;
import com.brideza.kafeiattendance.widget.xlistview.XListView;
import com.brideza.kafeiattendance.widget.xlistview.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeApproveActivity extends Activity implements IXListViewListener{
	/**
	 * Request code checked in onActivityResult; a reload follows when ApproveKaoDetailActivity or
	 * ApproveQingDetailActivity returns its RESULTCODE under this code.
	 */
	public static final int REQUESTCODE = 102;
	private SlidingMenu menu;
	private RelativeLayout layout;
	private XListView listview;
	private TextView default_text,load_text;
	private MyProgressLayout progress;
	private ApproveListAdapter adapter;
	private MyDateMonthkLayout monthkLayout;
	private MyTopView top_view;
	private UpdateBroad updateBroad;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_employee_approvelist);
		initViews();
		getData(true);
		initBroadcast();
	}
	
	private void initBroadcast() {
		IntentFilter intent_filter=new IntentFilter();
		intent_filter.addAction("update_qiye_info");
		updateBroad=new UpdateBroad();
		registerReceiver(updateBroad, intent_filter);
	}
	
	private void initViews() {
		// menu.toggle() in the left button depends on MainActivity's static field being set when
		// this screen is built.
		menu = MainActivity.mMenu;
		top_view=(MyTopView) findViewById(R.id.top_view);
		top_view.setActivity(this);
		top_view.setRightVisibility(false);
		top_view.setLeftVisibility(true);
		top_view.setLeftBackground(getResources().getDrawable(R.drawable.main_menu));
		top_view.setLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				menu.toggle();
			}
		});
		top_view.setTitle("审批");
		monthkLayout=(MyDateMonthkLayout) findViewById(R.id.month_choose);
		// Either month arrow refetches with the placeholder shown, using the range monthkLayout
		// now holds.
		monthkLayout.setChooseCallListener(new ChooseMonthCallckListener() {
			@Override
			public void righCall() {
				getData(true);
			}
			
			@Override
			public void leftCall() {
				getData(true);
			}
		});
		listview = (XListView) findViewById(R.id.employee_approve_listView);
		adapter = new ApproveListAdapter(this,listview);
		listview.setAdapter(adapter);
		listview.setXListViewListener(this);
		// Paging is off, so one response carries the whole range.
		listview.setPullLoadEnable(false);
		progress=(MyProgressLayout) findViewById(R.id.progress);
		default_text = (TextView) findViewById(R.id.default_text);
		load_text = (TextView) findViewById(R.id.load_text);
		load_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reloads only when the placeholder shows the default string, which the Handler
				// sets after each response; taps during "正在加载..." are ignored.
				if(default_text.getText().toString().equals(getResources().getString(R.string.default_text))){
					getData(true);
				}
			}
		});
	}

	/**
	 * 处理审批列表请求结果
	 */
	private Handler handler=new Handler(){
		// msg.what selects failure or the 812 list reply; code 812 matches the one passed in
		// getData. The lines after the switch run for every message.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpProtocol.REQUEST_ISFAIL://请求失败
				Toast.makeText(getApplicationContext(), "数据请求失败", Toast.LENGTH_SHORT).show();
				break;
			case 812://审批列表
				if(msg.obj!=null){
					//解析返回的数据
					String jsonstr=(String) msg.obj;
					System.out.println("审批列表===="+jsonstr);
					try {
						JSONObject json=new JSONObject(jsonstr);
						// Only a "result" of "success" is parsed; any other reply goes to
						// EmployeeHttpHelper.netfailToDo.
						if("success".equals(json.opt("result"))){
							//解析数据
							ApproveListBean approveListBean = GsonUtils.json2Bean(jsonstr, ApproveListBean.class);
							//合并两个list
							List<KaoqinAndLeaveBean> lists = mergeKaoinLeave(approveListBean);
							//对全部数据进行排序
							Collections.sort(lists);
							// mergeKaoinLeave always returns a new list, so an empty reply clears
							// the adapter. For example, 2 kaoqin and 3 leave records become 5
							// beans, which are ordered by KaoqinAndLeaveBean's natural order.
							adapter.setData(lists);
							//显示加载结果
							if(lists.size()>0){
								default_text.setVisibility(View.GONE);
								load_text.setVisibility(View.GONE);
								listview.setVisibility(View.VISIBLE);
							}
						}else{
							EmployeeHttpHelper.netfailToDo(json, EmployeeApproveActivity.this, true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
			// Runs after any message, including JSON errors, stopping the spinner and restoring
			// the text that re-enables load_text.
			progress.stop();
			default_text.setText(getResources().getString(R.string.default_text));
		};
	};

	/**
	 * When is_Viewplace is true, the list is swapped for the spinner and loading text; false keeps
	 * the current view. Without a network it toasts and returns before touching the views. Missing
	 * ids only log, and no request is sent.
	 */
	private void getData(boolean is_Viewplace) {
		if(!NetWorkUtil.isNetworkValidate(getApplicationContext())){
			Toast.makeText(getApplicationContext(), "网络不可用", Toast.LENGTH_SHORT).show();
			return;
		}
		String ref_from_datetime=monthkLayout.getLeftDate();
		String ref_to_datetime=monthkLayout.getRightDate();
		String com_id=SaveUserInfo.getInstance(this).getCOM_ID();
		String staff_db_id=SaveUserInfo.getInstance(this).getSTAFF_DB_ID();
		if(!TextUtils.isEmpty(com_id)&&!TextUtils.isEmpty(staff_db_id)){
			if(is_Viewplace){
				listview.setVisibility(View.GONE);
				default_text.setVisibility(View.VISIBLE);
				load_text.setVisibility(View.VISIBLE);
				progress.start();
				default_text.setText("正在加载...");
			}
			HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, EmployeeHttpHelper.approve_get_list(this, com_id, staff_db_id, ref_from_datetime, ref_to_datetime), handler, 812);
		}else{
			System.out.println("EmployeeApproveActivity---企业信息不存在");
		}
	}
	
	/**
	 * Converts dp to pixels with the display density, for example 90 dp at density 2.0 gives 180
	 * px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	public void onRefresh() {
		// Stops the pull indicator after a fixed 2000 ms, independent of the response.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listview.stopRefresh();
			}
		}, 2000);
		// Resets the month range before the quiet reload.
		monthkLayout.initDate();
		getData(false);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 2000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==REQUESTCODE){
			// Either detail screen's result code reloads quietly; other results under this request
			// code are ignored.
			if(resultCode==ApproveKaoDetailActivity.RESULTCODE||resultCode==ApproveQingDetailActivity.RESULTCODE){
				getData(false);
			}
		}
	}

	/**
	 * 合并请假和考勤数据
	 */
	private List<KaoqinAndLeaveBean> mergeKaoinLeave(ApproveListBean approveListBean){
		// A null bean gives an empty list. Kaoqin items are added before leave items, and each
		// copy fills only the fields of its own type, leaving the others as a new
		// KaoqinAndLeaveBean has them.
		List<KaoqinAndLeaveBean> lists=new ArrayList<KaoqinAndLeaveBean>();
		if(approveListBean!=null){
			//添加考勤列表
			if(approveListBean.kaoqin_record!=null&&approveListBean.kaoqin_record.size()>0){
				for(ApprovekaoqinBean bean:approveListBean.kaoqin_record){
					KaoqinAndLeaveBean klBean=new KaoqinAndLeaveBean();
					// beanType 0 marks a bean built from a kaoqin record.
					klBean.beanType=0;
					klBean.OrderDT=bean.OrderDT;
					klBean.actual_kaoqin_id=bean.actual_kaoqin_id;
					klBean.kaoqin_ab_approve_prog=bean.kaoqin_ab_approve_prog;
					klBean.kaoqin_ab_type=bean.kaoqin_ab_type;
					klBean.kaoqin_date=bean.kaoqin_date;
					klBean.kaoqin_id=bean.kaoqin_id;
					klBean.name=bean.name;
					klBean.staff_id=bean.staff_id;
					klBean.login_email=bean.login_email;
					lists.add(klBean);
				}
			}
			//添加请假列表
			if(approveListBean.leave_record!=null&&approveListBean.leave_record.size()>0){
				for(ApproveleaveBean bean:approveListBean.leave_record){
					KaoqinAndLeaveBean klBean=new KaoqinAndLeaveBean();
					// beanType 1 marks a bean built from a leave record.
					klBean.beanType=1;
					klBean.OrderDT=bean.OrderDT;
					klBean.from_datetime=bean.from_datetime;
					klBean.leave_approve_prog=bean.leave_approve_prog;
					klBean.leave_id=bean.leave_id;
					klBean.leave_type=bean.leave_type;
					klBean.name=bean.name;
					klBean.staff_id=bean.staff_id;
					klBean.to_datetime=bean.to_datetime;
					klBean.login_email=bean.login_email;
					lists.add(klBean);
				}
			}
		}
		return lists;
	}
	
	@Override
	protected void onDestroy() {
		// The receiver is registered in initBroadcast and must be unregistered here.
		if(updateBroad!=null){
			unregisterReceiver(updateBroad);
		}
		super.onDestroy();
	};
	
	private class UpdateBroad extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only on intents carrying the "update_qiye_info" extra: it resets the range,
			// empties the adapter and reloads with the placeholder shown.
			if(intent!=null&&intent.hasExtra("update_qiye_info")){
				monthkLayout.initDate();
				adapter.clearData();
				getData(true);
			}
		}
	}
}
