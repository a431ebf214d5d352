/*
 * Shows the logged-in staff member's profile on a settings screen and lets the user edit each
 * field, change the password, check for a newer app version or log out. onCreate binds the views
 * and then calls getData, which posts a staff-info request. The shared handler receives the reply
 * under what 804, parses it into a StaffInfoBean and fills the text views. Each editable row opens
 * ChangeStaffInfoActivity for a result, and when that screen returns its result code getData runs
 * again to refresh. The version check posts through the same handler under UPDATE_APK and compares
 * the server's version string with the installed versionName.
 */
package com.brideza.kafeiattendance.employee;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.activity.BufferedPageActivity;
import com.brideza.kafeiattendance.employee.jsonbean.StaffInfoBean;
import com.brideza.kafeiattendance.http_protocol.EmployeeHttpHelper;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.util.GsonUtils;
import com.brideza.kafeiattendance.util.NetWorkUtil;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.brideza.kafeiattendance.widget.MyTopView;
import com.brideza.kafeiattendance.widget.SlidingMenu;
import com.brideza.kafeiattendance.widget.dialog.SpotsDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeSettingActivity extends Activity {

	/**
	 * Spinner shared by both requests. It is shown before each post, and the handler dismisses it
	 * on every message, whatever the what value.
	 */
	private SpotsDialog dialog;
	/**
	 * Taken from MainActivity's static field in initView, so MainActivity.mMenu must already be
	 * non-null here for the left button's toggle to work.
	 */
	private SlidingMenu menu;
	private MyTopView top_view;
	private Button logout_bt;
	private TextView tv_name, tv_sex, tv_where_1, tv_where_2,
			tv_phone, tv_weixin, tv_qq, tv_weibo, login_email;
	private LinearLayout ll_name, ll_sex, ll_where, ll_phone, ll_weixin, ll_qq,
			ll_weibo;
	private RelativeLayout two_code_rl,rl_password;
	/**
	 * Request code used for every ChangeStaffInfoActivity launch. onActivityResult refreshes only
	 * when both this and ChangeStaffInfoActivity.RESULTCODE match.
	 */
	public static final int REQUESTCODE = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView. The system title bar is removed because MyTopView
		// supplies the header.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_employee_setting);
		// initView has to run before getData, because getData shows the dialog that initView
		// creates.
		initView();
		getData();
	}

	private void initView() {
		dialog = new SpotsDialog(EmployeeSettingActivity.this,
				R.style.SpotsDialogDefault);
		menu = MainActivity.mMenu;
		top_view = (MyTopView) findViewById(R.id.top_view);
		top_view.setActivity(this);
		top_view.setRightVisibility(false);
		top_view.setLeftVisibility(true);
		top_view.setLeftBackground(getResources().getDrawable(
				R.drawable.main_menu));
		top_view.setLeftOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				menu.toggle();
			}
		});
		top_view.setTitle("设置");
		top_view.setRightText("版本更新");
		// Tapping the right-hand text starts the version check through updateVersion.
		top_view.setRightTextViewOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				updateVersion();
			}
		});

		logout_bt = (Button) findViewById(R.id.setting_logout_bt);
		tv_name = (TextView) findViewById(R.id.setting_into_tv_name);
		tv_sex = (TextView) findViewById(R.id.setting_into_tv_sex);
		tv_where_1 = (TextView) findViewById(R.id.setting_into_tv_where_1);
		tv_where_2 = (TextView) findViewById(R.id.setting_into_tv_where_2);
		tv_phone = (TextView) findViewById(R.id.setting_into_tv_phone);
		tv_weixin = (TextView) findViewById(R.id.setting_into_tv_weixin);
		tv_qq = (TextView) findViewById(R.id.setting_into_tv_qq);
		tv_weibo = (TextView) findViewById(R.id.setting_into_tv_weibo);
		login_email = (TextView) findViewById(R.id.login_email);
		// Concatenating with an empty string converts the stored user name to text, so a null name
		// shows as the word null rather than being passed as null.
		login_email.setText(SaveUserInfo.getInstance(this).getUSER_NAME()
				+ "");
		two_code_rl = (RelativeLayout) findViewById(R.id.two_code_rl);
		rl_password = (RelativeLayout) findViewById(R.id.setting_rl_password);
		ll_name = (LinearLayout) findViewById(R.id.setting_ll_name);
		ll_sex = (LinearLayout) findViewById(R.id.setting_ll_sex);
		ll_where = (LinearLayout) findViewById(R.id.setting_ll_where);
		ll_phone = (LinearLayout) findViewById(R.id.setting_ll_phone);
		ll_weixin = (LinearLayout) findViewById(R.id.setting_ll_weixin);
		ll_qq = (LinearLayout) findViewById(R.id.setting_ll_qq);
		ll_weibo = (LinearLayout) findViewById(R.id.setting_ll_weibo);

		two_code_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(EmployeeSettingActivity.this,
						EmployeeTwoCodeActivity.class);
				startActivity(intent);
			}
		});
		// The password row, every profile row and the logout button share one listener, which
		// dispatches on the clicked view's id.
		rl_password.setOnClickListener(clickListener);
		ll_name.setOnClickListener(clickListener);
		ll_sex.setOnClickListener(clickListener);
		ll_where.setOnClickListener(clickListener);
		ll_phone.setOnClickListener(clickListener);
		ll_weixin.setOnClickListener(clickListener);
		ll_qq.setOnClickListener(clickListener);
		ll_weibo.setOnClickListener(clickListener);
		logout_bt.setOnClickListener(clickListener);
	}

	/**
	 * With no network, only a toast is shown and no request is sent. Otherwise the reply arrives
	 * asynchronously at the handler with what 804.
	 */
	private void getData() {
		boolean net_avaiable = NetWorkUtil
				.isNetworkValidate(getApplicationContext());
		if (!net_avaiable) {
			Toast.makeText(getApplicationContext(), "网络不可用",
					Toast.LENGTH_SHORT).show();
		} else {
			dialog.show();
			HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL,
					EmployeeHttpHelper.staff_get_staff_info(this), handler, 804);
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread and may update views directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Dismissing first closes the spinner on success, server-side failure and
			// REQUEST_ISFAIL alike.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case 804:
				// A reply with a null obj is ignored and the views keep their previous values.
				if (msg.obj != null) {
					String jsonstr = (String) msg.obj;
					try {
						JSONObject json = new JSONObject(jsonstr);

						// opt returns the raw value, so only a string equal to "success" matches.
						// The whole reply is then parsed a second time by Gson into the bean, and
						// any other result goes to netfailToDo with this activity.
						if ("success".equals(json.opt("result"))) {
							StaffInfoBean mStaffInfoBean = GsonUtils.json2Bean(
									jsonstr, StaffInfoBean.class);
							setData2View(mStaffInfoBean);
						} else {
							EmployeeHttpHelper.netfailToDo(json,
									EmployeeSettingActivity.this, true);
						}
					} catch (JSONException e) {
						// Malformed JSON is only logged, and the screen keeps what it showed
						// before.
						e.printStackTrace();
					}
				}
				break;
			case HttpProtocol.UPDATE_APK:
				if (msg.obj != null) {
					try {
						JSONObject json = new JSONObject((String) msg.obj);
						if (json.optString("result").equals("success")) {
							final String url = json
									.optString("new_android_app_url");
							// This is a plain string comparison, so any difference counts as a new
							// version. For example, installed "1.2" against server "1.3" opens the
							// update dialog, while server "1.2" opens the up-to-date dialog.
							if (!getVersionName().equals(
									json.optString("new_version"))) {
								String new_version = json
										.optString("new_version");
								// This local Dialog shadows the SpotsDialog field, so inside the
								// listeners below dialog refers to this popup.
								final Dialog dialog = new Dialog(
										EmployeeSettingActivity.this,
										R.style.dialog);
								View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
										.inflate(R.layout.dialog_updateapk,
												null);
								view.findViewById(R.id.justdo_tv)
										.setOnClickListener(
												new OnClickListener() {

													@Override
													public void onClick(View v) {
														dialog.dismiss();
														try {
															Intent browserIntent = new Intent(
																	Intent.ACTION_VIEW);
															// Only http and https URLs are set as the intent's
															// data. Any exception from startActivity is caught
															// and logged.
															if (url.startsWith("http://") || url.startsWith("https://")) {
																browserIntent
																		.setData(Uri
																				.parse(url));
															}
															startActivity(browserIntent);
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												});
								((TextView) view.findViewById(R.id.content_tv))
										.setText("检测到新版本  " + new_version);
								view.findViewById(R.id.cancel_tv)
										.setOnClickListener(
												new OnClickListener() {

													@Override
													public void onClick(View v) {
														dialog.dismiss();
													}
												});
								dialog.setContentView(view);
								dialog.setCancelable(true);
								dialog.show();

							} else {
								// The up-to-date case reuses the same layout and hides the cancel
								// button and centre view below, leaving a single button that only
								// closes the popup.
								final Dialog dialog = new Dialog(
										EmployeeSettingActivity.this,
										R.style.dialog);
								View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
										.inflate(R.layout.dialog_updateapk,
												null);
								view.findViewById(R.id.justdo_tv)
										.setOnClickListener(
												new OnClickListener() {

													@Override
													public void onClick(View v) {
														dialog.dismiss();
														
													}
												});
								((TextView) view.findViewById(R.id.content_tv))
										.setText("当前已是最新版本  " + getVersionName());
								view.findViewById(R.id.cancel_tv).setVisibility(
										View.GONE);
								view.findViewById(R.id.center_view).setVisibility(
										View.GONE);
								dialog.setContentView(view);
								dialog.setCancelable(true);
								dialog.show();
							}

						} else {
							EmployeeHttpHelper.netfailToDo(json,
									EmployeeSettingActivity.this, true);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				break;
			// Sent by HttpProtocol when a request fails, for either request type. It only shows a
			// toast.
			case HttpProtocol.REQUEST_ISFAIL:
				Toast.makeText(getApplicationContext(), "数据请求失败",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * A null bean leaves the views untouched. When the name is non-empty, it is also broadcast
	 * with action main_broadcast and extra change_main_name.
	 */
	protected void setData2View(StaffInfoBean mStaffInfoBean) {
		if (mStaffInfoBean != null) {
			tv_name.setText(mStaffInfoBean.name);
			tv_sex.setText(mStaffInfoBean.sex);
			tv_where_1.setText(mStaffInfoBean.where_1);
			tv_where_2.setText(mStaffInfoBean.where_2);
			tv_phone.setText(mStaffInfoBean.phone);
			tv_weixin.setText(mStaffInfoBean.weixin);
			tv_qq.setText(mStaffInfoBean.QQ);
			tv_weibo.setText(mStaffInfoBean.weibo);
			if(!TextUtils.isEmpty(mStaffInfoBean.name)){
				Intent intent = new Intent();
				intent.setAction("main_broadcast");
				intent.putExtra("change_main_name", mStaffInfoBean.name);
				sendBroadcast(intent);
			}
		}
	}

	private View.OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// One intent is built per click. Each case adds change_info_key naming the field and
			// change_info_value with the currently displayed text. The password case sends only
			// the key, and the where case sends both lines, the second as change_info_value_2.
			Intent intent = new Intent(EmployeeSettingActivity.this,
					ChangeStaffInfoActivity.class);
			switch (v.getId()) {
			case R.id.setting_rl_password:
				intent.putExtra("change_info_key", "password");
				startActivityForResult(intent, REQUESTCODE);
				break;
			case R.id.setting_ll_name:
				intent.putExtra("change_info_key", "name");
				intent.putExtra("change_info_value", tv_name.getText()
						.toString());
				startActivityForResult(intent, REQUESTCODE);
				break;
			case R.id.setting_ll_sex:
				intent.putExtra("change_info_key", "sex");
				intent.putExtra("change_info_value", tv_sex.getText()
						.toString());
				startActivityForResult(intent, REQUESTCODE);
				break;
			case R.id.setting_ll_where:
				intent.putExtra("change_info_key", "where");
				intent.putExtra("change_info_value", tv_where_1.getText()
						.toString());
				intent.putExtra("change_info_value_2",
						tv_where_2.getText().toString());
				startActivityForResult(intent, REQUESTCODE);
				break;
			case R.id.setting_ll_phone:
				intent.putExtra("change_info_key", "phone");
				intent.putExtra("change_info_value", tv_phone.getText()
						.toString());
				startActivityForResult(intent, REQUESTCODE);

				break;
			case R.id.setting_ll_weixin:
				intent.putExtra("change_info_key", "weixin");
				intent.putExtra("change_info_value", tv_weixin.getText()
						.toString());
				startActivityForResult(intent, REQUESTCODE);
				break;
			case R.id.setting_ll_qq:
				intent.putExtra("change_info_key", "qq");
				intent.putExtra("change_info_value", tv_qq.getText().toString());
				startActivityForResult(intent, REQUESTCODE);
				break;
			case R.id.setting_ll_weibo:
				intent.putExtra("change_info_key", "weibo");
				intent.putExtra("change_info_value", tv_weibo.getText()
						.toString());
				startActivityForResult(intent, REQUESTCODE);
				break;
			case R.id.setting_logout_bt:
				// Logout clears the saved user info, opens BufferedPageActivity and finishes this
				// screen. No request is sent to the server.
				SaveUserInfo.getInstance(EmployeeSettingActivity.this)
						.deleteUserInfo();
				Intent intent_login = new Intent(EmployeeSettingActivity.this,
						BufferedPageActivity.class);
				startActivity(intent_login);
				finish();
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code, such as a cancelled edit, leaves the displayed values unchanged.
		if (requestCode == REQUESTCODE && resultCode == ChangeStaffInfoActivity.RESULTCODE) {
			getData();
		}
	}

	/**
	 * Uses the same network gate as getData. The installed version name goes into the request
	 * parameters, and the reply is handled under UPDATE_APK.
	 */
	private void updateVersion() {
		boolean net_avaiable = NetWorkUtil
				.isNetworkValidate(getApplicationContext());
		if (!net_avaiable) {
			Toast.makeText(getApplicationContext(), "网络不可用",
					Toast.LENGTH_SHORT).show();
		} else {
			dialog.show();
			HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL,
					HttpProtocol.version_check_update_Params(this,
							getVersionName()), handler, HttpProtocol.UPDATE_APK);
		}

	}
	/**
	 * Reads versionName of this app's own package from PackageManager. It is used both as the
	 * request parameter and as the comparison value in the handler.
	 */
	private String getVersionName() {		
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(),0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = packInfo.versionName;
		return version;
	}
	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy keeps the spinner's window from staying attached to an
		// activity that is being destroyed.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
