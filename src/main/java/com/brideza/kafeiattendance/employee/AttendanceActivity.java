/*
 * Shows a list of attendance records and sends a punch request for a chosen record. getKaoData
 * sends request 806 with the company and staff IDs read from SaveUserInfo. The shared handler
 * parses the reply into mKaoqinInfoBean, sorts its rule_record list into the adapter, and switches
 * between the list and a placeholder. dakaFuntion builds request 817 from that stored bean and a
 * list position, and a successful reply triggers a quiet reload. Pull-down refresh and two
 * broadcast receivers, registered after the first load and unregistered in onDestroy, also reload
 * without the placeholder.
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
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.employee.adapter.KaoqinInfoAdapter;
import com.brideza.kafeiattendance.employee.jsonbean.KaoqinInfoBean;
import com.brideza.kafeiattendance.employee.jsonbean.RuleRecordBeanDaka;
import com.brideza.kafeiattendance.http_protocol.EmployeeHttpHelper;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.util.GsonUtils;
import com.brideza.kafeiattendance.util.NetWorkUtil;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.brideza.kafeiattendance.util.TimeUtils;
import com.brideza.kafeiattendance.widget.MyTopView;
import com.brideza.kafeiattendance.widget.SlidingMenu;
import com.brideza.kafeiattendance.widget.dialog.MyProgressLayout;
import com.brideza.kafeiattendance.widget.dialog.SpotsDialog;
import com.brideza.kafeiattendance.widget.xlistview.XListView;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明:考勤的Activity
 *
 *
 */
public class AttendanceActivity extends Activity implements XListView.IXListViewListener {

	private XListView xlistview;
	private MyTopView top_view;
	private SlidingMenu menu;
	private KaoqinInfoAdapter adapter;
	private LinearLayout layout_default;
	/**
	 * Loading animation; getKaoData starts it only when showDefault is true, and the handler stops
	 * it on every message.
	 */
	private MyProgressLayout progress;
	private TextView default_text, load_text;
	private UpdateBroad updateBroad;
	private DownBroadCast downBroadCast;
	/**
	 * Blocking spinner shown by dakaFuntion just before request 817; the handler dismisses it on
	 * any incoming message.
	 */
	private SpotsDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView adds content, otherwise Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_attendance2);

		initView();
	}

	/* 注册广播 */
	private void initBroadcast() {
		// 注册接收更新企业的广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_qiye_info");
		updateBroad = new UpdateBroad();
		registerReceiver(updateBroad, filter);
		// 注册接收更新打卡信息的广播
		IntentFilter filter_down = new IntentFilter();
		filter_down.addAction("down_daka_shuaxin");
		downBroadCast = new DownBroadCast();
		registerReceiver(downBroadCast, filter_down);
	}

	private void initView() {

		dialog = new SpotsDialog(this,R.style.SpotsDialogDefault);

		// 获取侧边栏
		menu = MainActivity.mMenu;

		top_view = (MyTopView) findViewById(R.id.top_view);
		top_view.setActivity(this);
		top_view.setRightVisibility(false);
		top_view.setLeftVisibility(true);
		top_view.setLeftBackground(getResources().getDrawable(R.drawable.main_menu));
		top_view.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 显示或隐藏侧边栏
				menu.toggle();
			}
		});
		top_view.setTitle("考勤");

		layout_default = (LinearLayout) findViewById(R.id.layout_default);
		progress = (MyProgressLayout) findViewById(R.id.progress);
		default_text = (TextView) findViewById(R.id.default_text);
		load_text = (TextView) findViewById(R.id.load_text);
		load_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The retry link reloads with the full loading placeholder.
				getKaoData(true);
			}
		});

		xlistview = (XListView) findViewById(R.id.attendance_listview);
		adapter = new KaoqinInfoAdapter(this);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		// Pull-up loading is off, so only pull-down refresh reaches this listener through
		// onRefresh.
		xlistview.setPullLoadEnable(false);

		// 获取考勤内容
		getKaoData(true);

		// Receivers are registered only after the first request has been sent.
		initBroadcast();

	}

	/* 获取考勤数据 */
	private void getKaoData(boolean showDefault) {
		// Without a network the method returns before touching the views, so no placeholder or
		// progress appears and the handler is not called.
		if (!NetWorkUtil.isNetworkValidate(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "网络不可用", Toast.LENGTH_SHORT).show();
			return;
		}

		// 从SharedPreferences中获取企业ID，用户ID
		String com_id = SaveUserInfo.getInstance(this).getCOM_ID();
		String staff_db_id = SaveUserInfo.getInstance(this).getSTAFF_DB_ID();
		System.out.println("com_id= " + com_id + " , staff_db_id = " + staff_db_id);
		// Missing IDs end the load silently; only a console line is printed.
		if (TextUtils.isEmpty(com_id) || TextUtils.isEmpty(staff_db_id)) {
			System.out.println("AttendanceActivity---企业信息不存在");
			return;
		}

		// True hides the list and shows the loading text, retry link and progress; false leaves
		// the current list on screen during the reload.
		if(showDefault){
			xlistview.setVisibility(View.GONE);
			default_text.setVisibility(View.VISIBLE);
			load_text.setVisibility(View.VISIBLE);
			progress.start();
			default_text.setText("正在加载...");
		}
		
		// The reply is routed to the handler below with code 806.
		String url = HttpProtocol.SERVER_URL;
		// 806: 考勤信息请求
		HttpProtocol.requestDataByPost(url,
				EmployeeHttpHelper.kaoqin_info(this, com_id, staff_db_id),
				handler, 806);
	}

	/**
	 * Holds the last successful 806 reply. dakaFuntion reads records and the server time from it;
	 * while it is still null, a punch does nothing.
	 */
	private KaoqinInfoBean mKaoqinInfoBean = null;
	private Handler handler = new Handler() {

		// Every message first dismisses the punch dialog and stops the progress animation, so
		// failures also clear the loading UI.
		public void handleMessage(Message msg) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if(progress!=null){
				progress.stop();
			}
			switch (msg.what) {
			// 考勤信息
			case 806:

				if (msg.obj != null) {
					String jsonstr = (String) msg.obj;
					System.out.println("考勤信息====" + jsonstr);

					try {
						JSONObject json = new JSONObject(jsonstr);
						if ("success".equals(json.opt("result"))) {
							mKaoqinInfoBean = GsonUtils.json2Bean(jsonstr,
									KaoqinInfoBean.class);
							setData2View(mKaoqinInfoBean);
							// A non-empty list shows the records. Otherwise the server's comment
							// replaces the loading text, and the retry link is hidden.
							if (mKaoqinInfoBean.rule_record != null
									&& mKaoqinInfoBean.rule_record.size() > 0) {
								layout_default.setVisibility(View.GONE);
								xlistview.setVisibility(View.VISIBLE);
							} else {
								xlistview.setVisibility(View.GONE);
								
								layout_default.setVisibility(View.VISIBLE);
								default_text.setVisibility(View.VISIBLE);
								load_text.setVisibility(View.GONE);
								String text = json.optString("comment");
								default_text.setText(text);
								default_text.setTextSize(16);
								default_text.setTextColor(getResources().getColor(R.color.bg_000000));
							}
						} else {
							// For any result other than success, the server's comment is shown and
							// the whole reply is passed to netfailToDo.
							Toast.makeText(getApplicationContext(),
									(CharSequence) json.opt("comment"),
									Toast.LENGTH_SHORT).show();
							EmployeeHttpHelper.netfailToDo(json, AttendanceActivity.this, true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that is not valid JSON comes back into this handler as
						// REQUEST_ISFAIL, which shows the generic failure toast.
						sendEmptyMessage(HttpProtocol.REQUEST_ISFAIL);
					}
				}

				break;
			// 打卡结果
			case 817:

				if (msg.obj != null) {
					String jsonstr = (String) msg.obj;
					System.out.println("打卡信息====" + jsonstr);

					try {
						JSONObject json = new JSONObject(jsonstr);
						if ("success".equals(json.opt("result"))) {
							Toast.makeText(getApplicationContext(), "打卡成功",
									Toast.LENGTH_SHORT).show();
							// The reload uses false, so the list stays visible while the updated
							// states arrive.
							getKaoData(false);
						} else {
							Toast.makeText(getApplicationContext(),
									(CharSequence) json.opt("comment"),
									Toast.LENGTH_SHORT).show();
							EmployeeHttpHelper.netfailToDo(json, AttendanceActivity.this, true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						sendEmptyMessage(HttpProtocol.REQUEST_ISFAIL);
					}

				}

				break;

			// 网络请求失败
			case HttpProtocol.REQUEST_ISFAIL:
				Toast.makeText(getApplicationContext(), "数据请求失败",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}

		};
	};

	protected void setData2View(KaoqinInfoBean mKaoqinInfoBean) {
		if (mKaoqinInfoBean != null) {
			if (mKaoqinInfoBean.server_datetime != null
					&& mKaoqinInfoBean.server_datetime.length() > 0) {
                // The title date comes from the server's time, not the device clock.
                top_view.setTitle("考勤" + "  " + TimeUtils.getDayAndMonth(mKaoqinInfoBean.server_datetime));
			}
			if (mKaoqinInfoBean.rule_record != null) {
				List<RuleRecordBeanDaka> ruleList = mKaoqinInfoBean.rule_record;
				// Sorting in place also reorders mKaoqinInfoBean.rule_record, which dakaFuntion
				// indexes by position. The order is RuleRecordBeanDaka's natural order.
				Collections.sort(ruleList);
				adapter.setData(ruleList);
			}
		}

	}

	/**
	 * 
	 * 打卡功能
	 * 
	 * @param postion
	 */
	public void dakaFuntion(int postion) {

		if (!NetWorkUtil.isNetworkValidate(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "网络不可用", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		RuleRecordBeanDaka mRuleRecordBean = null;
		if (mKaoqinInfoBean != null) {
			// The position must be a valid index into rule_record, as it was sorted by
			// setData2View. The client time sent below is the server time from the last load, not
			// the device clock.
			mRuleRecordBean = mKaoqinInfoBean.rule_record.get(postion);
		} else {
			return;
		}
		// 获取WiFi网关MAC地址wifi_macip
		String wifi_macip = NetWorkUtil.getRouterMac(getApplicationContext());
		// 获取手机自身MAC地址phone_macip
		String phone_macip = NetWorkUtil
				.getWifiMacAddress(getApplicationContext());
		// 当前时间
		String client_datetime = mKaoqinInfoBean.server_datetime;
		// 左边界限时间
		String left_time = mRuleRecordBean.left_time;
		// 右边边界限时间
		String right_time = mRuleRecordBean.right_time;
		// 预计上班规则ID
		String kaoqin_id = mRuleRecordBean.kaoqin_id;
		// 打卡实际上班规则记录ID
		String actual_kaoqin_id = mRuleRecordBean.actual_kaoqin_id;
		// 考勤类型
		String kaoqin_type = mRuleRecordBean.kaoqin_type;
		// 是否为最后一条规则 1，0
		String is_last = "1";
		// 第一条记录的考勤时间
		String first_kaoqin_time = "1";
		// Example: with three records, position 2 sends is_last "1", and positions 0 and 1 send
		// "0". A single record at position 0 also sends "0" because the position > 0 test fails.
		// Both branches take first_kaoqin_time from record 0.
		if (postion > 0 && postion == mKaoqinInfoBean.rule_record.size() - 1) {
			is_last = "1";
			first_kaoqin_time = mKaoqinInfoBean.rule_record.get(0).actual_kaoqin_time;
		} else {
			is_last = "0";
			first_kaoqin_time = mKaoqinInfoBean.rule_record.get(0).actual_kaoqin_time;
		}

		// 从SharedPreferences中获取企业ID，用户ID
		String com_id = SaveUserInfo.getInstance(this).getCOM_ID();
		String staff_db_id = SaveUserInfo.getInstance(this).getSTAFF_DB_ID();
		// The IDs are checked only after the MAC addresses and record fields have been gathered;
		// if either ID is missing, nothing is sent.
		if (TextUtils.isEmpty(com_id) || TextUtils.isEmpty(staff_db_id)) {
			System.out.println("AttendanceActivity---企业信息不存在");
			return;
		}

		// The dialog stays up until the handler receives the 817 reply or any other message.
		dialog.show();
		String url = HttpProtocol.SERVER_URL;
		// 817: 打卡请求
		HttpProtocol.requestDataByPost(url,
				EmployeeHttpHelper.kaoqin_do(this, com_id, staff_db_id,
						wifi_macip, phone_macip, client_datetime, left_time,
						right_time, kaoqin_id, actual_kaoqin_id, kaoqin_type,
						is_last, first_kaoqin_time), handler,
				817);

	}

	@Override
	public void onLoadMore() {
		// Because pull-up loading is disabled, this only ends any refresh indicator after two
		// seconds.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				xlistview.stopRefresh();
			}
		}, 2000);
	}

	@Override
	public void onRefresh() {
		// The refresh indicator stops on a fixed two-second timer, whether or not the 806 reply
		// has arrived.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				xlistview.stopRefresh();
			}
		}, 2000);
		getKaoData(false);
	}

	/* 创建更新企业信息的广播类 */
	private class UpdateBroad extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			// The intent must also carry an extra with the same name as the action; the action
			// alone does nothing.
			if (intent != null && intent.hasExtra("update_qiye_info")) {
				
				if(adapter == null){
					adapter = new KaoqinInfoAdapter(AttendanceActivity.this);
				}
				// Stale rows are cleared before the quiet reload, so they are not shown while the
				// request runs.
				adapter.clearData();
				getKaoData(false);
			}

		}

	}
	
	/* 创建更新打卡状态的广播类 */
	private class DownBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Same extra check as UpdateBroad, but the current rows stay visible during the
			// reload.
			if (intent != null && intent.hasExtra("down_daka_shuaxin")) {
				getKaoData(false);
			}

		}

	}

	@Override
	protected void onDestroy() {
		// Unregisters each receiver created in initBroadcast.
		if (updateBroad != null) {
			unregisterReceiver(updateBroad);
		}
		if (downBroadCast != null) {
			unregisterReceiver(downBroadCast);
		}
		// A dialog left showing would outlive the destroyed window, so it is dismissed first.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

}
