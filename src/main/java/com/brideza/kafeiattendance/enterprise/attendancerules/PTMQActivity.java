/*
 * Loads a company's rule settings from the server, shows them as five toggles and an
 * hours-and-minutes field, and posts the whole set back after each user change. The RuleNormalBean
 * field holds the state, with its flags stored as the strings "1" and "0"; the toggles and the
 * time picker write into it, and upData sends every field. Both requests go through
 * HttpProtocol.requestDataByPost with the shared handler, which dismisses the loading dialog and
 * switches on the message code. TAG records which request was started last. The three weekend
 * toggles stay mutually exclusive: turning one on turns the other two off.
 */
package com.brideza.kafeiattendance.enterprise.attendancerules;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.activity.LoginActivity;
import com.brideza.kafeiattendance.enterprise.QiYeMainActivity;
import com.brideza.kafeiattendance.enterprise.bean.RuleNormalBean;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.brideza.kafeiattendance.widget.MyTopView;
import com.brideza.kafeiattendance.widget.SlidingMenu;
import com.brideza.kafeiattendance.widget.ToggleButton;
import com.brideza.kafeiattendance.widget.dialog.SpotsDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PTMQActivity extends Activity {
	private ToggleButton time_tb, jie_jia_ri_tb, double_rest,ri_rest,liu_rest;
	private TextView time_tv;
	private SlidingMenu menu;
	private MyTopView top_view;
	/**
	 * Local copy of every rule value; upData always sends all of its fields, so it must hold the
	 * current state of every toggle, not only the one that changed.
	 */
	private RuleNormalBean bean;
	private SpotsDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiye_ptmq);
		init();
		getData();
	}

	private void init() {
		dialog = new SpotsDialog(this, R.style.SpotsDialogDefault);
		bean = new RuleNormalBean();
		// The side menu belongs to the main activity through a static field, so it must already be
		// set when this screen is created, or the left button's toggle call fails.
		menu = QiYeMainActivity.mMenu;
		top_view = (MyTopView) findViewById(R.id.top_view);
		top_view.setLeftVisibility(true);
		top_view.setLeftBackground(getResources().getDrawable(
				R.drawable.main_menu));
		top_view.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				menu.toggle();
			}
		});
		top_view.setRightVisibility(false);
		top_view.setTitle("普通免勤");
		top_view.setRightText("刷新");
		top_view.setRightTextViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only a manual refresh shows the loading dialog; the first getData from onCreate
				// runs without it, and the handler dismisses the dialog only if it is showing.
				dialog.show();
				getData();
			}
		});
		time_tv = (TextView) findViewById(R.id.time_tv);
		time_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The picker starts from the saved period when an hour is stored. Otherwise it
				// keeps the last picked hour and minute fields, which are 0 and 0 before any pick.
				if (bean.getAssure_work_period_hour() != null
						&& bean.getAssure_work_period_hour().length() > 0) {
					hour = Integer
							.parseInt(bean.getAssure_work_period_hour());
					minute = Integer.parseInt(bean
							.getAssure_work_period_minute());
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						PTMQActivity.this);
				LinearLayout view = (LinearLayout) getLayoutInflater()
						.inflate(R.layout.dialog_timepicker, null);
				final TimePicker timePicker = (TimePicker) view
						.findViewById(R.id.time_picker);
				timePicker.setIs24HourView(true);
				timePicker.setCurrentHour(hour);
				timePicker.setCurrentMinute(minute);
				builder.setView(view);
				builder.setTitle("设置时间信息");
				builder.setPositiveButton("确  定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Confirming stores the picked time in the bean as decimal strings
								// and sends it at once, e.g. 8 h 30 min becomes "8" and "30" and
								// shows as 8小时30分.
								hour = timePicker.getCurrentHour();
								minute = timePicker.getCurrentMinute();
								time_tv.setText(hour + "小时" + minute + "分");
								bean.setAssure_work_period_hour(hour + "");
								bean.setAssure_work_period_minute(minute + "");
								upData();
								dialog.cancel();
							}
						});
				builder.setNegativeButton("取  消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});

		// Every toggle starts on and every bean flag starts as "1" until the server reply
		// overwrites them; if the fetch fails, only the weekend flags are reset.
		time_tb = (ToggleButton) findViewById(R.id.time_tb);
		time_tb.setToggleOn();
		bean.setAssure_work_period_if("1");
		jie_jia_ri_tb = (ToggleButton) findViewById(R.id.jie_jia_ri_tb);
		jie_jia_ri_tb.setToggleOn();
		bean.setNational_holiday_if("1");
		double_rest = (ToggleButton) findViewById(R.id.double_rest);
		double_rest.setToggleOn();
		bean.setWeekend_2days_if("1");
		ri_rest = (ToggleButton) findViewById(R.id.ri_rest);
		ri_rest.setToggleOn();
		bean.setWeekend_sun_only_if("1");
		liu_rest = (ToggleButton) findViewById(R.id.liu_rest);
		liu_rest.setToggleOn();
		bean.setWeekend_sat_only_if("1");

		time_tb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				// The handler ignores the on argument and flips the bean flag instead: "1" becomes
				// "0", and any other value becomes "1". A null flag becomes "0". Each change is
				// posted right away.
				if (bean.getAssure_work_period_if() != null) {
					if (bean.getAssure_work_period_if().equals("1")) {
						bean.setAssure_work_period_if("0");
					} else {
						bean.setAssure_work_period_if("1");
					}
				} else {
					bean.setAssure_work_period_if("0");
				}
				upData();
			}
		});
		jie_jia_ri_tb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (bean.getNational_holiday_if() != null) {
					if (bean.getNational_holiday_if().equals("1")) {
						bean.setNational_holiday_if("0");
					} else {
						bean.setNational_holiday_if("1");
					}
				} else {
					bean.setNational_holiday_if("0");
				}
				upData();
			}
		});
		double_rest.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (bean.getWeekend_2days_if() != null) {
					if (bean.getWeekend_2days_if().equals("1")) {
						bean.setWeekend_2days_if("0");
					} else {
						// Turning two-day weekends on clears the Saturday-only and Sunday-only
						// toggles and flags, so at most one weekend option is on. Turning it off
						// leaves the others unchanged.
						bean.setWeekend_2days_if("1");
						ri_rest.setToggleOff();
						liu_rest.setToggleOff();
						bean.setWeekend_sat_only_if("0");
						bean.setWeekend_sun_only_if("0");
					}
				} else {
					bean.setWeekend_2days_if("0");
				}
				upData();
			}
		});
		ri_rest.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (bean.getWeekend_sun_only_if() != null) {
					if (bean.getWeekend_sun_only_if().equals("1")) {
						bean.setWeekend_sun_only_if("0");
					} else {
						// Same exclusion for Sunday-only: the two-day and Saturday-only options
						// are switched off in both the UI and the bean before posting.
						bean.setWeekend_sun_only_if("1");
						double_rest.setToggleOff();
						liu_rest.setToggleOff();
						bean.setWeekend_2days_if("0");
						bean.setWeekend_sat_only_if("0");
					}
				} else {
					bean.setWeekend_sun_only_if("0");
				}
				upData();
			}
		});
		liu_rest.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (bean.getWeekend_sat_only_if() != null) {
					if (bean.getWeekend_sat_only_if().equals("1")) {
						bean.setWeekend_sat_only_if("0");
					} else {
						// Same exclusion for Saturday-only: the two-day and Sunday-only options
						// are cleared before the update is sent.
						bean.setWeekend_sat_only_if("1");
						double_rest.setToggleOff();
						ri_rest.setToggleOff();
						bean.setWeekend_2days_if("0");
						bean.setWeekend_sun_only_if("0");
					}
				} else {
					bean.setWeekend_sat_only_if("0");
				}
				upData();
			}
		});

	}

	/**
	 * Hold the last picked period between openings of the time picker dialog, and seed it when the
	 * bean has no stored hour.
	 */
	private int hour = 0;
	private int minute = 0;

	@SuppressLint("ValidFragment")
	class TimePickerFragment extends DialogFragment implements
			TimePickerDialog.OnTimeSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int hour = 0, minute = 0;
			if (bean.getAssure_work_period_hour() != null
					&& bean.getAssure_work_period_hour().length() > 0) {
				hour = Integer.parseInt(bean.getAssure_work_period_hour());
				minute = Integer.parseInt(bean.getAssure_work_period_minute());
			}
			return new TimePickerDialog(getActivity(), this, hour, minute,
					DateFormat.is24HourFormat(getActivity()));
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			time_tv.setText(hourOfDay + "小时" + minute + "分");
			bean.setAssure_work_period_hour(hourOfDay + "");
			bean.setAssure_work_period_minute(minute + "");
			upData();
		}
	}

	/**
	 * Runs on the thread that created the activity, so it may touch views. Every reply first hides
	 * the loading dialog, whatever its code.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case HttpProtocol.GET_RULE_NORMAL_OK:
				if (msg.obj != null) {
					JSONObject json;
					try {
						json = new JSONObject((String) msg.obj);
						// optString returns "" for a missing key, so the equals checks never see
						// null. Any flag other than "1", including a missing one, shows the toggle
						// off.
						if (json.optString("result").equals("success")) {
							String hour = json
									.optString("assure_work_period_hour");
							String minute = json
									.optString("assure_work_period_minute");
							time_tv.setText(hour + "小时" + minute + "分");
							bean.setAssure_work_period_hour(hour);
							bean.setAssure_work_period_minute(minute);
							if (json.optString("assure_work_period_if")
									.equals("1")) {
								time_tb.setToggleOn();
							} else
								time_tb.setToggleOff();
							bean.setAssure_work_period_if(json
									.optString("assure_work_period_if"));
							if (json.optString("national_holiday_if").equals(
									"1")) {
								jie_jia_ri_tb.setToggleOn();
							} else
								jie_jia_ri_tb.setToggleOff();
							bean.setNational_holiday_if(json
									.optString("national_holiday_if"));
							if (json.optString("weekend_2days_if").equals("1")) {
								double_rest.setToggleOn();
							} else
								double_rest.setToggleOff();
							if (json.optString("weekend_sat_only_if").equals(
									"1")) {
								liu_rest.setToggleOn();
							} else
								liu_rest.setToggleOff();
							if (json.optString("weekend_sun_only_if").equals(
									"1")) {
								ri_rest.setToggleOn();
							} else
								ri_rest.setToggleOff();
							System.out
									.println("按钮状态===双休="
											+ json.optString("weekend_2days_if")
											+ "六休=="
											+ json.optString("weekend_sat_only_if")
											+ "日休=="
											+ json.optString("weekend_sun_only_if"));
							bean.setWeekend_2days_if(json
									.optString("weekend_2days_if"));
							bean.setWeekend_sat_only_if(json
									.optString("weekend_sat_only_if"));
							bean.setWeekend_sun_only_if(json
									.optString("weekend_sun_only_if"));
						} else {
							Toast.makeText(PTMQActivity.this,
									json.optString("comment"), Toast.LENGTH_SHORT)
									.show();
							// A failed fetch switches all three weekend options off in the UI and
							// the bean. The time and holiday settings keep their earlier values.
							double_rest.setToggleOff();
							ri_rest.setToggleOff();
							liu_rest.setToggleOff();
							bean.setWeekend_2days_if("0");
							bean.setWeekend_sun_only_if("0");
							bean.setWeekend_sat_only_if("0");
							// failed_code 100: session invalid, log in again
							if ((json.optString("failed_code")).equals("100")) {
								SaveUserInfo.getInstance(PTMQActivity.this)
										.deleteUserInfo();
								Intent intent = new Intent(
										PTMQActivity.this,
										LoginActivity.class);
								intent.putExtra("login_out", "0");
								startActivity(intent);
								finish();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(PTMQActivity.this, "请检查网络设备",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case HttpProtocol.RULE_NORMAL__UPDATA_OK:
				if (msg.obj != null) {
					JSONObject json;
					try {
						json = new JSONObject((String) msg.obj);
						// An update reply only produces a toast. The toggles already show the
						// user's change, so nothing here reverts them when the server refuses.
						if (json.optString("result").equals("success")) {
							Toast.makeText(PTMQActivity.this, "更改成功",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(PTMQActivity.this,
									json.optString("comment"), Toast.LENGTH_SHORT)
									.show();
							// failed_code 100: session invalid, log in again
							if ((json.optString("failed_code")).equals("100")) {
								SaveUserInfo.getInstance(PTMQActivity.this)
										.deleteUserInfo();
								Intent intent = new Intent(
										PTMQActivity.this,
										LoginActivity.class);
								intent.putExtra("login_out", "0");
								startActivity(intent);
								finish();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(PTMQActivity.this, "请检查网络设备",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// network failure
			case HttpProtocol.REQUEST_ISFAIL:
				Toast.makeText(PTMQActivity.this, "请检查网络设备",
						Toast.LENGTH_SHORT).show();
				// TAG holds the last started request. A failed update leaves the toggles as the
				// user set them. A failed fetch resets the weekend options as a failed result
				// does. If a fetch and an update overlap, the later one's TAG decides.
				if (!TAG.equals("upData")) {
					double_rest.setToggleOff();
					ri_rest.setToggleOff();
					liu_rest.setToggleOff();
					bean.setWeekend_2days_if("0");
					bean.setWeekend_sun_only_if("0");
					bean.setWeekend_sat_only_if("0");
				}
				break;
			}
		};
	};
	/**
	 * Set to "getData" or "upData" just before each request and read only by the network-failure
	 * branch of the handler.
	 */
	private String TAG = "";

	/**
	 * Asks for the rules of the company whose id SaveUserInfo holds; the reply reaches the handler
	 * under GET_RULE_NORMAL_OK.
	 */
	private void getData() {
		TAG = "getData";
		HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, HttpProtocol
				.rule_normal_neednot_get_Params(this, SaveUserInfo
						.getInstance(this).getCOM_ID()), handler, HttpProtocol.GET_RULE_NORMAL_OK);
	}

	/**
	 * Sends all seven bean values together with the company id, so one toggle change overwrites
	 * the whole rule set on the server with this screen's copy.
	 */
	private void upData() {
		TAG = "upData";
		HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL,
				HttpProtocol.rule_normal_neednot_update_Params(this,
						SaveUserInfo.getInstance(this).getCOM_ID(),
						bean.getAssure_work_period_if(),
						bean.getAssure_work_period_hour(),
						bean.getAssure_work_period_minute(),
						bean.getNational_holiday_if(),
						bean.getWeekend_2days_if(),
						bean.getWeekend_sat_only_if(),
						bean.getWeekend_sun_only_if()), handler, HttpProtocol.RULE_NORMAL__UPDATA_OK);
		System.out.println("双休=="+bean.getWeekend_2days_if()+"六休===="+bean.getWeekend_sat_only_if()+"日休==="+bean.getWeekend_sun_only_if());
	}

	public void one(View v) {
	}

	public void two(View v) {
	}

	public void three(View v) {
	}

	public void four(View v) {
	}

	public void five(View v) {
	}

	public void six(View v) {
	}
}
