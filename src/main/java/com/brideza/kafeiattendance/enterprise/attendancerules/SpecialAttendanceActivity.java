/*
 * Lists the company's special attendance rules for one chosen month in a swipe list, lets the user
 * page through months, delete a rule by swiping, and open a screen to add one. getData builds a
 * one-month date range from tempYear and tempMonth and posts a request. The handler receives the
 * reply on the main thread, rebuilds list and the adapter, and switches between the list and a
 * placeholder text. A successful delete triggers a quiet reload, and a failed_code of "100" in any
 * reply clears the stored user and opens the login screen. The top-left button toggles a sliding
 * menu shared with QiYeMainActivity, whose static open flag this activity also changes.
 */
package com.brideza.kafeiattendance.enterprise.attendancerules;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.activity.LoginActivity;
import com.brideza.kafeiattendance.enterprise.QiYeMainActivity;
import com.brideza.kafeiattendance.enterprise.adapter.SpecialAttendanceAdapter;
import com.brideza.kafeiattendance.enterprise.bean.RuleSpecialBean;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.brideza.kafeiattendance.widget.MyTopView;
import com.brideza.kafeiattendance.widget.SlidingMenu;
import com.brideza.kafeiattendance.widget.dialog.MyProgressLayout;
import com.brideza.kafeiattendance.widget.dialog.SpotsDialog;
import com.brideza.kafeiattendance.widget.swipemenulistview.SwipeMenu;
import com.brideza.kafeiattendance.widget.swipemenulistview.SwipeMenuCreator;
import com.brideza.kafeiattendance.widget.swipemenulistview.SwipeMenuItem;
import com.brideza.kafeiattendance.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialAttendanceActivity extends Activity implements SwipeMenuListView.IXListViewListener{

	private TextView default_text,load_text;
	
	private TextView choose_time_time_tv;
	private TextView choose_time_left_iv,choose_time_right_iv;//选择年月
	/**
	 * Today's date, read once in init, with month 1-based; onRefresh uses year and month to jump
	 * back to the current month.
	 */
	private int year,month,day;
	/**
	 * The year and month being shown and queried; the arrow buttons step them and getData reads
	 * them.
	 */
	private int tempYear,tempMonth;
	
	private SwipeMenuListView listview;
	
	private SlidingMenu menu;
	private MyTopView top_view;
	private SpotsDialog dialog;
	
	private MyProgressLayout progress;
	private SpecialAttendanceAdapter adapter;
	
	/**
	 * Set to 1 when a drag in dispatchTouchEvent cleared SlidingMenu.isOpen, so the menu button
	 * can restore the flag before toggling.
	 */
	private int menu_state=0;
	
	/**
	 * Request bounds: the first day of the shown month and the first day of the following month.
	 */
	private String ref_from_datetime,ref_to_datetime;
	private RuleSpecialBean delBean;//将要删除的对象
	
	/**
	 * Replaced by a new instance on every fetch reply; swipe-menu positions index into it, so it
	 * must hold the same items as the adapter.
	 */
	private ArrayList<RuleSpecialBean> list=new ArrayList<RuleSpecialBean>();
	/**
	 * Request code for AddSpecialRuleActivity, checked again in onActivityResult.
	 */
	private static final int ADD_CODE=555;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiye_special_attendance);
		
		init();
		// true shows the loading placeholder and spinner while the first month loads.
		getData(true);
		
	}

	
	private void init(){
		dialog=new SpotsDialog(this,R.style.SpotsDialogDefault);
		// The menu object belongs to QiYeMainActivity through a static field, so this screen
		// toggles the same instance.
		menu=QiYeMainActivity.mMenu;
		top_view=(MyTopView) findViewById(R.id.top_view);
		top_view.setTitle("特殊考勤");
		top_view.setLeftVisibility(true);
		top_view.setLeftBackground(getResources().getDrawable(R.drawable.main_menu));
		top_view.setLeftOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Puts back the open flag that a drag cleared, so toggle sees the menu's real
				// state before it is reset.
				if(menu_state ==1){
					SlidingMenu.isOpen=true;
					menu_state=0;
					
				}
				menu.toggle();
				
			}
		});
		
		top_view.setRightVisibility(true);
		top_view.setRightBackground(getResources().getDrawable(R.drawable.add));
		top_view.setRightOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(SpecialAttendanceActivity.this, AddSpecialRuleActivity.class);
				startActivityForResult(intent, ADD_CODE);
			}
		});
		
		
		//初始化选择时间
		Calendar calendar=Calendar.getInstance();
		year=calendar.get(Calendar.YEAR);
		tempYear=year;
		month=calendar.get(Calendar.MONTH)+1;
		tempMonth=month;
		day=calendar.get(Calendar.DAY_OF_MONTH);
		choose_time_left_iv=(TextView) findViewById(R.id.choose_time_left_iv);
		choose_time_left_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// January wraps to December of the year before, so year Y month 1 becomes year Y-1
				// month 12.
				if(tempMonth == 1){
					tempMonth=12;
					tempYear=tempYear-1;
				}else {
					tempMonth=tempMonth-1;
				}
				
				choose_time_time_tv.setText(tempYear+"年"+(tempMonth)+"月");
				getData(true);
			}
		});
		choose_time_right_iv=(TextView) findViewById(R.id.choose_time_right_iv);
		choose_time_right_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// December wraps to January of the next year, the mirror of the left arrow.
				if(tempMonth == 12){
					tempMonth=1;
					tempYear=tempYear+1;
				}else{
					tempMonth=tempMonth+1;
				}
				choose_time_time_tv.setText(tempYear+"年"+(tempMonth)+"月");
				getData(true);
				
			}
		});
		// Looked up after the arrow listeners are set, but they only read it on click, by which
		// time it is assigned.
		choose_time_time_tv=(TextView) findViewById(R.id.choose_time_time_tv);
		choose_time_time_tv.setText(tempYear+"年"+tempMonth+"月");
				
		progress=(MyProgressLayout) findViewById(R.id.progress);
		default_text=(TextView) findViewById(R.id.default_text);
		load_text=(TextView) findViewById(R.id.load_text);
		load_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Reloads only when the placeholder shows the default string rather than the
				// loading text, so a tap during a fetch does not start another one.
				if(default_text.getText().toString().equals(getResources().getString(R.string.default_text))){
					getData(true);
				}
			}
		});
		
		listview=(SwipeMenuListView) findViewById(R.id.listView);
		adapter=new SpecialAttendanceAdapter(this);
		listview.setAdapter(adapter);
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);
		
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {
		    @Override
		    public void create(SwipeMenu menu) {
		    	// One item, the delete button, so the menu index is always 0 and is not checked.
		    	SwipeMenuItem deleteItem = new SwipeMenuItem(
		    			getApplicationContext());
		    	deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
							0x3F, 0x25)));
		    	deleteItem.setWidth(dp2px(90));
		    	deleteItem.setIcon(R.drawable.ic_delete);
		    	menu.addMenuItem(deleteItem);
		    	
		    }
		};
		// set creator
		listview.setMenuCreator(creator);
		
		// step 2. listener menu item click event
		listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
		    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The dialog stays up until the handler gets either the remove reply or
				// REQUEST_ISFAIL.
				dialog.show();
				// Kept in a field because the reply only arrives later through the handler.
				delBean=list.get(position);
				HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, HttpProtocol.rule_special_remove_Params(SpecialAttendanceActivity.this, SaveUserInfo.getInstance(SpecialAttendanceActivity.this).getCOM_ID(), delBean.getSpecial_kaoqin_id()), handler, HttpProtocol.REMOVE_RULE_SPECIAL_OK);
		        return false;
		    }
		});
		
		// set SwipeListener
		listview.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
		    @Override
		    public void onSwipeStart(int position) {
		    }

		    @Override
		    public void onSwipeEnd(int position) {
		    }
		});

		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Toast.makeText(getApplicationContext(), position + " long click", Toast.LENGTH_SHORT).show();
				return false;
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
			}
		});
				
	}
	
	//获取数据
	private void getData(boolean defaults){
		// true hides the list and shows the spinner and loading text; false keeps the current view
		// and is used for quiet reloads.
		if(defaults){
			listview.setVisibility(View.GONE);
			default_text.setVisibility(View.VISIBLE);
			load_text.setVisibility(View.VISIBLE);
			progress.start();
			
			default_text.setText("正在加载...");
		}
		// Months are not zero-padded; with tempMonth 12, to_month becomes 13, wraps to 1 and
		// to_year rises by one, giving Y-12-01 to (Y+1)-1-01.
		int to_year=tempYear,to_month=tempMonth+1;
		ref_from_datetime=tempYear+"-"+tempMonth+"-01";
		if(to_month >12){
			to_month=1;
			to_year+=1;
		}
		ref_to_datetime=to_year+"-"+to_month+"-01";
		
		// The reply comes back through handler as GET_RULE_SPECIAL_OK, or as REQUEST_ISFAIL on a
		// network failure.
		HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, HttpProtocol.rule_special_get_Params(SpecialAttendanceActivity.this, SaveUserInfo.getInstance(SpecialAttendanceActivity.this).getCOM_ID(), ref_from_datetime, ref_to_datetime), handler, HttpProtocol.GET_RULE_SPECIAL_OK);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Any drag while the menu is marked open clears the flag and records it in menu_state
			// for the menu button.
			if (SlidingMenu.isOpen) {
				SlidingMenu.isOpen = false;
				menu_state = 1;
			}
			
			break;
		default:
			break;
		}
		// The event is always passed on, so the list and buttons still get it.
		return super.dispatchTouchEvent(ev);
	}
	
	
	/**
	 * Scales by screen density, so 90 dp on a density-2 screen gives 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	
	/**
	 * Built as an Activity field, so it belongs to the main looper and handleMessage can touch
	 * views directly.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpProtocol.REMOVE_RULE_SPECIAL_OK:
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				// A null obj falls through without reloading, leaving the list as it was.
				if(msg.obj != null){
					try {
						JSONObject json=new JSONObject((String) msg.obj);
						if(json.optString("result").equals("success")){
							
							// Reloads the month quietly so the deleted rule disappears from the
							// list.
							getData(false);
							if(list.size()==0){
								listview.setVisibility(View.GONE);
								default_text.setVisibility(View.VISIBLE);
								load_text.setVisibility(View.VISIBLE);
								
								default_text.setText(getResources().getString(R.string.default_text));
								
							}
						}else{
							Toast.makeText(SpecialAttendanceActivity.this, json.optString("comment"), Toast.LENGTH_SHORT).show();
							
							// Code "100" makes the app drop the saved login and go to
							// LoginActivity, closing this screen.
							if(json.optString("failed_code").equals("100")){
								SaveUserInfo.getInstance(SpecialAttendanceActivity.this).deleteUserInfo();
								
								Intent intent=new Intent(SpecialAttendanceActivity.this, LoginActivity.class);
								intent.putExtra("login_out", "0");
								startActivity(intent);
								finish();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case HttpProtocol.GET_RULE_SPECIAL_OK:
				if(msg.obj != null){
					try {
						// Cleared before parsing, so a failure reply or bad JSON also leaves the
						// list empty.
						list=new ArrayList<RuleSpecialBean>();
						adapter.setList(list);
						JSONObject json=new JSONObject((String) msg.obj);
						if(json.optString("result").equals("success")){
							JSONArray arr=json.optJSONArray("special_rule");
							for(int i=0;i<arr.length();i++){
								JSONObject subJson=arr.optJSONObject(i);
								RuleSpecialBean bean=new RuleSpecialBean();
								// Array entries that are not JSON objects are skipped; missing
								// fields become empty strings through optString.
								if(subJson != null){
									bean.setSpecial_kaoqin_id(subJson.optString("special_kaoqin_id"));
									bean.setFrom_date(subJson.optString("from_date"));
									bean.setTo_date(subJson.optString("to_date"));
									bean.setIs_kaoqin(subJson.optString("is_kaoqin"));
									
									list.add(bean);
								}
							}
							adapter.setList(list);
							// Shows the list if any rule was parsed, otherwise the placeholder
							// with its retry text.
							if(list.size()>0){
								default_text.setVisibility(View.GONE);
								load_text.setVisibility(View.GONE);
								listview.setVisibility(View.VISIBLE);
							}else{
								listview.setVisibility(View.GONE);
								default_text.setVisibility(View.VISIBLE);
								load_text.setVisibility(View.VISIBLE);
							}
							
						}else{
							Toast.makeText(SpecialAttendanceActivity.this, json.optString("comment"), Toast.LENGTH_SHORT).show();
							default_text.setText(getResources().getString(R.string.default_text));
							// Same forced logout as in the delete branch.
							if(json.optString("failed_code").equals("100")){
								SaveUserInfo.getInstance(SpecialAttendanceActivity.this).deleteUserInfo();
								
								Intent intent=new Intent(SpecialAttendanceActivity.this, LoginActivity.class);
								intent.putExtra("login_out", "0");
								startActivity(intent);
								finish();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}finally{
						progress.stop();
						default_text.setText(getResources().getString(R.string.default_text));
					}
				}
				break;
				
			// Sent for either request, so it also closes the delete dialog.
			case HttpProtocol.REQUEST_ISFAIL:
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				Toast.makeText(SpecialAttendanceActivity.this, "请检查网络设备", Toast.LENGTH_SHORT).show();
				// With items already loaded, shows the list again instead of the placeholder; with
				// none, the placeholder stays.
				if(list.size()>0){
					listview.setVisibility(View.VISIBLE);
					default_text.setVisibility(View.GONE);
					load_text.setVisibility(View.GONE);
				}
				progress.stop();
				default_text.setText(getResources().getString(R.string.default_text));
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onRefresh() {
		// The pull-to-refresh header is closed after two seconds whether or not the reply has
		// arrived.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				listview.stopRefresh();
			}
		}, 2000);
		// A pull refresh jumps back to the current month before reloading quietly.
		tempMonth=month;
		tempYear=year;
		choose_time_time_tv.setText(tempYear+"年"+tempMonth+"月");
		getData(false);
	}

	@Override
	public void onLoadMore() {
		
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Reloads only when the add screen returned ADD_OK, so a cancelled add makes no request.
		if(requestCode==ADD_CODE && resultCode==AddSpecialRuleActivity.ADD_OK){
			getData(false);
		}
	}
	
	
}
