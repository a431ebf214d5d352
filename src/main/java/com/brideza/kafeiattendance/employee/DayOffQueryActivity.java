/*
 * Shows the current user's leave records for the date range held by the month picker. The records
 * are fetched by POST and answered through the Handler. onCreate builds the views, then
 * getData(true) sends request 808. The Handler parses that reply, sorts the records and fills the
 * adapter. Swipe-to-delete hands the same Handler and code 809 to the adapter, and a successful
 * delete triggers a quiet refetch. Two broadcast receivers are registered after the first request
 * and unregistered in onDestroy; each resets the range and reloads, as do pull-to-refresh and a
 * qualifying result from the detail screen.
 */
package com.brideza.kafeiattendance.employee;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.employee.adapter.DayOffListAdapter;
import com.brideza.kafeiattendance.employee.jsonbean.DayOffBean;
import com.brideza.kafeiattendance.employee.jsonbean.DayOffListBean;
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
import com.brideza.kafeiattendance.widget.swipemenulistview.SwipeMenu;
import com.brideza.kafeiattendance.widget.swipemenulistview.SwipeMenuCreator;
import com.brideza.kafeiattendance.widget.swipemenulistview.SwipeMenuItem;
import com.brideza.kafeiattendance.widget.swipemenulistview.SwipeMenuListView;
import com.brideza.kafeiattendance.widget.swipemenulistview.SwipeMenuListView.IXListViewListener;
import com.brideza.kafeiattendance.widget.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请假记录
 */
public class DayOffQueryActivity extends Activity implements IXListViewListener {
	/**
	 * Request code checked in onActivityResult; a reload happens only when this code comes back
	 * together with DayOffDetailActivity.RESULTCODE.
	 */
	public static final int REQUESTCODE = 101;
	private DayOffListAdapter adapter;
	private SwipeMenuListView listview;
	private MyProgressLayout progress;
	private TextView default_text,load_text;
	private MyDateMonthkLayout monthkLayout;
	private SlidingMenu menu;
	private ChangeQiyeBrodcast qiyeBrodcast;
	private LeaveOkBrodcast leaveOkBrodcast;
	private MyTopView top_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_employee_dayoffquery);
		initView();
		getData(true);
		initBroadcast();
	}

	/**
	 * Receivers are kept in fields so onDestroy can unregister them. One listens for
	 * "update_qiye_info" and the other for "main_broadcast"; each also requires a specific extra
	 * before it acts.
	 */
	private void initBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_qiye_info");
		qiyeBrodcast = new ChangeQiyeBrodcast();
		registerReceiver(qiyeBrodcast, filter);
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("main_broadcast");
		leaveOkBrodcast = new LeaveOkBrodcast();
		registerReceiver(leaveOkBrodcast, filter2);
	}

	private void initView() {
		// The side menu comes from MainActivity's static field, so menu.toggle() in the left
		// button depends on that field being set when this screen is built.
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
		top_view.setTitle("请假记录");
		monthkLayout=(MyDateMonthkLayout) findViewById(R.id.month_choose);
		// Both month arrows refetch with the placeholder shown; getData reads the new range from
		// monthkLayout itself.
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
		progress=(MyProgressLayout) findViewById(R.id.progress);
		default_text = (TextView) findViewById(R.id.default_text);
		load_text = (TextView) findViewById(R.id.load_text);
		load_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Taps reload only when the placeholder shows the default string, which the
				// Handler sets after each response. While it reads "正在加载..." taps do nothing, so
				// this button cannot stack requests.
				if(default_text.getText().toString().equals(getResources().getString(R.string.default_text))){
					getData(true);
				}
			}
		});
		listview = (SwipeMenuListView) findViewById(R.id.employee_dayoff_list);
		adapter = new DayOffListAdapter(this, listview);
		listview.setAdapter(adapter);
		listview.setXListViewListener(this);
		// Paging is off, so the whole range arrives in one response.
		listview.setPullLoadEnable(false);
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// Each row gets one 90 dp delete button; as the only item it has index 0, which is
				// the case handled in the click listener.
				SwipeMenuItem item1 = new SwipeMenuItem(getApplicationContext());
				item1.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
				item1.setWidth(dp2px(90));
				item1.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(item1);
			}
		};
		listview.setMenuCreator(creator);
		listview.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// delete
					String com_id=SaveUserInfo.getInstance(DayOffQueryActivity.this).getCOM_ID();
					String staff_db_id=SaveUserInfo.getInstance(DayOffQueryActivity.this).getSTAFF_DB_ID();
					adapter.deletePosition(position,handler,com_id,staff_db_id,809);
					break;
				}
				return false;
			}
		});
	}
	
	/**
	 * Every network reply for this screen lands here, and msg.what selects list (808), failure or
	 * delete result (809). The common tail after the switch runs for every message.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 808://请假列表
				if(msg.obj!=null){
					//解析返回的数据
					String jsonstr=(String) msg.obj;
					System.out.println("请假列表===="+jsonstr);
					try {
						JSONObject json=new JSONObject(jsonstr);
						// Only a "result" equal to "success" is parsed into beans; any other reply
						// is passed to EmployeeHttpHelper.netfailToDo.
						if("success".equals(json.opt("result"))){
							DayOffListBean dayOfflistBean=GsonUtils.json2Bean(jsonstr, DayOffListBean.class);
							// A null or empty record still yields a new empty list for setData, so
							// stale rows are cleared. Non-empty lists are sorted by DayOffBean's
							// natural order.
							List<DayOffBean> record = new ArrayList<DayOffBean>();
							if(dayOfflistBean.record!=null&&dayOfflistBean.record.size()>0){
								record=dayOfflistBean.record;
								Collections.sort(record);
							}
							adapter.setData(record);
							//显示加载结果
							if(dayOfflistBean.record!=null&&dayOfflistBean.record.size()>0){
								default_text.setVisibility(View.GONE);
								load_text.setVisibility(View.GONE);
								listview.setVisibility(View.VISIBLE);
							}
						}else{
							EmployeeHttpHelper.netfailToDo(json, DayOffQueryActivity.this, true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case HttpProtocol.REQUEST_ISFAIL://请求失败
				Toast.makeText(getApplicationContext(), "数据请求失败", Toast.LENGTH_SHORT).show();
				break;
			// A successful delete reloads with getData(false), so the list is refreshed without
			// being hidden behind the placeholder.
			case 809://删除结果
				if(msg.obj!=null){
					//解析返回的数据
					String jsonstr=(String) msg.obj;
					System.out.println("邀请反馈结果===="+jsonstr);
					try {
						JSONObject json=new JSONObject(jsonstr);
						if("success".equals(json.opt("result"))){
							//请求成功
							getData(false);
						}else{
							EmployeeHttpHelper.netfailToDo(json, DayOffQueryActivity.this,true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
			// Runs for any message, including unknown codes and JSON errors, so the spinner is
			// stopped. Restoring the default text is what lets load_text retry again.
			progress.stop();
			default_text.setText(getResources().getString(R.string.default_text));
		};
	};
	
	/**
	 * When is_Viewplace is true, the list is hidden and the spinner and loading text are shown;
	 * false keeps the current view. Without a network it only toasts and returns, so the spinner
	 * never starts. Missing ids only log, and no request is sent.
	 */
	private void getData(boolean is_Viewplace) {
		if(!NetWorkUtil.isNetworkValidate(getApplicationContext())){
			Toast.makeText(getApplicationContext(), "网络不可用", Toast.LENGTH_SHORT).show();
			return;
		}
		// Uses whatever range monthkLayout holds now, so callers that want the default range call
		// initDate first.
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
			HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, EmployeeHttpHelper.leave_history_get(this, com_id, staff_db_id, ref_from_datetime, ref_to_datetime), handler, 808);
		}else{
			System.out.println("ExceptionFragment---企业信息不存在");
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
		// Hides the pull indicator after a fixed 2000 ms, whether or not the response has arrived.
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
		// Both the request code and the detail screen's result code must match before anything
		// reloads.
		if(requestCode==REQUESTCODE&&resultCode==DayOffDetailActivity.RESULTCODE){
			getData(false);
		}
	}
	
	@Override
	protected void onDestroy() {
		if(qiyeBrodcast!=null){
			unregisterReceiver(qiyeBrodcast);
		}
		if(leaveOkBrodcast!=null){
			unregisterReceiver(leaveOkBrodcast);
		}
		super.onDestroy();
	}
	
	class ChangeQiyeBrodcast extends BroadcastReceiver{
		public void onReceive(android.content.Context context, Intent intent) {
			// Resets the range and empties the adapter before reloading with the placeholder
			// shown.
			if(intent!=null&&intent.hasExtra("update_qiye_info")){
				monthkLayout.initDate();
				adapter.clearData();
				getData(true);
			}
		}
	}
	
	class LeaveOkBrodcast extends BroadcastReceiver{
		public void onReceive(android.content.Context context, Intent intent) {
			// Acts only when the intent carries the "go_to_dayoff_list" extra; it then resets and
			// reloads the same way as the other receiver.
			if(context!=null&&intent.hasExtra("go_to_dayoff_list")){
				monthkLayout.initDate();
				adapter.clearData();
				getData(true);
			}
		}
	}
}
