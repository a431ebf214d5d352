/*
 * Shows and edits a company's profile settings, and offers version checking and logout. On
 * creation it binds the views, shows a loading state and posts a request whose reply the handler's
 * case 140 parses into the string fields and labels. Tapping a row opens SettingEditActivity with
 * the current value; onActivityResult copies the edited value back into the matching field and
 * label. The handler also handles the version-check reply, showing either an up-to-date dialog or
 * an update dialog that opens the returned URL. It also handles the network-failure code, which
 * makes the retry label active.
 */
package com.brideza.kafeiattendance.enterprise.setting;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.activity.LoginActivity;
import com.brideza.kafeiattendance.enterprise.QiYeMainActivity;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.brideza.kafeiattendance.widget.MyTopView;
import com.brideza.kafeiattendance.widget.SlidingMenu;
import com.brideza.kafeiattendance.widget.dialog.MyProgressLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterpriseSettingActivity extends Activity{

	/**
	 * Taken from the static QiYeMainActivity.mMenu in init, so it refers to whatever menu that
	 * activity holds at that moment; the top bar's left button toggles it.
	 */
	private SlidingMenu menu;
	
	private MyTopView top_view;
	
	private MyProgressLayout progress;
	
	private ScrollView my_sll;
	private TextView default_text,load_text;
	
	private Button logout_bt;
	
	private RelativeLayout change_word_rl,about_rl,phone_rl,website_rl,business_rl,address_rl,full_name_rl,full_address_rl
	,two_code_rl;
	
	private TextView about_tv,phone_tv,website_tv,business_tv,address_tv,full_name_tv,full_address_tv,login_email;
	
	/**
	 * Start as empty strings so that a row tapped before the profile loads passes "" rather than
	 * null to the edit screen and the two-code screen.
	 */
	private String com_brief_name="",phone="",web="",where_1="",where_2="",main_bussiness="",com_detail_name="",com_detail_address="";
	
	/**
	 * Request codes for startActivityForResult; each one is paired in onActivityResult with one
	 * SettingEditActivity result constant. GO_CHANGE_WORD has no case there, so a password-change
	 * result changes nothing on this screen.
	 */
	private static final int GO_CHANGE_WORD=10000,GO_CHANGE_BRIEF_NAME=10001,GO_CHANGE_PHONE=10002,GO_CHANGE_WEB=10003
			,GO_CHANGE_BUSS=10004,GO_CHANGE_WHRER=10005,GO_CHANGE_DETAIL_NAME=10006,GO_CHANGE_DETAIL_ADDRESS=10007;
	
	/**
	 * Created while the activity is constructed, so it binds to that thread's looper and every
	 * case can touch views directly.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 140://查看
				// A null reply falls through to break, leaving the progress and loading text as
				// they were.
				if (msg.obj!=null) {
					try {
						JSONObject json=new JSONObject((String)msg.obj);
						// Only a "result" of exactly "success" fills the fields; optString returns
						// "" for a missing key, so absent fields show as empty text.
						if (json.optString("result").equals("success")) {
							com_brief_name=json.optString("com_brief_name");
							phone=json.optString("phone");
							web=json.optString("web");
							where_1=json.optString("where_1");
							where_2=json.optString("where_2");
							main_bussiness=json.optString("main_bussiness");
							com_detail_name=json.optString("com_detail_name");
							com_detail_address=json.optString("com_detail_address");
							
							about_tv.setText(com_brief_name);
							phone_tv.setText(phone);
							website_tv.setText(web);
							business_tv.setText(main_bussiness);
							// The two region parts are joined with a tab and a space on each side
							// here; the edit result in onActivityResult joins them with a bare
							// tab.
							address_tv.setText(where_1+" \t "+where_2);
							full_name_tv.setText(com_detail_name);
							full_address_tv.setText(com_detail_address);
							
							// Hides both placeholders and the spinner and reveals the scroll view;
							// init hid the scroll view, so the settings stay invisible until this
							// success branch runs.
							default_text.setVisibility(View.GONE);
							load_text.setVisibility(View.GONE);
							progress.stop();
							progress.setVisibility(View.GONE);
							my_sll.setVisibility(View.VISIBLE);
							
							System.out.println("公司全称=="+json.optString("com_detail_name"));
						}else {
							// Setting default_text to R.string.default_text is what lets
							// load_text's click handler retry, since that handler compares against
							// this exact string.
							progress.stop();
							default_text.setText(getResources().getString(R.string.default_text));
							Toast.makeText(EnterpriseSettingActivity.this,json.optString("comment"),Toast.LENGTH_SHORT).show();
							// A failed_code of "100" clears the saved user info and sends the user
							// to LoginActivity with login_out "0", then closes this screen; other
							// failure codes only show the toast.
							if (json.optString("failed_code").equals("100")) {
								SaveUserInfo.getInstance(EnterpriseSettingActivity.this).deleteUserInfo();
								
								Intent intent=new Intent(EnterpriseSettingActivity.this,LoginActivity.class);
								intent.putExtra("login_out", "0");
								startActivity(intent);
								finish();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that is not valid JSON is routed to the same case as a network
						// error, so the user gets the network toast and the retry becomes
						// available.
						sendEmptyMessage(HttpProtocol.REQUEST_ISFAIL);
					}
				}
				break;
			// Reply to the version check posted from the top bar's right text.
			case HttpProtocol.UPDATE_APK://版本
				if (msg.obj!=null) {
					try {
						JSONObject json=new JSONObject((String)msg.obj);
						System.out.println("版本更新=="+(String)msg.obj);
						
						if (json.optString("result").equals("success")) {
							
							String url = json.optString("new_android_app_url");
							// Exact string equality with the installed versionName: "1.2" against
							// "1.2" shows the up-to-date dialog, while "1.2" against "1.2.0", or
							// any other difference, takes the update branch.
							if (getVersionName().equals(json.optString("new_version"))) {//没有新版本
								
								final Dialog dialog=new Dialog(EnterpriseSettingActivity.this,R.style.dialog);
								
								LayoutInflater inflater=(LayoutInflater) EnterpriseSettingActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								View view=inflater.inflate(R.layout.dialog_updateapk, null);
								view.findViewById(R.id.justdo_tv).setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
								((TextView)view.findViewById(R.id.content_tv)).setText("当前已是最新版本  "+getVersionName());
								// Hiding the cancel button and the view between the buttons leaves
								// justdo_tv as the only button, and here it only dismisses.
								view.findViewById(R.id.cancel_tv).setVisibility(View.GONE);
								view.findViewById(R.id.center_view).setVisibility(View.GONE);
								
								dialog.setContentView(view);
								
								dialog.setCancelable(true);
								dialog.show();
							}else {
								String new_version=json.optString("new_version");
								
								final Dialog dialog=new Dialog(EnterpriseSettingActivity.this,R.style.dialog);
								
								LayoutInflater inflater=(LayoutInflater) EnterpriseSettingActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								View view=inflater.inflate(R.layout.dialog_updateapk, null);
								view.findViewById(R.id.justdo_tv).setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										try {
											Intent intent = new Intent(Intent.ACTION_VIEW);
											if (url.startsWith("http://") || url.startsWith("https://")) {
												intent.setData(Uri.parse(url));
											}
											startActivity(intent);
										} catch (Exception e) {
											e.printStackTrace();
										}
										
									}
								});
								view.findViewById(R.id.cancel_tv).setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
								((TextView)view.findViewById(R.id.content_tv)).setText("检测到新版本  "+new_version);
								System.out.println("版本更新==新版本"+new_version);
								
								dialog.setContentView(view);
								
								dialog.setCancelable(true);
								dialog.show();
							}
						}else {//请求失败
							Toast.makeText(EnterpriseSettingActivity.this,json.optString("comment"),Toast.LENGTH_SHORT).show();
							if (json.optString("failed_code").equals("100")) {
								SaveUserInfo.getInstance(EnterpriseSettingActivity.this).deleteUserInfo();
								
								Intent intent=new Intent(EnterpriseSettingActivity.this,LoginActivity.class);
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
				
			// Same reset as the failure branch of case 140: the spinner stops and default_text
			// gets the string that load_text's click handler checks, so a tap reloads.
			case HttpProtocol.REQUEST_ISFAIL://网络异常
				Toast.makeText(EnterpriseSettingActivity.this, "请检查网络设备！", Toast.LENGTH_SHORT).show();
				progress.stop();
				default_text.setText(getResources().getString(R.string.default_text));
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Shared by the eight editable rows. Each case tells SettingEditActivity which field to edit
	 * through the "go_change" extra, passes the cached value under a field-specific key, and uses
	 * a request code that onActivityResult maps back to the same field.
	 */
	private View.OnClickListener onClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent intent=new Intent(EnterpriseSettingActivity.this,SettingEditActivity.class);
			
			switch (arg0.getId()) {
			
			case R.id.change_word_rl://更改密码
				
				intent.putExtra("go_change", "change_word");
				startActivityForResult(intent, GO_CHANGE_WORD);
				break;
				
			case R.id.about_rl://关于公司
				
				intent.putExtra("go_change", "change_brief_name");
				intent.putExtra("change_brief_name", com_brief_name);
				startActivityForResult(intent, GO_CHANGE_BRIEF_NAME);
				break;
			case R.id.phone_rl://联系电话
				
				intent.putExtra("go_change", "phone");
				intent.putExtra("phone", phone);
				startActivityForResult(intent, GO_CHANGE_PHONE);
				break;
			case R.id.website_rl://公司网址
				
				intent.putExtra("go_change", "web");
				intent.putExtra("web", web);
				startActivityForResult(intent, GO_CHANGE_WEB);
				break;
			case R.id.business_rl://经营范围
				
				intent.putExtra("go_change", "main_bussiness");
				intent.putExtra("main_bussiness", main_bussiness);
				startActivityForResult(intent, GO_CHANGE_BUSS);
				break;
			case R.id.address_rl://公司所在地区
				
				// The region row is the only one that sends two values, where1 and where2, and the
				// result carries them back in "ok" and "where2".
				intent.putExtra("go_change", "where1");
				intent.putExtra("where1", where_1);
				intent.putExtra("where2", where_2);
				startActivityForResult(intent, GO_CHANGE_WHRER);
				break;
			case R.id.full_name_rl://公司全称
				
				intent.putExtra("go_change", "com_detail_name");
				intent.putExtra("com_detail_name", com_detail_name);
				startActivityForResult(intent, GO_CHANGE_DETAIL_NAME);
				break;
			case R.id.full_address_rl://公司详细地址
				
				intent.putExtra("go_change", "com_detail_address");
				intent.putExtra("com_detail_address", com_detail_address);
				startActivityForResult(intent, GO_CHANGE_DETAIL_ADDRESS);
				break;

			default:
				break;
			}
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiye_setting);
		init();
		
		// Runs after init so the handler's views and progress already exist when the reply
		// arrives.
		getData();
	}
	
	private void init(){
		menu=QiYeMainActivity.mMenu;
		
		top_view=(MyTopView) findViewById(R.id.top_view);
		top_view.setLeftVisibility(true);
		top_view.setLeftBackground(getResources().getDrawable(R.drawable.main_menu));
		top_view.setLeftOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				menu.toggle();
			}
		});
		top_view.setTitle("设置");
		
		top_view.setRightText("版本更新");
		top_view.setRightTextViewOnClickListener(new OnClickListener() {//版本更新
			
			@Override
			public void onClick(View arg0) {
				// Sends the installed versionName; the reply comes back through the handler under
				// HttpProtocol.UPDATE_APK.
				HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, HttpProtocol.version_check_update_Params(EnterpriseSettingActivity.this, getVersionName()), handler, HttpProtocol.UPDATE_APK);
			}
		});
		
		my_sll=(ScrollView) findViewById(R.id.my_sll);
		
		progress=(MyProgressLayout) findViewById(R.id.progress);
		default_text=(TextView) findViewById(R.id.default_text);
		load_text=(TextView) findViewById(R.id.load_text);
		load_text.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// During the first load default_text holds the loading text, so taps are ignored
				// until a failure path sets R.string.default_text; this check stops a second
				// request from being posted while one is pending.
				if (default_text.getText().toString().equals(getResources().getString(R.string.default_text))) {
					progress.start();
					getData();
				}
			}
		});
		
		logout_bt=(Button) findViewById(R.id.logout_bt);
		logout_bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Same steps as the failed_code "100" path in the handler: the saved user info is
				// cleared, LoginActivity opens with login_out "0", and this screen finishes.
				SaveUserInfo.getInstance(EnterpriseSettingActivity.this).deleteUserInfo();
				
				Intent intent=new Intent(EnterpriseSettingActivity.this,LoginActivity.class);
				intent.putExtra("login_out", "0");
				startActivity(intent);
				finish();
				
			}
		});
		
		about_tv=(TextView) findViewById(R.id.about_tv);
		phone_tv=(TextView) findViewById(R.id.phone_tv);
		website_tv=(TextView) findViewById(R.id.website_tv);
		business_tv=(TextView) findViewById(R.id.business_tv);
		address_tv=(TextView) findViewById(R.id.address_tv);
		full_name_tv=(TextView) findViewById(R.id.full_name_tv);
		full_address_tv=(TextView) findViewById(R.id.full_address_tv);
		login_email=(TextView) findViewById(R.id.login_email);
		// Filled from the saved user name rather than from the profile request, so it shows before
		// the reply arrives.
		login_email.setText(SaveUserInfo.getInstance(this).getUSER_NAME());
		
		two_code_rl=(RelativeLayout) findViewById(R.id.two_code_rl);
		
		change_word_rl=(RelativeLayout) findViewById(R.id.change_word_rl);
		about_rl=(RelativeLayout) findViewById(R.id.about_rl);
		phone_rl=(RelativeLayout) findViewById(R.id.phone_rl);
		website_rl=(RelativeLayout) findViewById(R.id.website_rl);
		business_rl=(RelativeLayout) findViewById(R.id.business_rl);
		address_rl=(RelativeLayout) findViewById(R.id.address_rl);
		full_name_rl=(RelativeLayout) findViewById(R.id.full_name_rl);
		full_address_rl=(RelativeLayout) findViewById(R.id.full_address_rl);
		change_word_rl.setOnClickListener(onClickListener);
		about_rl.setOnClickListener(onClickListener);
		phone_rl.setOnClickListener(onClickListener);
		website_rl.setOnClickListener(onClickListener);
		business_rl.setOnClickListener(onClickListener);
		address_rl.setOnClickListener(onClickListener);
		full_name_rl.setOnClickListener(onClickListener);
		full_address_rl.setOnClickListener(onClickListener);
		two_code_rl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Passes the cached brief name, which is "" if the profile has not loaded yet.
				Intent intent=new Intent(EnterpriseSettingActivity.this,EnterpriseTwoCodeActivity.class);
				intent.putExtra("com_brief_name", com_brief_name);
				startActivity(intent);
			}
		});
		
		
		// Initial loading state: the content is hidden and the spinner runs until case 140
		// succeeds or a failure resets default_text.
		my_sll.setVisibility(View.GONE);
		progress.start();
		default_text.setText("正在加载...");
	}
	
	private void getData(){
		// Identifies the company by the COM_ID saved in SaveUserInfo; the reply comes back through
		// the handler with what code 140, the same value its first case matches.
		HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, HttpProtocol.setting_get_info_Params(this, SaveUserInfo.getInstance(this).getCOM_ID()), handler, 140);
	}
	
	/**
	 * Reads versionName for this app's own package with flags 0; the result is sent with the
	 * version check and compared against new_version.
	 */
	private String getVersionName(){
		// 用来管理手机的APP
		PackageManager packageManager = getPackageManager();
		// 这个是具体的包的信息，1.0什么的
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(),
					0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}// getPackageName()是包的路径--包名
		String version = packInfo.versionName;
		return version;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each case applies a result only when resultCode equals the matching SettingEditActivity
		// constant, so a cancelled or unmatched result leaves the field and label unchanged; the
		// new value always comes in the "ok" extra.
		switch (requestCode) {
		case GO_CHANGE_BRIEF_NAME:
			if (resultCode==SettingEditActivity.TO_CHANGE_BRIEF_NAME) {
				com_brief_name=data.getStringExtra("ok");
				about_tv.setText(com_brief_name);
				
				// Broadcasts action "SUCC" with the new brief name under "com_name", which the
				// comment says refreshes the company short name shown in the left menu.
				Intent intent=new Intent();
				intent.setAction("SUCC");
				intent.putExtra("com_name", com_brief_name);
				sendBroadcast(intent);//更新左侧菜单公司简称
			}
			break;
		case GO_CHANGE_PHONE:
			if (resultCode==SettingEditActivity.To_CHANGE_PHONE) {
				phone=data.getStringExtra("ok");
				phone_tv.setText(phone);
			}
			break;
		case GO_CHANGE_WEB:
			if (resultCode==SettingEditActivity.TO_CHANGE_WEB) {
				web=data.getStringExtra("ok");
				website_tv.setText(web);
			}
			break;
		case GO_CHANGE_BUSS:
			if (resultCode==SettingEditActivity.TO_CHANGE_BUSS) {
				main_bussiness=data.getStringExtra("ok");
				business_tv.setText(main_bussiness);
			}
			break;
		case GO_CHANGE_WHRER:
			if (resultCode==SettingEditActivity.TO_CHANGE_WHRER) {
				where_1=data.getStringExtra("ok");
				// The second region part arrives in a separate "where2" extra, matching the extra
				// name used when the edit screen was opened.
				where_2=data.getStringExtra("where2");
				
				address_tv.setText(where_1+"\t"+where_2);
			}
			break;
		case GO_CHANGE_DETAIL_NAME:
			if (resultCode==SettingEditActivity.TO_CHANGE_DETAIL_NAME) {
				com_detail_name=data.getStringExtra("ok");
				full_name_tv.setText(com_detail_name);
			}
			break;
		case GO_CHANGE_DETAIL_ADDRESS:
			if (resultCode==SettingEditActivity.TO_CHANGE_DETAIL_ADDRESS) {
				com_detail_address=data.getStringExtra("ok");
				full_address_tv.setText(com_detail_address);
			}
			break;
		}
	}
	
	
	
}
