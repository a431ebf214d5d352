/*
 * Lists the employee's companies and reloads that list whenever it may have changed. getData posts
 * a company-group request whose reply arrives as message 800. The handler then fills
 * CompanyListAdapter and switches between the list and the empty-state texts. Tapping the delete
 * item on a swiped row asks the adapter to delete that position; its reply comes back as 803 and
 * triggers a quiet reload. The list also reloads on pull-to-refresh, on a tap of load_text, on
 * matching activity results, and on main_broadcast intents that carry shanchu_yuangong_info.
 */
package com.brideza.kafeiattendance.employee;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.employee.adapter.CompanyListAdapter;
import com.brideza.kafeiattendance.employee.addfirm.AddFirmActivity;
import com.brideza.kafeiattendance.employee.jsonbean.ComgroupBean;
import com.brideza.kafeiattendance.http_protocol.EmployeeHttpHelper;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.util.GsonUtils;
import com.brideza.kafeiattendance.util.NetWorkUtil;
import com.brideza.kafeiattendance.widget.MyTopView;
import com.brideza.kafeiattendance.widget.SlidingMenu;
import com.brideza.kafeiattendance.widget.dialog.MyProgressLayout;
import com.brideza.kafeiattendance.widget.swipemenulistview.SwipeMenu;
import com.brideza.kafeiattendance.widget.swipemenulistview.SwipeMenuCreator;
import com.brideza.kafeiattendance.widget.swipemenulistview.SwipeMenuItem;
import com.brideza.kafeiattendance.widget.swipemenulistview.SwipeMenuListView;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterpriseListActivity extends Activity implements SwipeMenuListView.IXListViewListener{
	
	private SwipeMenuListView listview;
	private CompanyListAdapter adapter;
	/**
	 * Request code used when starting AddFirmActivity; onActivityResult reloads only when the
	 * returned request code equals this.
	 */
	public static final int REQUESTCODE=100;
	private MyProgressLayout progress;
	
	private SlidingMenu menu;
	private MyTopView top_view;
	private TextView default_text,load_text;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; it is set to null afterwards so
	 * unregisterReceiver runs at most once.
	 */
	private DeleteYuangongBroad broad;
	
	/**
	 * Handles 800 (list reply), 803 (delete reply) and REQUEST_ISFAIL; progress.stop after the
	 * switch runs for every message, including codes no case matches.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpProtocol.REQUEST_ISFAIL:
				Toast.makeText(getApplicationContext(), "数据请求失败", Toast.LENGTH_SHORT).show();
				break;
			case 800:
				if(msg.obj!=null){
					String jsonstr=(String)msg.obj;
					System.out.println("企业群组===="+jsonstr);
					try {
						JSONObject json=new JSONObject((String)msg.obj);
						// On success the adapter receives the company list even when it is null or
						// empty; the visible views then follow its size, with null or zero entries
						// showing the empty-state hint and load_text instead of the list.
						if("success".equals(json.opt("result"))){
							ComgroupBean mComgroupBean=GsonUtils.json2Bean(jsonstr, ComgroupBean.class);
							adapter.setData(mComgroupBean.company);
							if(mComgroupBean.company==null || mComgroupBean.company.size()<=0){
								default_text.setVisibility(View.VISIBLE);
								load_text.setVisibility(View.VISIBLE);
								listview.setVisibility(View.GONE);
								default_text.setText(getResources().getString(R.string.employee_qiye_list_motion));
								default_text.setTextSize(16);
							}else{
								default_text.setVisibility(View.GONE);
								load_text.setVisibility(View.GONE);
								listview.setVisibility(View.VISIBLE);
							}
						}else{
							// On a non-success result the loading text is replaced before
							// netfailToDo runs, here with its flag set to true.
							default_text.setText(getResources().getString(R.string.default_text));
							EmployeeHttpHelper.netfailToDo(json, EnterpriseListActivity.this,true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						default_text.setText(getResources().getString(R.string.default_text));
						sendEmptyMessage(HttpProtocol.REQUEST_ISFAIL);
					}
				}
				break;
			case 803:
				if(msg.obj!=null){
					String jsonstr=(String)msg.obj;
					System.out.println("删除企业结果===="+jsonstr);
					try {
						JSONObject json=new JSONObject(jsonstr);
						if("success".equals(json.opt("result"))){
							// A successful delete reloads with false, so the current list stays on
							// screen instead of switching to the loading texts.
							getData(false);
						}else{
							EmployeeHttpHelper.netfailToDo(json, EnterpriseListActivity.this,true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						sendEmptyMessage(HttpProtocol.REQUEST_ISFAIL);
					}
				}
				break;
			}
			progress.stop();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before getData, because getData touches listview, default_text,
		// load_text and progress.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_employee_enterpriselist);
		initViews();
		getData(true);
		initBroadcast();
	}
	private void initBroadcast() {
		IntentFilter filter=new IntentFilter();
		filter.addAction("main_broadcast");
		broad=new DeleteYuangongBroad();
		registerReceiver(broad, filter);
	}
	private void initViews() {
		menu=MainActivity.mMenu;
		top_view=(MyTopView) findViewById(R.id.top_view);
		top_view.setActivity(this);
		top_view.setLeftVisibility(true);
		top_view.setLeftBackground(getResources().getDrawable(R.drawable.main_menu));
		top_view.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.toggle();
			}
		});
		top_view.setTitle("企业");
		
		top_view.setRightBackground(getResources().getDrawable(R.drawable.add));
		top_view.setRightOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(EnterpriseListActivity.this,AddFirmActivity.class);
				// Started for a result so that onActivityResult can reload the list after a
				// company is added.
				startActivityForResult(intent, REQUESTCODE);
			}
		});
		progress=(MyProgressLayout) findViewById(R.id.progress);
		default_text=(TextView) findViewById(R.id.default_text);
		load_text=(TextView) findViewById(R.id.load_text);
		// load_text works as a retry button that repeats the full loading display.
		load_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData(true);
			}
		});
		listview=(SwipeMenuListView) findViewById(R.id.employee_qiye_listView);
		adapter=new CompanyListAdapter(this,listview);
		listview.setAdapter(adapter);
		listview.setXListViewListener(this);
		// Only pull-to-refresh is active; load-more is disabled.
		listview.setPullLoadEnable(false);
		
		SwipeMenuCreator creator=new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem=new SwipeMenuItem(getApplicationContext());
				// dp2px(90) turns 90 dp into pixels; on a screen with density 2.0 that is 180 px.
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		listview.setMenuCreator(creator);
		listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// Index 0 is the only item the creator adds. The adapter gets this handler and
					// 803, so its delete reply lands in the 803 case.
					adapter.deletePosition(position,handler,803);
					break;
				}
				return false;
			}
		});
	}
	/**
	 * With show_default true, the list is hidden and the loading text and progress animation are
	 * shown; with false, the request is sent and the screen is left as it is. With no network
	 * neither happens, so progress is never started.
	 */
	private void getData(boolean show_default) {
		if(!NetWorkUtil.isNetworkValidate(getApplicationContext())){
			Toast.makeText(getApplicationContext(), "网络不可用", Toast.LENGTH_SHORT).show();
			return;
		}else{
			if(show_default){
				listview.setVisibility(View.GONE);
				default_text.setVisibility(View.VISIBLE);
				load_text.setVisibility(View.VISIBLE);
				progress.start();
				default_text.setText("正在加载...");
			}
			HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, EmployeeHttpHelper.staff_get_comgroup(this), handler, 800);
		}
	}
	/**
	 * Converts dp to pixels by multiplying by the display density through
	 * TypedValue.applyDimension, then truncates the result to an int.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
						.getDisplayMetrics());
	}
	@Override
	public void onRefresh() {
		// stopRefresh is scheduled after a fixed 2 seconds, whether or not the 800 reply has
		// arrived by then.
		handler.postDelayed(new Runnable() {
			public void run() {
				listview.stopRefresh();
			}
		}, 2000);
		getData(false);
	}
	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			public void run() {
			}
		}, 2000);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Either result code paired with REQUESTCODE shows a toast and reloads without the loading
		// display.
		if(requestCode==REQUESTCODE && resultCode==EnterpriseDetailActivity.RESULTCODE){
			Toast.makeText(getApplicationContext(), "更新列表成功", Toast.LENGTH_SHORT).show();
			getData(false);
		}
		if(requestCode==REQUESTCODE && resultCode==AddFirmActivity.RESULTCODE){
			Toast.makeText(getApplicationContext(), "更新列表成功", Toast.LENGTH_SHORT).show();
			getData(false);
		}
	}

	@Override
	protected void onDestroy() {
		if(broad!=null){
			unregisterReceiver(broad);
			broad=null;
		}
		super.onDestroy();
	}
	
	private class DeleteYuangongBroad extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null){
				// The list reloads only when the shanchu_yuangong_info extra is present; other
				// main_broadcast intents are ignored here.
				if(intent.hasExtra("shanchu_yuangong_info")){//删除了企业成员
					getData(false);
				}
			}
		}
	}
}
