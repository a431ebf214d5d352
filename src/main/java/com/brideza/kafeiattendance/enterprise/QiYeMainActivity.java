/*
 * Hosts the enterprise section as an ActivityGroup: a TabHost embeds eight activities behind a
 * sliding menu whose entries come from the server. onCreate builds the views, tabs and broadcast
 * receiver. getMenuList then copies session values from SaveUserInfo into public static fields and
 * posts the menu request. The handler fills the menu list, or on network failure or a failed
 * result clears stored user info and returns to LoginActivity. Tapping a menu entry maps its
 * fun_link to a tab index, and the rules entry also shows a three-button radio group that switches
 * among tabs 1 to 3. The receiver shows an update prompt, refreshes the company name or finishes
 * the activity.
 */
package com.brideza.kafeiattendance.enterprise;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.activity.LoginActivity;
import com.brideza.kafeiattendance.adapter.MenuAdapter;
import com.brideza.kafeiattendance.enterprise.attendancerules.EnterpriseAttendanceRulesActivity;
import com.brideza.kafeiattendance.enterprise.attendancerules.PTMQActivity;
import com.brideza.kafeiattendance.enterprise.attendancerules.SpecialAttendanceActivity;
import com.brideza.kafeiattendance.enterprise.query.EnterpriseQuery;
import com.brideza.kafeiattendance.enterprise.setting.EnterpriseSettingActivity;
import com.brideza.kafeiattendance.enterprise.staff.EnterpriseStaffActivity;
import com.brideza.kafeiattendance.enterprise.wifi.EnterpriseWIFIDiviceActivity;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.brideza.kafeiattendance.util.bean.MenuBean;
import com.brideza.kafeiattendance.widget.SlidingMenu;
import com.brideza.kafeiattendance.widget.dialog.SpotsDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QiYeMainActivity extends ActivityGroup {
	private TabHost mTabHost;
	private RadioGroup mRadioGroup;
	/**
	 * Static so EnterpriseHelpActivity can toggle this menu from its own title bar; it is assigned
	 * in initView.
	 */
	public static SlidingMenu mMenu;
	private RadioButton one_rb, two_rb, three_rb;
	private ListView listview;
	/**
	 * These public static session values are refreshed from SaveUserInfo each time getMenuList
	 * runs.
	 */
	public static String access_sess = "";
	public static String login_sess = "";
	public static String login_type = "";
	public static String user_name = "";
	public static String opr_id = "";
	public static String com_id = "";
	public static String com_brief_name = "";
	private MenuAdapter adapter;
	/**
	 * The adapter is given this list, so a clicked row position indexes it directly in goActivity.
	 */
	private ArrayList<MenuBean> arrayList = new ArrayList<MenuBean>();
	private TextView com_name;
	private myBroad mb;
	private SpotsDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_qiye_main);
		initView();
		getMenuList();
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A failed request is treated like an invalid session: stored user info is deleted and
			// login opens with login_out set to "0".
			case HttpProtocol.REQUEST_ISFAIL: {
				Toast.makeText(QiYeMainActivity.this, "请检查网络设备！", Toast.LENGTH_SHORT).show();
				SaveUserInfo.getInstance(QiYeMainActivity.this).deleteUserInfo();
				Intent intent = new Intent(QiYeMainActivity.this,LoginActivity.class);
				intent.putExtra("login_out","0");
				QiYeMainActivity.this.startActivity(intent);
				QiYeMainActivity.this.finish();
				break;
			}
			case HttpProtocol.GET_MENU_OK:
				if (msg.obj != null) {
					try {
						// The finally block dismisses the dialog again, covering the case where
						// parsing throws before this line.
						if(dialog.isShowing()) dialog.dismiss();
						String str = (String) msg.obj;
						JSONObject json = new JSONObject(str);
						if (json.optString("result").equals("success")) {
							JSONArray arr = json.optJSONArray("menu");
							// Each menu entry is appended to arrayList and the whole list is
							// handed to the adapter afterwards.
							for (int i = 0; i < arr.length(); i++) {
								JSONObject subJson = arr.optJSONObject(i);
								MenuBean menu = new MenuBean();
								menu.setMenu_name(subJson
										.optString("menu_name"));
								menu.setFun_Link(subJson.optString("fun_link"));
								arrayList.add(menu);
							}
							adapter.setList(arrayList);
						} else if (json.optString("result").equals("failed")) {
							Toast.makeText(QiYeMainActivity.this,
									json.optString("comment"), Toast.LENGTH_SHORT)
									.show();
							SaveUserInfo.getInstance(QiYeMainActivity.this).deleteUserInfo();
							Intent intent = new Intent(QiYeMainActivity.this,LoginActivity.class);
							intent.putExtra("login_out","0");
							QiYeMainActivity.this.startActivity(intent);
							QiYeMainActivity.this.finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}finally{
						if(dialog.isShowing()) dialog.dismiss();
					}
				}
				break;
			}
		}

	};

	private void initView() {
		dialog = new SpotsDialog(this, R.style.SpotsDialogDefault);
		/** 将侧滑菜单绑定 **/
		mMenu = (SlidingMenu) findViewById(R.id.id_menu);
		/** 侧滑菜单的ListView **/
		listview = (ListView) mMenu.findViewById(R.id.menu_listview);
		com_name = (TextView) mMenu.findViewById(R.id.com_name);
		com_brief_name = SaveUserInfo.getInstance(this).getCOM_BRIEF_NAME();
		if(com_brief_name!=null&&com_brief_name.length()>0){
			com_name.setText(com_brief_name);
		}else{
			String[] str = SaveUserInfo.getInstance(this).getUSER_NAME().split("@");
			com_name.setText(str[0]+"\n@"+str[1]);
		}
		adapter = new MenuAdapter(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The menu is closed before switching tabs so the chosen page is visible.
				mMenu.closeMenu();
				goActivity(arg2);
			}
		});
		mTabHost = (TabHost) findViewById(R.id.tabhost);
		mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);

		// setup with the local activity manager must come before addTab, because the tabs take
		// Intents as content.
		mTabHost.setup(getLocalActivityManager());
		TabWidget tabWidget = mTabHost.getTabWidget();
		tabWidget.setStripEnabled(false);
		addTabIntent();
		// Tab 0, the WIFI device page, is shown first; the radio group stays hidden until the
		// rules entry is chosen.
		mTabHost.setCurrentTab(0);
		one_rb = (RadioButton) findViewById(R.id.one_rb);
		two_rb = (RadioButton) findViewById(R.id.two_rb);
		three_rb = (RadioButton) findViewById(R.id.three_rb);
		// one_rb starts highlighted to match the first rules sub-page.
		one_rb.setBackgroundColor(getResources().getColor(R.color.ispress));

		mRadioGroup.setVisibility(View.GONE);
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// Each button highlights itself, resets the other two and selects its tab:
						// one_rb shows tab 1, two_rb tab 2, three_rb tab 3.
						switch (checkedId) {
						case R.id.one_rb:
							one_rb.setBackgroundColor(getResources().getColor(
									R.color.ispress));
							two_rb.setBackgroundColor(getResources().getColor(
									R.color.normal));
							three_rb.setBackgroundColor(getResources().getColor(
									R.color.normal));
							mTabHost.setCurrentTab(1);
							break;
						case R.id.two_rb:
							one_rb.setBackgroundColor(getResources().getColor(
									R.color.normal));
							three_rb.setBackgroundColor(getResources().getColor(
									R.color.normal));
							two_rb.setBackgroundColor(getResources().getColor(
									R.color.ispress));
							mTabHost.setCurrentTab(2);
							break;
						case R.id.three_rb:
							one_rb.setBackgroundColor(getResources().getColor(
									R.color.normal));
							two_rb.setBackgroundColor(getResources().getColor(
									R.color.normal));
							three_rb.setBackgroundColor(getResources().getColor(
									R.color.ispress));
							mTabHost.setCurrentTab(3);
							break;

						}

					}
				});
		// Only "SUCC" broadcasts from senders holding this package's BROADCAST permission reach
		// myBroad; it is unregistered in onDestroy.
		IntentFilter ift = new IntentFilter();
		ift.addAction("SUCC");
		mb = new myBroad();
		registerReceiver(mb, ift, getPackageName() + ".permission.BROADCAST", null);
	}

	private void getMenuList() {
		// The loading dialog is shown here and dismissed by the handler when the menu reply
		// arrives.
		dialog.show();
		access_sess = SaveUserInfo.getInstance(QiYeMainActivity.this).getACCESS_SESS();
		login_sess = SaveUserInfo.getInstance(QiYeMainActivity.this).getLOGIN_SESS();
		login_type = SaveUserInfo.getInstance(QiYeMainActivity.this).getLOGIN_TYPE();
		user_name = SaveUserInfo.getInstance(QiYeMainActivity.this).getUSER_NAME();
		opr_id = SaveUserInfo.getInstance(QiYeMainActivity.this).getOPR_ID();
		HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL,
				HttpProtocol.get_main_menu_Params(access_sess, login_sess,
				login_type, user_name, opr_id), handler, HttpProtocol.GET_MENU_OK);
		System.out.println("LOGIN_TYPE="+login_type+",USER_NAME="+user_name+",OPR_ID="+opr_id+",opr_type=overall_get_main_menu,menu_type=1");
	}
	@Override
	protected void onDestroy() {
		// Dismissing the dialog before teardown keeps it from outliving the window; the receiver
		// registered in initView is released here.
		if(dialog.isShowing()) dialog.dismiss();
		if(mb != null) unregisterReceiver(mb);
		super.onDestroy();
	}
	/**
	 * The indicator is a plain label; the tabs are switched from code through the menu and radio
	 * group.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, String m, Intent content) {
		return this.mTabHost.newTabSpec(tag).setIndicator(m).setContent(content);
	}

	/**
	 * The order of addTab sets the indices used by goActivity and the radio listener: 0 WIFI, 1
	 * rules, 2 PTMQ, 3 special, 4 staff, 5 query, 6 settings, 7 help.
	 */
	private void addTabIntent() {
		final Intent t = new Intent(this, EnterpriseWIFIDiviceActivity.class);
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec("tab1");
		tabSpec.setIndicator("0");
		tabSpec.setContent(t);
		mTabHost.addTab(tabSpec);
		mTabHost.addTab(buildTabSpec("tab2", "1", new Intent(this,EnterpriseAttendanceRulesActivity.class)));
		mTabHost.addTab(buildTabSpec("tab3", "2", new Intent(this,PTMQActivity.class)));
		mTabHost.addTab(buildTabSpec("tab4", "3", new Intent(this,SpecialAttendanceActivity.class)));
		mTabHost.addTab(buildTabSpec("tab5", "4", new Intent(this,EnterpriseStaffActivity.class)));
		mTabHost.addTab(buildTabSpec("tab6", "5", new Intent(this,EnterpriseQuery.class)));
		mTabHost.addTab(buildTabSpec("tab7", "6", new Intent(this,EnterpriseSettingActivity.class)));
		mTabHost.addTab(buildTabSpec("tab8", "7", new Intent(this,EnterpriseHelpActivity.class)));

	}

	/**
	 * 根据目录跳转页面
	 * 
	 * @param index
	 */
	private void goActivity(int index) {
		// fun_link is compared with string resources; an entry matching none of them leaves the
		// current tab unchanged.
		MenuBean m = arrayList.get(index);
		if (m.getFun_Link().equals(
				getResources().getString(R.string.WIFI_shebei))) {
			mRadioGroup.setVisibility(View.GONE);
			mTabHost.setCurrentTab(0);
		} else if (m.getFun_Link().equals(
				getResources().getString(R.string.kao_qin_rule))) {
			mRadioGroup.setVisibility(View.VISIBLE);
			// The tab is set directly because setChecked(true) on an already checked one_rb fires
			// no change callback.
			mTabHost.setCurrentTab(1);
			one_rb.setText("考勤规则");
			one_rb.setChecked(true);
			two_rb.setText("普通免勤");
			three_rb.setText("特殊考勤");
		} else if (m.getFun_Link().equals(
				getResources().getString(R.string.yuan_gong))) {
			mTabHost.setCurrentTab(4);
			mRadioGroup.setVisibility(View.GONE);
		} else if (m.getFun_Link().equals(
				getResources().getString(R.string.cha_xun))) {
			mTabHost.setCurrentTab(5);
			mRadioGroup.setVisibility(View.GONE);
		} else if (m.getFun_Link().equals(
				getResources().getString(R.string.c_shezhi))) {
			mTabHost.setCurrentTab(6);
			mRadioGroup.setVisibility(View.GONE);
		} else if (m.getFun_Link().equals(
				getResources().getString(R.string.c_help))) {
			mTabHost.setCurrentTab(7);
			// The tab is made current first so the embedded help activity exists and its static
			// webview is assigned before the reload.
			EnterpriseHelpActivity.loadUrl();
			mRadioGroup.setVisibility(View.GONE);
		}
	}

	/**
	 * The extras are checked in a fixed order: path (update prompt), then com_name (title
	 * refresh), then login_out (close).
	 */
	class myBroad extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (arg1 != null&& arg1.hasExtra("path")) {
				final String url = arg1.getStringExtra("path");
				final String new_version = arg1.getStringExtra("new_version");
				final Dialog dialog = new Dialog(QiYeMainActivity.this,R.style.dialog);
				View view =((LayoutInflater) QiYeMainActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.dialog_updateapk, null);
				view.findViewById(R.id.justdo_tv).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								try {
									Intent browserIntent = new Intent(Intent.ACTION_VIEW);
									// A URL without an http or https prefix leaves the intent
									// without data; any exception from startActivity is caught and
									// printed.
									if(url.startsWith("http://") || url.startsWith("https://"))
										browserIntent.setData(Uri.parse(url));
									startActivity(browserIntent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				((TextView)view.findViewById(R.id.content_tv)).setText("检测到新版本  "+new_version);
				view.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				dialog.setContentView(view);
				dialog.setCancelable(true);
				dialog.show();
			}else if (arg1 != null && arg1.hasExtra("com_name")) {
				// An empty company name falls back to the user-name display built the same way as
				// in initView.
				if(arg1.getStringExtra("com_name").length()>0){
					com_name.setText(arg1.getStringExtra("com_name"));
				}else{
					String[] str = SaveUserInfo.getInstance(QiYeMainActivity.this).getUSER_NAME().split("@");
					com_name.setText(str[0]+"\n@"+str[1]);
				}
			}else if (arg1!=null&&arg1.hasExtra("login_out")){
				// Only this activity is finished; nothing else about the session is changed here.
				QiYeMainActivity.this.finish();
			}

		}

	}
}
