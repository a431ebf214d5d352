/*
 * Shows a company's attendance rules in a swipeable list, where rules can be added through
 * AddAttendanceRulesActivity or deleted by swiping. onCreate builds the views in init and then
 * calls getData. getData posts a request through HttpProtocol, passing the handler and a result
 * code, and the reply is processed in handler according to msg.what. A successful load parses the
 * JSON into RuleRegularBean objects in list and hands that list to the adapter. A delete stores
 * the swiped bean in delBean before its request, so the handler can remove that bean on success.
 * menu_state and the static SlidingMenu.isOpen are coordinated with the sliding menu shared from
 * QiYeMainActivity.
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
import com.brideza.kafeiattendance.enterprise.adapter.AttendanceRulesAdapter;
import com.brideza.kafeiattendance.enterprise.bean.RuleRegularBean;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterpriseAttendanceRulesActivity extends Activity implements SwipeMenuListView.IXListViewListener {
	
	/**
	 * Request code for the add screen. onActivityResult reloads the list only when this code comes
	 * back together with ADD_OK.
	 */
	private static final int ADD_CODE = 666;
	
	private MyProgressLayout progress;
	
	private TextView default_text;
	
	private TextView load_text;
	
	private MyTopView top_view;
	
	private AttendanceRulesAdapter adapter;
	
	private SlidingMenu menu;
	
	private SwipeMenuListView listview;
	
	/**
	 * Set when the delete menu item is clicked and read again when the REMOVE_RULE_REGULAR_OK
	 * reply arrives.
	 */
	private RuleRegularBean delBean;
	
	/**
	 * Set to 1 by dispatchTouchEvent when a drag clears SlidingMenu.isOpen, and reset to 0 by the
	 * left button after it restores that flag.
	 */
	private int menu_state = 0; //0 关闭 1 开启
	
	/**
	 * A successful load replaces this with a new instance, which the adapter then receives through
	 * setList.
	 */
	private ArrayList<RuleRegularBean> list = new ArrayList<RuleRegularBean>();
	
	private SpotsDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiye_attendance_rules);
		init();
		getData(true);
	}
	
	@Override
	protected void onDestroy() {
		// dialog is created in init, so it exists after onCreate. Dismissing it here keeps it from
		// outliving the activity while a delete is pending.
		if(dialog.isShowing()){
			dialog.dismiss();
		}
		super.onDestroy();
	}
	
	private void init(){
		dialog = new SpotsDialog(this,R.style.SpotsDialogDefault);
		
		// Static menu shared with QiYeMainActivity; the left button toggles it.
		menu = QiYeMainActivity.mMenu;
		
		top_view = (MyTopView) findViewById(R.id.top_view);
		top_view.setTitle("考勤规则");
		top_view.setLeftVisibility(true);
		top_view.setLeftBackground(getResources().getDrawable(R.drawable.main_menu));
		top_view.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Restores the open flag that a drag on this screen cleared, so the toggle starts
				// from the state the menu had before the drag.
				if(menu_state == 1){
					SlidingMenu.isOpen = true;
					menu_state = 0;
				}
				menu.toggle();
			}
		});
		
		top_view.setRightVisibility(true);
		top_view.setRightBackground(getResources().getDrawable(R.drawable.add));
		top_view.setRightOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(EnterpriseAttendanceRulesActivity.this,AddAttendanceRulesActivity.class);
				startActivityForResult(intent, ADD_CODE);
			}
		});
		
		progress = (MyProgressLayout) findViewById(R.id.progress);
		default_text = (TextView) findViewById(R.id.default_text);
		
		load_text = (TextView) findViewById(R.id.load_text);
		load_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// While loading, default_text reads "正在加载...", so this check ignores taps until
				// the handler resets the text to the idle string.
				if (default_text.getText().toString().equals(getResources().getString(R.string.default_text)))
					getData(true);
			}
		});
		
		listview = (SwipeMenuListView) findViewById(R.id.listView);
		adapter = new AttendanceRulesAdapter(this);
		listview.setAdapter(adapter);
		
		listview.setXListViewListener(this);
		// Pull-up loading is enabled, but onLoadMore only stops the animation after one second and
		// sends no request.
		listview.setPullLoadEnable(true);
		
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		listview.setMenuCreator(creator);

		// step 2. listener item click event
		listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The dialog stays visible until the handler receives either
				// REMOVE_RULE_REGULAR_OK or REQUEST_ISFAIL.
				dialog.show();
				delBean = list.get(position);
				HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, HttpProtocol.rule_regular_remove_Params(
						EnterpriseAttendanceRulesActivity.this, 
						SaveUserInfo.getInstance(EnterpriseAttendanceRulesActivity.this).getCOM_ID(), 
						delBean.getKaoqin_id()), handler, HttpProtocol.REMOVE_RULE_REGULAR_OK);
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

		// test item long click
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Toast.makeText(getApplicationContext(), position + " long click", Toast.LENGTH_SHORT).show();
				return false;
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			}
		});
	}
	
	/**
	 * With isShow true, the list is hidden and the placeholder, spinner and loading text are
	 * shown. With false (pull-to-refresh or after an add), the current list stays on screen while
	 * the reload runs.
	 */
	private void getData(boolean isShow){
		if(isShow){
			listview.setVisibility(View.GONE);
			default_text.setVisibility(View.VISIBLE);
			load_text.setVisibility(View.VISIBLE);
			progress.start();
			default_text.setText("正在加载...");
		}
		HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, HttpProtocol.kaoqin_rule_regular_list_get_Params(
				EnterpriseAttendanceRulesActivity.this, SaveUserInfo.getInstance(EnterpriseAttendanceRulesActivity.this).getCOM_ID()), handler, HttpProtocol.GET_RULE_REGULAR_OK);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On any drag, a set SlidingMenu.isOpen is cleared and recorded in menu_state. The event
		// still goes on to super, so scrolling and swiping keep working.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if(SlidingMenu.isOpen){
				SlidingMenu.isOpen = false;
				menu_state = 1;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	private int dp2px(int dp) {
		// Example: 90 dp on a screen with density 2.0 gives 180 px; the cast drops any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	
	@Override
	public void onRefresh() {
		// The refresh indicator stops after a fixed 2 seconds, whether or not the reply has
		// arrived by then.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listview.stopRefresh();
			}
		}, 2000);
		
		getData(false);
		
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listview.stopLoadMore();
			}
		}, 1000);
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as leaving the add screen with back, keeps the current list
		// without a request.
		if(requestCode == ADD_CODE && resultCode == AddAttendanceRulesActivity.ADD_OK){
			getData(false);
		}
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpProtocol.GET_RULE_REGULAR_OK: 
				if (msg.obj != null) {
					try {
						// The adapter gets an empty list before parsing starts. If parsing throws,
						// the screen is left with no rules.
						list = new ArrayList<RuleRegularBean>();
						adapter.setList(list);
						JSONObject json = new JSONObject((String) msg.obj);
						if (json.optString("result").equals("success")) {
							JSONArray arr = json.optJSONArray("rule");
							for (int i = 0; i < arr.length(); i++) {
								JSONObject subJson = arr.optJSONObject(i);
								RuleRegularBean bean = new RuleRegularBean();
								// Null entries are skipped and their new bean is discarded.
								// Missing fields become empty strings through optString.
								if(subJson != null){
									bean.setKaoqin_id(subJson.optString("kaoqin_id"));
									bean.setTitle(subJson.optString("title"));
									bean.setLeft_time(subJson.optString("left_time"));
									bean.setRight_time(subJson.optString("right_time"));
									bean.setKaoqin_type(subJson.optString("kaoqin_type"));
									list.add(bean);
								}
							}
							adapter.setList(list);
							// Example: three parsed rules show the list and hide the placeholders;
							// zero rules show the placeholder with tap-to-reload.
							if (list.size() > 0) {
								default_text.setVisibility(View.GONE);
								load_text.setVisibility(View.GONE);
								listview.setVisibility(View.VISIBLE);
							} else {
								listview.setVisibility(View.GONE);
								default_text.setVisibility(View.VISIBLE);
								load_text.setVisibility(View.VISIBLE);
							}
							progress.stop();
							default_text.setText(getResources().getString(R.string.default_text));
						}else{
							Toast.makeText(EnterpriseAttendanceRulesActivity.this, json.optString("comment"), Toast.LENGTH_SHORT).show();
							// failed_code "100" clears the saved user info, opens LoginActivity
							// with login_out "0" and finishes this screen.
							if(json.optString("failed_code").equals("100")){
								SaveUserInfo.getInstance(EnterpriseAttendanceRulesActivity.this).deleteUserInfo();
								Intent intent = new Intent(EnterpriseAttendanceRulesActivity.this,LoginActivity.class);
								intent.putExtra("login_out", "0");
								startActivity(intent);
								finish();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}finally{
						// Runs on every path, including a JSONException, so the spinner stops and
						// default_text returns to the idle string that load_text checks before
						// reloading.
						progress.stop();
						default_text.setText(getResources().getString(R.string.default_text));
					}
				}
				break;
			// Either request can end here. The delete dialog is dismissed, and if rules were
			// already loaded the list is shown again; otherwise the placeholder stays up for
			// another tap.
			case HttpProtocol.REQUEST_ISFAIL:
				dialog.dismiss();
				Toast.makeText(EnterpriseAttendanceRulesActivity.this, "请检测你的网络设备！", Toast.LENGTH_SHORT).show();
				if (list.size() > 0) {
					listview.setVisibility(View.VISIBLE);
					default_text.setVisibility(View.GONE);
					load_text.setVisibility(View.GONE);
				}
				progress.stop();
				default_text.setText(getResources().getString(R.string.default_text));
				break;
			case HttpProtocol.REMOVE_RULE_REGULAR_OK:
				dialog.dismiss();
				if(msg.obj != null){
					try {
						JSONObject json = new JSONObject((String)msg.obj);
						if(json.optString("result").equals("success")){
							// Removes the stored bean locally instead of reloading from the
							// server. When it was the last rule, the placeholder and tap-to-reload
							// come back.
							list.remove(delBean);
							adapter.setList(list);
							if(list.size() == 0){
								listview.setVisibility(View.GONE);
								default_text.setVisibility(View.VISIBLE);
								load_text.setVisibility(View.VISIBLE);
								default_text.setText(getResources().getString(R.string.default_text));
							}
						}else{
							Toast.makeText(EnterpriseAttendanceRulesActivity.this, json.optString("comment"), Toast.LENGTH_SHORT).show();
							// Puts back the idle text so the tap-to-reload check in load_text
							// still matches after a failed delete.
							default_text.setText(getResources().getString(R.string.default_text));
							if(json.optString("failed_code").equals("100")){
								SaveUserInfo.getInstance(EnterpriseAttendanceRulesActivity.this).deleteUserInfo();
								Intent intent = new Intent(EnterpriseAttendanceRulesActivity.this,LoginActivity.class);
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
			default:
				break;
			}
		}
	};
}
