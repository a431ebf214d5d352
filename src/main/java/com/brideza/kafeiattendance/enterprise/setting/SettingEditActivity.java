/*
 * Shows one of eight edit forms for company settings (password, brief name, phone, website, main
 * business, province and city, full name or detailed address), chosen by the GO_CHANGE intent
 * extra, and submits the change to the server. getData reads the extras once at creation, sets
 * state, shows the matching layout and fills in the current value. The title bar's right button
 * then switches on state, validates or compares the input, shows the progress dialog and posts a
 * request tagged with a reply code. The handler receives the reply under that code, closes the
 * dialog and, on success, returns the new value under a result code and finishes. Region mode
 * drives province, city and district wheels whose data comes from fields inherited from
 * BaseActivity.
 */
package com.brideza.kafeiattendance.enterprise.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.util.HideSoftInput;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.brideza.kafeiattendance.widget.MyTopView;
import com.brideza.kafeiattendance.widget.dialog.SpotsDialog;
import com.brideza.kafeiattendance.widget.wheel.ArrayWheelAdapter;
import com.brideza.kafeiattendance.widget.wheel.BaseActivity;
import com.brideza.kafeiattendance.widget.wheel.OnWheelChangedListener;
import com.brideza.kafeiattendance.widget.wheel.WheelView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the wheel BaseActivity, which supplies the province, city and district arrays, maps,
 * indexes and current names used below; none of them is declared in this class.
 */
public class SettingEditActivity extends BaseActivity {

	/************************* 相关标志 ************************************/
	public static final String GO_CHANGE = "go_change"; // 该页面跳转所带的类型
	/**
	 * getData compares these values with the GO_CHANGE extra to pick the mode. Apart from
	 * CHANGE_WORD, each one also serves as the extra key holding the field's current value. WHERE1
	 * is both the region mode value and the province key, and WHERE2 is the city key.
	 */
	public static final String CHANGE_WORD = "change_word"; // 修改密码
	public static final String CHANGE_BRIEF_NAME = "change_brief_name"; // 企业简介
	public static final String PHONE_NUM = "phone"; // 电话号码
	public static final String WEB = "web"; // 网站
	public static final String MAIN_BUSSINESS = "main_bussiness"; // 主营业务
	public static final String WHERE1 = "where1"; // 地址1 省份
	public static final String WHERE2 = "where2"; // 地址2 城市
	public static final String COM_DETAIL_NAME = "com_detail_name"; // 企业全称
	public static final String COM_DETAIL_ADDRESS = "com_detail_address"; // 企业详细地址
	/**
	 * Key under which the result Intent carries the new value. The region reply also puts the city
	 * under WHERE2.
	 */
	public static final String CHANGE_OK = "ok"; // 修改成功标志

	/************************* 各类型修改后返回数据的标志 ************************************/
	public static final int To_CHANGE_WORD = 10008; // 修改密码返回数据标志
	/**
	 * These codes are passed to setResult as the result code, so the caller tells which field
	 * changed from resultCode in onActivityResult. The password result carries no extras.
	 */
	public static final int TO_CHANGE_BRIEF_NAME = 10009; // 企业简介标志
	public static final int To_CHANGE_PHONE = 10010; // 修改电话号码返回数据标志
	public static final int TO_CHANGE_WEB = 10011; // 修改网址返回数据标志
	public static final int TO_CHANGE_BUSS = 10012; // 修改主营业务返回数据标志
	public static final int TO_CHANGE_WHRER = 10013; // 所在地区返回数据标志
	public static final int TO_CHANGE_DETAIL_NAME = 10014; // 企业全称返回数据标志
	public static final int TO_CHANGE_DETAIL_ADDRESS = 10015; // 企业详细地址返回数据标志

	private MyTopView top_view;
	private LinearLayout change_word_ll; // 修改密码布局
	private LinearLayout choose_city_ll; // 选择城市布局
	private RelativeLayout other_rl; // 修改其它信息布局
	private RelativeLayout rl_wheel; // 滑轮布局
	private TextView wancheng_tv; // 完成Tv

	private EditText old_word; // 原密码
	private EditText new_word; // 新密码
	private EditText confirm_word; // 确定密码

	/**
	 * One shared editor used by every mode except password (1) and region (6).
	 */
	private EditText other_ev; // 修改其它信息编辑框

	private EditText sheng_feng_ev; // 省份
	private EditText cheng_shi_ev; // 城市

	private Button mBtnConfirm;
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;

	private SpotsDialog dialog;

	/**
	 * Each field first holds the current value from the extras. Just before a request is posted it
	 * is replaced by the edited text, and the handler reads it back to return it, so it must be
	 * assigned before posting.
	 */
	private String brief_name = ""; // 企业简介
	private String phone = ""; // 电话号码
	private String web = ""; // 网站
	private String main_bussiness = ""; // 主营业务
	private String where1 = ""; // 地址1
	private String where2 = ""; // 地址2
	private String detail_name = ""; // 企业全称
	private String detail_address = ""; // 企业详细地址

	/**
	 * 1 to 8 select the mode set in getData. It stays 0 when GO_CHANGE is missing or unrecognised,
	 * and then the right button matches no case and does nothing.
	 */
	private int state = 0; // 状态，表示是那个请求

	/**
	 * Position of the last ACTION_DOWN, used by onTouchEvent to measure a swipe.
	 */
	private float xDown;
	private float yDown;

	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * it binds to the main looper and may touch views. Replies are told apart by msg.what, which
	 * equals the reply code given to requestDataByPost.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Closed before the switch so the spinner also goes away for an unknown code or a null
			// body.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case HttpProtocol.REST_PASS_WORD: // 修改密码
				// A null body gives no feedback beyond closing the dialog.
				if (null != msg.obj) {
					try {
						JSONObject json = new JSONObject((String) msg.obj);
						// optString returns an empty string when "result" is absent, so a reply
						// without it counts as failure instead of throwing.
						if (json.optString("result").equals("success")) {
							Toast.makeText(SettingEditActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
							Intent intent_back = new Intent();
							// Password mode returns only the result code. The new password is
							// never sent back to the caller.
							setResult(To_CHANGE_WORD, intent_back);
							finish();
						} else {
							// On failure the server's "comment" text is shown and the screen stays
							// open so the user can retry.
							Toast.makeText(SettingEditActivity.this, json.optString("comment"), Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						// A body that is not valid JSON lands here and is reported as a network
						// problem.
						e.printStackTrace();
						Toast.makeText(SettingEditActivity.this, "请检查网络设备！", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case HttpProtocol.REST_BRIEF_NAME: // 企业简介
				if (null != msg.obj) {
					try {
						JSONObject json = new JSONObject((String) msg.obj);
						if (json.optString("result").equals("success")) {
							Intent intent_back = new Intent();
							intent_back.putExtra(SettingEditActivity.CHANGE_OK, brief_name);
							setResult(TO_CHANGE_BRIEF_NAME, intent_back);
							// Only the brief name is also saved locally through SaveUserInfo; the
							// other fields are only returned to the caller.
							SaveUserInfo.getInstance(SettingEditActivity.this).setCOM_BRIEF_NAME(brief_name);
							finish();
						} else {
							Toast.makeText(SettingEditActivity.this, json.optString("comment"), Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(SettingEditActivity.this, "请检查网络设备！", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case HttpProtocol.REST_PHONE_NUM: // 电话号码
				if (null != msg.obj) {
					try {
						JSONObject json = new JSONObject((String) msg.obj);
						if (json.optString("result").equals("success")) {
							Intent intent_back = new Intent();
							intent_back.putExtra(SettingEditActivity.CHANGE_OK, phone);
							setResult(To_CHANGE_PHONE, intent_back);
							finish();
						} else {
							Toast.makeText(SettingEditActivity.this, json.optString("comment"), Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(SettingEditActivity.this, "请检查网络设备！", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case HttpProtocol.REST_WEB: // 网址
				if (null != msg.obj) {
					try {
						JSONObject json = new JSONObject((String) msg.obj);
						if (json.optString("result").equals("success")) {
							Intent intent_back = new Intent();
							intent_back.putExtra(SettingEditActivity.CHANGE_OK, web);
							setResult(TO_CHANGE_WEB, intent_back);
							finish();
						} else {
							Toast.makeText(SettingEditActivity.this, json.optString("comment"), Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(SettingEditActivity.this, "请检查网络设备！", Toast.LENGTH_SHORT).show();
					}
				}
				break;

			case HttpProtocol.REST_MAIN_BUSSINESS: // 主营业务
				if (null != msg.obj) {
					try {
						JSONObject json = new JSONObject((String) msg.obj);
						if (json.optString("result").equals("success")) {
							Intent intent_back = new Intent();
							intent_back.putExtra(SettingEditActivity.CHANGE_OK, main_bussiness);
							setResult(TO_CHANGE_BUSS, intent_back);
							finish();
						} else {
							Toast.makeText(SettingEditActivity.this, json.optString("comment"), Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(SettingEditActivity.this, "请检查网络设备！", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case HttpProtocol.REST_WHERE: // 所在地区
				if (null != msg.obj) {
					try {
						JSONObject json = new JSONObject((String) msg.obj);
						if (json.optString("result").equals("success")) {
							Intent intent_back = new Intent();
							// Region success returns two values: the province under CHANGE_OK and
							// the city under WHERE2.
							intent_back.putExtra(SettingEditActivity.CHANGE_OK, where1);
							intent_back.putExtra(SettingEditActivity.WHERE2, where2);
							setResult(TO_CHANGE_WHRER, intent_back);
							finish();
						} else {
							Toast.makeText(SettingEditActivity.this, json.optString("comment"), Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(SettingEditActivity.this, "请检查网络设备！", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case HttpProtocol.REST_COM_DETAIL_NAME: // 企业全称
				if (null != msg.obj) {
					try {
						JSONObject json = new JSONObject((String) msg.obj);
						if (json.optString("result").equals("success")) {
							Intent intent_back = new Intent();
							intent_back.putExtra(SettingEditActivity.CHANGE_OK, detail_name);
							setResult(TO_CHANGE_DETAIL_NAME, intent_back);
							finish();
						} else {
							Toast.makeText(SettingEditActivity.this, json.optString("comment"), Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(SettingEditActivity.this, "请检查网络设备！", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case HttpProtocol.REST_COM_DETAIL_ADDRESS: // 企业详细地址
				if (null != msg.obj) {
					try {
						JSONObject json = new JSONObject((String) msg.obj);
						if (json.optString("result").equals("success")) {
							Intent intent_back = new Intent();
							intent_back.putExtra(SettingEditActivity.CHANGE_OK, detail_address);
							setResult(TO_CHANGE_DETAIL_ADDRESS, intent_back);
							finish();
						} else {
							Toast.makeText(SettingEditActivity.this, json.optString("comment"), Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(SettingEditActivity.this, "请检查网络设备！", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run before getData, because getData writes into the views and title bar that
		// init looks up.
		setContentView(R.layout.activity_enterprise_settingedit);

		init();
		getData();
	}

	@Override
	protected void onDestroy() {
		// dialog is always created in init during onCreate, so it is non-null here.
		if (dialog.isShowing())
			dialog.dismiss();
		super.onDestroy();
	}

	/** 初始化 **/
	private void init() {

		dialog = new SpotsDialog(this, R.style.SpotsDialogDefault);

		top_view = (MyTopView) findViewById(R.id.top_view);
		top_view.setActivity(this);
		top_view.setLeftVisibility(true);
		// Placeholder title; getData replaces it for every recognised mode.
		top_view.setTitle("");
		top_view.setRightText("更改");
		top_view.setRightTextViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (state) {
				case 1: // 修改密码

					// Password passes only if the old and new passwords are non-empty and the
					// confirmation matches the new one exactly. For example, new "abc" with
					// confirm "abd" shows the "输入有误" toast and sends nothing.
					if (old_word.getText().toString().length() > 0 && new_word.getText().toString().length() > 0
							&& new_word.getText().toString().equals(confirm_word.getText().toString())) {
						dialog.show();
						// Sends the company ID, the type code "1" and the three password strings
						// as the three value slots.
						HttpProtocol.requestDataByPost(
								HttpProtocol.SERVER_URL,
								HttpProtocol.setting_update_info_Params(
										SettingEditActivity.this,
										SaveUserInfo.getInstance(SettingEditActivity.this).getCOM_ID(),
										"1",
										old_word.getText().toString(),
										new_word.getText().toString(),
										confirm_word.getText().toString()),
								handler, HttpProtocol.REST_PASS_WORD);
					} else {
						Toast.makeText(SettingEditActivity.this, "输入有误", Toast.LENGTH_SHORT).show();
					}
					break;
				case 2: // 企业简介
					// If the text equals the value passed in, the screen finishes without a
					// request or a result. A missing extra is null and never equals, so in that
					// case the request is always sent.
					if (!(other_ev.getText().toString().equals(getIntent().getStringExtra(CHANGE_BRIEF_NAME)))) {
						brief_name = other_ev.getText().toString();
						dialog.show();
						// For single-value modes only the first value slot is filled and the other
						// two are empty strings.
						HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL,
								HttpProtocol.setting_update_info_Params(SettingEditActivity.this,
										SaveUserInfo.getInstance(SettingEditActivity.this).getCOM_ID(), "2",
										brief_name, "", ""),
								handler, HttpProtocol.REST_BRIEF_NAME);
					} else {
						finish();
					}
					break;
				case 3: // 电话号码
					if (!(other_ev.getText().toString().equals(getIntent().getStringExtra(PHONE_NUM)))) {
						phone = other_ev.getText().toString();
						dialog.show();
						HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL,
								HttpProtocol.setting_update_info_Params(SettingEditActivity.this,
										SaveUserInfo.getInstance(SettingEditActivity.this).getCOM_ID(), "3", phone,
										"", ""),
								handler, HttpProtocol.REST_PHONE_NUM);
					} else {
						finish();
					}
					break;
				case 4: // 网址
					if (!(other_ev.getText().toString().equals(getIntent().getStringExtra(WEB)))) {
						web = other_ev.getText().toString();
						dialog.show();
						HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL,
								HttpProtocol.setting_update_info_Params(SettingEditActivity.this,
										SaveUserInfo.getInstance(SettingEditActivity.this).getCOM_ID(), "4", web, "",
										""),
								handler, HttpProtocol.REST_WEB);
					} else {
						finish();
					}
					break;
				case 5: // 主营业务
					if (!(other_ev.getText().toString().equals(getIntent().getStringExtra(MAIN_BUSSINESS)))) {
						main_bussiness = other_ev.getText().toString();
						dialog.show();
						HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL,
								HttpProtocol.setting_update_info_Params(SettingEditActivity.this,
										SaveUserInfo.getInstance(SettingEditActivity.this).getCOM_ID(), "5",
										main_bussiness, "", ""),
								handler, HttpProtocol.REST_MAIN_BUSSINESS);
					} else {
						finish();
					}
					break;
				case 6: // 所在地区
					// Region is submitted if either the province or the city text differs from the
					// passed-in value.
					if (!(sheng_feng_ev.getText().toString().equals(getIntent().getStringExtra(WHERE1)))
							|| !(cheng_shi_ev.getText().toString().equals(getIntent().getStringExtra(WHERE2)))) {
						where1 = sheng_feng_ev.getText().toString();
						where2 = cheng_shi_ev.getText().toString();
						dialog.show();
						// Province and city fill the first two value slots.
						HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL,
								HttpProtocol.setting_update_info_Params(SettingEditActivity.this,
										SaveUserInfo.getInstance(SettingEditActivity.this).getCOM_ID(), "6", where1,
										where2, ""),
								handler, HttpProtocol.REST_WHERE);
					} else {
						finish();
					}
					break;
				case 7: // 企业全称
					if (!(other_ev.getText().toString().equals(getIntent().getStringExtra(COM_DETAIL_NAME)))) {
						detail_name = other_ev.getText().toString();
						dialog.show();
						// Type code "8" is sent for the full name here, while the detailed-address
						// branch below sends "7".
						HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL,
								HttpProtocol.setting_update_info_Params(SettingEditActivity.this,
										SaveUserInfo.getInstance(SettingEditActivity.this).getCOM_ID(), "8",
										detail_name, "", ""),
								handler, HttpProtocol.REST_COM_DETAIL_NAME);
						System.out.println("修改后的名字==" + other_ev.getText().toString());
					} else {
						finish();
					}
					break;
				case 8: // 企业详细地址
					if (!(other_ev.getText().toString().equals(getIntent().getStringExtra(COM_DETAIL_ADDRESS)))) {
						detail_address = other_ev.getText().toString();
						dialog.show();
						HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL,
								HttpProtocol.setting_update_info_Params(SettingEditActivity.this,
										SaveUserInfo.getInstance(SettingEditActivity.this).getCOM_ID(), "7",
										detail_address, "", ""),
								handler, HttpProtocol.REST_COM_DETAIL_ADDRESS);

					} else {
						finish();
					}
					break;
				}

			}
		});

		change_word_ll = (LinearLayout) findViewById(R.id.change_word_ll);
		choose_city_ll = (LinearLayout) findViewById(R.id.choose_city_ll);
		other_rl = (RelativeLayout) findViewById(R.id.other_rl);
		rl_wheel = (RelativeLayout) findViewById(R.id.setting_rl_wheel);

		old_word = (EditText) findViewById(R.id.old_word);
		new_word = (EditText) findViewById(R.id.new_word);
		confirm_word = (EditText) findViewById(R.id.confirm_word);
		other_ev = (EditText) findViewById(R.id.other_ev);

		sheng_feng_ev = (EditText) findViewById(R.id.sheng_feng_ev);
		// Tapping either the province or the city field opens the wheel panel. Turning the wheels
		// rewrites both fields through updateCities and updateAreas.
		sheng_feng_ev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_wheel.setVisibility(View.VISIBLE);
			}
		});
		cheng_shi_ev = (EditText) findViewById(R.id.cheng_shi_ev);
		cheng_shi_ev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_wheel.setVisibility(View.VISIBLE);
			}
		});

		wancheng_tv = (TextView) findViewById(R.id.wancheng_tv);
		// The finish label only hides the wheel panel. Submission still goes through the title bar
		// button.
		wancheng_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_wheel.setVisibility(View.GONE);
			}
		});
	}

	private void getData() {
		Intent intent = getIntent();
		// Without the GO_CHANGE extra nothing is configured and state stays 0.
		if (null != intent && intent.hasExtra(GO_CHANGE)) {
			if (intent.getStringExtra(GO_CHANGE).equals(CHANGE_WORD)) {
				state = 1;
				change_word_ll.setVisibility(View.VISIBLE);
				other_rl.setVisibility(View.GONE);
				choose_city_ll.setVisibility(View.GONE);
				top_view.setTitle("修改密码");
				top_view.setRightText("更改");
			} else if (intent.getStringExtra(GO_CHANGE).equals(CHANGE_BRIEF_NAME)) {
				state = 2;
				change_word_ll.setVisibility(View.GONE);
				other_rl.setVisibility(View.VISIBLE);
				choose_city_ll.setVisibility(View.GONE);
				top_view.setTitle("企业简介");
				brief_name = intent.getStringExtra(CHANGE_BRIEF_NAME);
				other_ev.setText(brief_name);
			} else if (intent.getStringExtra(GO_CHANGE).equals(PHONE_NUM)) {
				state = 3;
				change_word_ll.setVisibility(View.GONE);
				other_rl.setVisibility(View.VISIBLE);
				choose_city_ll.setVisibility(View.GONE);
				top_view.setTitle("联系电话");
				phone = intent.getStringExtra(PHONE_NUM);
				other_ev.setText(phone);
			} else if (intent.getStringExtra(GO_CHANGE).equals(WEB)) {
				state = 4;
				change_word_ll.setVisibility(View.GONE);
				other_rl.setVisibility(View.VISIBLE);
				choose_city_ll.setVisibility(View.GONE);
				top_view.setTitle("网站");
				web = intent.getStringExtra(WEB);
				other_ev.setText(web);
			} else if (intent.getStringExtra(GO_CHANGE).equals(MAIN_BUSSINESS)) {
				state = 5;
				change_word_ll.setVisibility(View.GONE);
				other_rl.setVisibility(View.VISIBLE);
				choose_city_ll.setVisibility(View.GONE);
				top_view.setTitle("主营业务");
				main_bussiness = intent.getStringExtra(MAIN_BUSSINESS);
				other_ev.setText(main_bussiness);
			} else if (intent.getStringExtra(GO_CHANGE).equals(WHERE1)) {
				state = 6;
				top_view.setTitle("地区");
				where1 = intent.getStringExtra(WHERE1);
				where2 = intent.getStringExtra(WHERE2);

				change_word_ll.setVisibility(View.GONE);
				other_rl.setVisibility(View.GONE);
				choose_city_ll.setVisibility(View.VISIBLE);

				// The wheels are set up only in region mode, so the wheel listener and the update
				// methods never run in other modes.
				initWheel();

				// province and city are inherited indexes. The wheels are moved to them only when
				// both are non-negative; otherwise they keep the positions set during setup.
				if (province > -1 && city > -1) {
					mViewProvince.setCurrentItem(province);
					mViewCity.setCurrentItem(city);
				}

				// Overrides the text that updateAreas wrote during wheel setup, so the fields show
				// the values passed in until the user turns a wheel.
				sheng_feng_ev.setText(where1);
				cheng_shi_ev.setText(where2);
			} else if (intent.getStringExtra(GO_CHANGE).equals(COM_DETAIL_NAME)) {
				state = 7;
				change_word_ll.setVisibility(View.GONE);
				other_rl.setVisibility(View.VISIBLE);
				choose_city_ll.setVisibility(View.GONE);
				top_view.setTitle("企业全称");
				detail_name = intent.getStringExtra(COM_DETAIL_NAME);
				other_ev.setText(detail_name);
			} else if (intent.getStringExtra(GO_CHANGE).equals(COM_DETAIL_ADDRESS)) {
				state = 8;
				change_word_ll.setVisibility(View.GONE);
				other_rl.setVisibility(View.VISIBLE);
				choose_city_ll.setVisibility(View.GONE);
				top_view.setTitle("详细地址");
				detail_address = intent.getStringExtra(COM_DETAIL_ADDRESS);
				other_ev.setText(detail_address);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Receives only touches that no child view consumed, such as taps on empty background.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDown = event.getX();
			yDown = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Compares vertical and horizontal travel between down and up, so only a mostly
			// horizontal gesture counts.
			float mLength = Math.abs(event.getY() - yDown);
			float mScrollX = Math.abs(event.getX() - xDown);
			if (mScrollX > mLength) {
				// A rightward swipe of more than 100 pixels closes the screen. For example, down
				// at x=50 and up at x=200 gives 50-200=-150, which is below -100, so finish runs;
				// a leftward swipe gives a positive value and is ignored.
				if (xDown - event.getX() < -100) {
					finish();
				}
			}
			break;
		}
		// The event is still passed to the superclass after the swipe check.
		return super.onTouchEvent(event);
	}

	/** 键盘自动关闭 **/
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs for every touch before any view handles it, so the keyboard can be hidden wherever
		// the user touches down.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			View v = getCurrentFocus();
			// The helper decides from the focused view and the touch whether the keyboard should
			// close; the event is then dispatched as usual.
			if (HideSoftInput.isShouldHideInput(v, ev)) {
				HideSoftInput.hideSoftInput(v.getWindowToken(), this);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/*************************************** 滑轮相关方法 ***********************************************************/
	private void initWheel() {
		// Order matters: the views must be found before listeners attach, and listeners attach
		// before data fills the wheels.
		setUpViews();
		setUpListener();
		setUpData();
	}

	private void setUpViews() {
		mViewProvince = (WheelView) findViewById(R.id.id_province);
		mViewCity = (WheelView) findViewById(R.id.id_city);
		mViewDistrict = (WheelView) findViewById(R.id.id_district);
	}

	private void setUpListener() {
		// 添加change事件
		mViewProvince.addChangingListener(wheelChangedListener);
		// 添加change事件
		mViewCity.addChangingListener(wheelChangedListener);
		// 添加change事件
		mViewDistrict.addChangingListener(wheelChangedListener);
	}

	private void setUpData() {
		// Must run first because it fills the inherited province data that the adapter on the next
		// line reads, using the passed-in province and city.
		initProvinceDatas_one(where1, where2);
		// Seven rows are visible on each wheel.
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
		// 设置可见条目数量
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		// Fills the city and district wheels for the province wheel's current index.
		updateCities();
		updateAreas();
	}

	/**
	 * 根据当前的市，更新区WheelView的信息
	 */
	private void updateAreas() {
		// Reads the city index, which updateCities resets to 0 just before calling this method.
		int pCurrent = mViewCity.getCurrentItem();
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);

		// A city with no district entry gets one empty row, so the district wheel always has an
		// item at index 0.
		if (areas == null) {
			areas = new String[] { "" };
		}

		// Writes the current province and city names into both fields so the form always matches
		// the wheels.
		sheng_feng_ev.setText(mCurrentProviceName);
		cheng_shi_ev.setText(mCurrentCityName);

		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		// Resets the district wheel to its first row for the new city.
		mViewDistrict.setCurrentItem(0);
	}

	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		// Maps the province wheel index into the inherited province array to get the current
		// province name.
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		// A province with no city list gets one empty row instead of an empty adapter.
		if (cities == null) {
			cities = new String[] { "" };
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		// Resets the city index to 0 before updateAreas reads it, so the index is valid for the
		// new province's list. For example, if city 5 was selected and the new province has three
		// cities, index 5 would fall outside the list.
		mViewCity.setCurrentItem(0);
		sheng_feng_ev.setText(mCurrentProviceName);
		updateAreas();
	}

	/**
	 * 省、市、区滑轮更换时
	 */
	private OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Tells the wheels apart by reference, because one listener instance is shared by all
			// three wheels.
			if (wheel == mViewProvince) {
				// A province change refreshes the cities and, through them, the districts.
				updateCities();
			} else if (wheel == mViewCity) {
				updateAreas();
			} else if (wheel == mViewDistrict) {
				// Only a district change reads newValue directly. It indexes the current city's
				// district array with it, then looks up the zip code by the district name.
				mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
				mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
			}
		}
	};

}
