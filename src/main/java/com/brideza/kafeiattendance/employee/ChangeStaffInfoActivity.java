/*
 * Lets an employee edit one profile field or the password, choosing the field from the key extra
 * in the launching intent. initViewAndData shows only the panel that matches the key and fills it
 * from the old-value extras. The title bar's right text runs changeInfo, which posts a settings
 * request with a numeric type code and message code 805. The handler takes the reply, closes the
 * progress dialog, and on a "success" result returns RESULTCODE to the caller and finishes. For
 * the region key, three wheels cascade from province to city to district and write the chosen
 * province and city into two text fields.
 */
package com.brideza.kafeiattendance.employee;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.http_protocol.EmployeeHttpHelper;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.util.HideSoftInput;
import com.brideza.kafeiattendance.util.NetWorkUtil;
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
 * 员工修改个人信息/修改密码的Activity
 * 
 */
public class ChangeStaffInfoActivity extends BaseActivity {

	/**
	 * Extra with the old value. For the region key it holds the first part, and
	 * CHENGGE_INFO_VALUE_2 holds the second.
	 */
	public static final String CHENGGE_INFO_VALUE = "change_info_value"; // 个人信息旧值
	public static final String CHENGGE_INFO_VALUE_2 = "change_info_value_2";
	/**
	 * Extra naming the field to edit. Unless it equals one of the key constants below, no panel is
	 * switched on and "更改" sends nothing.
	 */
	public static final String CHENGGE_INFO_KEY = "change_info_key"; // 修改个人信息的关键字

	/**
	 * Passed to setResult only after the server answers with a "success" result.
	 */
	public static final int RESULTCODE = 201; // 请求返回码-修改成功表示

	// 修改个人信息的关键字
	public static final String PHONE = "phone";
	/**
	 * Each key is matched with equals against the key extra and picks its own panel, title and
	 * request type code.
	 */
	public static final String PASSWORD = "password";
	public static final String NAME = "name";
	public static final String SEX = "sex";
	public static final String WHERE = "where";
	public static final String WEIXIN = "weixin";
	public static final String QQ = "qq";
	public static final String WEIBO = "weibo";

	private MyTopView top_view; // 页面的标题topview

	/**
	 * 密码
	 */
	private EditText edit_oldpass, edit_newpass, edit_confirm;
	/**
	 * 其他
	 */
	private EditText editText_info;

	private RadioGroup radioGroup; // 性别选择

	private RadioButton rb_man, rb_woman;

	private LinearLayout ll_password, ll_base, ll_where;

	private SpotsDialog dialog;

	/**
	 * 地区
	 */
	private EditText where1Edit, where2Edit;

	private WheelView mViewProvince; // 省

	private WheelView mViewCity; // 市

	private WheelView mViewDistrict; // 区

	private RelativeLayout rl_wheel;

	private TextView wancheng_tv;

	private Button mBtnConfirm;

	/**
	 * Province and city text. They are filled from the extras on open and read again from the two
	 * edits just before sending.
	 */
	private String where1, where2;

	/**
	 * new_name is kept in a field because the reply arrives later through the handler, which saves
	 * it locally only on success.
	 */
	private String key=null, value=null, new_name="";
	
	/**
	 * Handed back through setResult, so the caller gets its own launching intent as result data.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_employee_changestaffinfo);
		initViewAndData();
	}

	private void initViewAndData() {
		dialog = new SpotsDialog(this, R.style.SpotsDialogDefault);
		top_view = (MyTopView) findViewById(R.id.top_view);
		top_view.setActivity(this);
		top_view.setLeftVisibility(true);
		top_view.setTitle("");
		top_view.setRightText("更改");
		top_view.setRightTextViewOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				changeInfo();
			}
		});
		editText_info = (EditText) findViewById(R.id.setting_change_info_et);
		ll_base = (LinearLayout) findViewById(R.id.change_info_layout_base);
		ll_password = (LinearLayout) findViewById(R.id.change_info_layout_password);
		ll_where = (LinearLayout) findViewById(R.id.change_info_layout_where);

		rl_wheel = (RelativeLayout) findViewById(R.id.setting_rl_wheel);
		// 密码
		edit_oldpass = (EditText) findViewById(R.id.setting_change_oldpass);
		edit_newpass = (EditText) findViewById(R.id.setting_change_newpass);
		edit_confirm = (EditText) findViewById(R.id.setting_change_confirmpass);
		// 地区
		where1Edit = (EditText) findViewById(R.id.change_info_edit_where1);
		where2Edit = (EditText) findViewById(R.id.change_info_edit_where2);
		where1Edit.setOnClickListener(clickListener);
		where2Edit.setOnClickListener(clickListener);
		intent = getIntent();
		// 获取修改的关键字和旧值
		key = intent.getStringExtra(CHENGGE_INFO_KEY);
		value = intent.getStringExtra(CHENGGE_INFO_VALUE);
		// The old value fills the shared single-field editor whatever key was passed; only the
		// name, phone, weixin, QQ and weibo panels show it.
		editText_info.setText(value);

		wancheng_tv = (TextView) findViewById(R.id.wancheng_tv);
		wancheng_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				rl_wheel.setVisibility(View.GONE);
			}
		});

		radioGroup = (RadioGroup) findViewById(R.id.radio);
		rb_man = (RadioButton) findViewById(R.id.radio_man);
		rb_woman = (RadioButton) findViewById(R.id.radio_woman);
		rb_man.setBackgroundColor(getResources().getColor(
				R.color.sex_ispress));
		// Man starts checked and highlighted. For the sex key a stored "女" checks woman below, and
		// that fires the listener, which swaps the two colors.
		rb_man.setChecked(true);

		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				switch (arg1) {
				case R.id.radio_man:
					rb_man.setBackgroundColor(getResources().getColor(
							R.color.sex_ispress));
					rb_woman.setBackgroundColor(getResources().getColor(
							R.color.sex_normal));
					break;
				case R.id.radio_woman:
					rb_man.setBackgroundColor(getResources().getColor(
							R.color.sex_normal));
					rb_woman.setBackgroundColor(getResources().getColor(
							R.color.sex_ispress));
					break;

				default:
					break;
				}
			}
		});

		// With a null or empty key, hideLayout is never called, so panel visibility stays as the
		// layout sets it.
		if (!TextUtils.isEmpty(key)) {
			if (key.equals(PASSWORD)) {
				hideLayout();
				ll_password.setVisibility(View.VISIBLE);
				top_view.setTitle("密码设置");
			} else {
				if (key.equals(NAME)) {
					hideLayout();
					ll_base.setVisibility(View.VISIBLE);
					top_view.setTitle("姓名");
				} else if (key.equals(SEX)) {
					hideLayout();

					radioGroup.setVisibility(View.VISIBLE);
					top_view.setTitle("性别");
					if (value != null) {
						if (value.equals("女")) {
							rb_woman.setChecked(true);
						}
					}
				} else if (key.equals(WHERE)) {
					top_view.setTitle("地区");
					hideLayout();
					ll_where.setVisibility(View.VISIBLE);
					where1 = intent.getStringExtra(CHENGGE_INFO_VALUE);
					where2 = intent.getStringExtra(CHENGGE_INFO_VALUE_2);

					// The wheels are built first. province and city are inherited values and are
					// used as wheel positions only when both are non-negative.
					initWheel();
					if (province > -1 && city > -1) {
						mViewProvince.setCurrentItem(province);
						mViewCity.setCurrentItem(city);
					}
					// Writes the passed values back after the wheel refresh, because updateCities
					// and updateAreas overwrite both edits with wheel names.
					where1Edit.setText(where1);
					where2Edit.setText(where2);
				} else if (key.equals(PHONE)) {
					hideLayout();
					ll_base.setVisibility(View.VISIBLE);
					top_view.setTitle("手机号");
				} else if (key.equals(WEIXIN)) {
					hideLayout();
					ll_base.setVisibility(View.VISIBLE);
					top_view.setTitle("微信");
				} else if (key.equals(QQ)) {
					hideLayout();
					ll_base.setVisibility(View.VISIBLE);
					top_view.setTitle("QQ");
				} else if (key.equals(WEIBO)) {
					hideLayout();
					ll_base.setVisibility(View.VISIBLE);
					top_view.setTitle("微博号");
				} 
			}
		}

	}
	
	
	/**
	 * Tapping either region edit opens the wheel panel; wancheng_tv closes it again.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.change_info_edit_where1:
			case R.id.change_info_edit_where2:
				rl_wheel.setVisibility(View.VISIBLE);
				break;
			}

		}
	};

	/**
	 * Maps the checked button to "男" or "女" and sends type code "3". The caller has already shown
	 * the dialog, which the handler dismisses.
	 */
	private void changeSex() {
		String sex;
		if (radioGroup.getCheckedRadioButtonId() == R.id.radio_man) {
			sex = "男";
		} else {
			sex = "女";
		}

		HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, EmployeeHttpHelper
				.staff_change_settings(this, "3", sex, "", ""), handler, 805);
	}

	/**
	 * Checks the network first and does nothing else when it is down. Type codes sent per key: 1
	 * password, 2 name, 3 sex, 4 region, 5 phone, 6 weixin, 7 QQ, 8 weibo. Unused argument slots
	 * are filled with "", and every request replies with what-code 805.
	 */
	protected void changeInfo() {
		if (!NetWorkUtil.isNetworkValidate(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "网络不可用", Toast.LENGTH_SHORT)
					.show();
		} else {
			if (!TextUtils.isEmpty(key)) {
				if (key.equals(PASSWORD)) {
					String oldpass = edit_oldpass.getText().toString();
					String newpass = edit_newpass.getText().toString();
					String confirmpass = edit_confirm.getText().toString();
					if (checkPassword(oldpass, newpass, confirmpass)) {
						// The dialog is shown only after validation passes, so a rejected password
						// leaves no spinner running.
						dialog.show();
						HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL,
								EmployeeHttpHelper.staff_change_settings(this,
										"1", oldpass, newpass, confirmpass),
								handler, 805);
					}
				} else if (key.equals(NAME)) {
					dialog.show();
					new_name = editText_info.getText().toString();					
					HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL,
							EmployeeHttpHelper.staff_change_settings(this,
									"2", new_name, "", ""), handler, 805);

				} else if (key.equals(SEX)) {
					dialog.show();
					changeSex();
				} else if (key.equals(WHERE)) {
					dialog.show();
					// Read again here because the wheels or typing may have changed the edits
					// since they were filled.
					where1 = where1Edit.getText().toString();
					where2 = where2Edit.getText().toString();
					HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL,
							EmployeeHttpHelper.staff_change_settings(this, "4",
									where1, where2, ""), handler, 805);
				} else if (key.equals(PHONE)) {
					dialog.show();
					String new_phone = editText_info.getText().toString();
					HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL,
							EmployeeHttpHelper.staff_change_settings(this, "5",
									new_phone, "", ""), handler, 805);
				} else if (key.equals(WEIXIN)) {
					dialog.show();
					String new_weixin = editText_info.getText().toString();
					HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL,
							EmployeeHttpHelper.staff_change_settings(this, "6",
									new_weixin, "", ""), handler, 805);
				} else if (key.equals(QQ)) {
					dialog.show();
					String new_qq = editText_info.getText().toString();
					HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL,
							EmployeeHttpHelper.staff_change_settings(this, "7",
									new_qq, "", ""), handler, 805);
				} else if (key.equals(WEIBO)) {
					dialog.show();
					String new_weibo = editText_info.getText().toString();
					HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL,
							EmployeeHttpHelper.staff_change_settings(this, "8",
									new_weibo, "", ""), handler, 805);
				} 
			}

		}
	}

	/**
	 * Checks run in order, and the first failure shows its toast and returns false. Example: old
	 * "a", new "b", confirm "c" passes all emptiness checks and fails on the mismatch. Old and new
	 * passwords are never compared with each other.
	 */
	private boolean checkPassword(String oldpass, String newpass,
			String confirmpass) {
		if (TextUtils.isEmpty(oldpass)) {
			Toast.makeText(getApplicationContext(), "旧密码不能为空",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (TextUtils.isEmpty(newpass)) {
			Toast.makeText(getApplicationContext(), "新密码不能为空",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (TextUtils.isEmpty(confirmpass)) {
			Toast.makeText(getApplicationContext(), "确认不能为空",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (!newpass.equals(confirmpass)) {
			Toast.makeText(getApplicationContext(), "新密码和确认密码不一致",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;

	}

	// 修改信息
	private Handler handler = new Handler() {
		// The dialog is closed for every message, before it is looked at, so no result leaves the
		// spinner up.
		public void handleMessage(Message msg) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case HttpProtocol.REQUEST_ISFAIL:
				Toast
						.makeText(getApplicationContext(), "数据请求失败",
								Toast.LENGTH_SHORT).show();
				break;
			case 805:
				// A reply with a null payload is ignored without any message to the user.
				if (msg.obj != null) {
					String jsonstr = (String) msg.obj;
					System.out.println("设置修改结果===="+jsonstr);
					try {
						JSONObject json = new JSONObject(jsonstr);
						// opt returns null rather than throwing when "result" is missing, so such
						// a reply falls to the failure branch.
						if ("success".equals(json.opt("result"))) {
							Toast.makeText(getApplicationContext(), "数据修改成功",
									Toast.LENGTH_SHORT).show();
							// Set before finish so the caller receives RESULTCODE. Only the name
							// key also updates the stored user name.
							setResult(RESULTCODE,
									intent);
							if(key.equals(ChangeStaffInfoActivity.NAME)) {
								SaveUserInfo.getInstance(
										getApplicationContext()).setNAME(new_name);
							}							
							finish();
						} else {
							// A password failure gets its own toast first; both branches then hand
							// the JSON to netfailToDo.
							if (key.equals(ChangeStaffInfoActivity.PASSWORD)) {
								Toast.makeText(getApplicationContext(),
										"密码修改失败", Toast.LENGTH_SHORT).show();
								EmployeeHttpHelper.netfailToDo(json,
										ChangeStaffInfoActivity.this, false);
							} else {
								EmployeeHttpHelper.netfailToDo(json,
										ChangeStaffInfoActivity.this, false);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Unparseable JSON is sent back to this same handler as REQUEST_ISFAIL,
						// which shows the generic failure toast.
						sendEmptyMessage(HttpProtocol.REQUEST_ISFAIL);
					}
				}
				break;
			}
		}
	};

	

	/**
	 * Hides all four panels so the caller can then switch on just the one matching the key.
	 */
	private void hideLayout() {
		ll_password.setVisibility(View.GONE);
		ll_base.setVisibility(View.GONE);
		radioGroup.setVisibility(View.GONE);
		ll_where.setVisibility(View.GONE);
	}

	// where选取

	private void initWheel() {
		// Order matters: setUpListener and setUpData use the wheels that setUpViews finds.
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

		mViewProvince.addChangingListener(wheelChangedListener);

		mViewCity.addChangingListener(wheelChangedListener);

		mViewDistrict.addChangingListener(wheelChangedListener);

	}

	private void setUpData() {
		// The inherited initProvinceDatas_one gets the passed region text before the province
		// adapter is built from mProvinceDatas.
		initProvinceDatas_one(where1, where2);

		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this,
				mProvinceDatas));

		// Each wheel shows seven rows, and then the city and district lists are derived from the
		// current province.
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		updateCities();
		updateAreas();
	}

	/**
	 * Looks up the city at the city wheel's index in the current province's list, then loads that
	 * city's districts. Example: index 2 picks the third city, and its districts fill the district
	 * wheel at row 0.
	 */
	private void updateAreas() {
		int pCurrent = mViewCity.getCurrentItem();
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);

		// A city with no district entry gets one blank row, so the district wheel never has a null
		// adapter array.
		if (areas == null) {
			areas = new String[] { "" };
		}
		where1Edit.setText(mCurrentProviceName);
		where2Edit.setText(mCurrentCityName);
		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		mViewDistrict.setCurrentItem(0);
	}

	/**
	 * Reads the province at the province wheel's index and loads its cities. A missing entry
	 * becomes one blank row, and the call then cascades into updateAreas.
	 */
	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		// Resets the city wheel to row 0 so updateAreas indexes inside the new, possibly shorter,
		// city list.
		mViewCity.setCurrentItem(0);
		where1Edit.setText(mCurrentProviceName);
		updateAreas();
	}

	/**
	 * A province change refreshes cities and districts, and a city change refreshes districts. A
	 * district change records the district name and its zip code in inherited fields.
	 */
	private OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (wheel == mViewProvince) {

				updateCities();

			} else if (wheel == mViewCity) {

				updateAreas();

			} else if (wheel == mViewDistrict) {

				// newValue is the new district row and indexes the current city's district array.
				mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
				mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
			}
		}
	};
	
	/**
	 * On each finger-down, hides the soft keyboard when HideSoftInput says to for the focused
	 * view. The event is always passed on to super, so taps still reach their views.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			View v = getCurrentFocus();
			if (HideSoftInput.isShouldHideInput(v, ev)) {
				HideSoftInput.hideSoftInput(v.getWindowToken(), this);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
    protected  void onDestroy() {
		// Closes a still-open progress dialog before the activity goes away, so its window does
		// not outlive the activity.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
        super.onDestroy();
    }

}
