/*
 * Android screen for adding a special attendance day: the user picks a start and an end date,
 * ticks whether attendance is taken, and posts the range to the server. The date pickers write
 * into the from/to year, month and day fields, the two text views and the bean. The "增加" button
 * checks the order of the two texts, shows the spinner and posts through HttpProtocol with the
 * shared handler as callback. The handler then closes the spinner and either returns ADD_OK to the
 * caller or shows the server's message, logging the user out on failed_code "100".
 */
package com.brideza.kafeiattendance.enterprise.attendancerules;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.activity.LoginActivity;
import com.brideza.kafeiattendance.enterprise.bean.RuleSpecialBean;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.brideza.kafeiattendance.util.TimeUtils;
import com.brideza.kafeiattendance.widget.MyTopView;
import com.brideza.kafeiattendance.widget.dialog.SpotsDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSpecialRuleActivity extends Activity{
	
	/**
	 * Result code handed to setResult when the server accepts the new rule; the Intent sent back
	 * with it carries no extras.
	 */
	public static final int ADD_OK = 556;
	
	private SpotsDialog dialog;

	private MyTopView top_view;
	private RuleSpecialBean bean;
	private CheckBox cb;
	private TextView from,to;
	private RelativeLayout from_time,to_time; 
	
	/**
	 * Months are kept 1-based, so each DatePickerDialog is built with month minus 1 and each
	 * picker read adds 1 back.
	 */
	private int from_year,from_month,from_dayOfMonth;
	private int to_year ,to_month,to_dayOfMonth;
	public static String tag = "";

	Handler handler = new Handler(){

	public void handleMessage(Message msg) {
		switch (msg.what) {
			// msg.obj is read as the raw response body String; when it is null the whole branch is
			// skipped, including closing the spinner.
			case HttpProtocol.ADD_RULE_SPECIAL_OK:
				if (msg.obj != null) {
					try {
						if (dialog.isShowing()){
							dialog.dismiss();
						}
						JSONObject json = new JSONObject((String) msg.obj);
						// On success the returned id is stored in bean, ADD_OK is set and the
						// screen closes.
						if (json.optString("result").equals("success")) {
							bean.setSpecial_kaoqin_id(json.optString("special_kaoqin_id"));
							Intent data=new Intent();		
							AddSpecialRuleActivity.this.setResult(ADD_OK,data);
							AddSpecialRuleActivity.this.finish();
						} else {
							Toast.makeText(AddSpecialRuleActivity.this, json.optString("comment"), Toast.LENGTH_SHORT).show();
							String failed_code = json.optString("failed_code");
							// Code "100" logs the user out: stored user info is deleted,
							// LoginActivity starts with login_out "0", a "SUCC" broadcast goes out
							// and this screen finishes. Any other code only shows the toast.
							if (failed_code.equals("100")) {
								SaveUserInfo.getInstance(AddSpecialRuleActivity.this).deleteUserInfo();
								Intent i = new Intent(AddSpecialRuleActivity.this,LoginActivity.class);
								i.putExtra("login_out", "0");
								AddSpecialRuleActivity.this.startActivity(i);
								Intent m_intent = new Intent();
								m_intent.setAction("SUCC");
								m_intent.putExtra("login_out", "");
								AddSpecialRuleActivity.this.sendBroadcast(m_intent);
								AddSpecialRuleActivity.this.finish();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			// Request failure: the spinner is closed and a check-the-network toast is shown.
			case HttpProtocol.REQUEST_ISFAIL:
				if (dialog.isShowing()){
					dialog.dismiss();
				}
				Toast.makeText(AddSpecialRuleActivity.this, "请检查网络设备", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
		}
	};
};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_qiye_add_special_rules);
		init();
	}
	@Override
	protected void onDestroy() {
		// The spinner is dismissed before teardown so its window is not left attached to a
		// destroyed activity.
		if (dialog.isShowing()){
			dialog.dismiss();
		}
		super.onDestroy();
	};
	private void init(){
		dialog = new SpotsDialog(this,R.style.SpotsDialogDefault);
		// Both ends of the range start at today's date.
		Calendar c = Calendar.getInstance();
		from_year = c.get(Calendar.YEAR);
		from_month = c.get(Calendar.MONTH)+1;
		from_dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		
		to_year = from_year;
		to_month = from_month;
		to_dayOfMonth = from_dayOfMonth;
		
		bean = new RuleSpecialBean();
		top_view = (MyTopView) findViewById(R.id.top_view);
		top_view.setActivity(this);
		top_view.setTitle("特殊考勤日");
		top_view.setRightText("增加");
		top_view.setRightTextViewOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only a positive comparison result blocks the request; any other value lets it go
				// ahead.
				int flag = TimeUtils.conpareTime(from.getText().toString(), to.getText().toString());
				if (flag > 0){
					Toast.makeText(AddSpecialRuleActivity.this, "结束时间不能小于开始时间", Toast.LENGTH_SHORT).show();
					return;
				}
				dialog.show();
				bean.setIs_kaoqin(getIsKaoqin());
				Calendar c = Calendar.getInstance();
				// The "yyyy-M-d" pattern also parses the zero-padded view text, and formats back
				// without padding, so month 3 is sent as "3".
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
				try {
					// If parsing fails, c keeps the current time, so the end date sent becomes
					// tomorrow.
					c.setTime(sdf.parse(to.getText().toString()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// the end date is sent as the day after the selected one
				long toTime = c.getTimeInMillis();
				// Adding one day in millis rolls over month and year ends, so the last day of a
				// month becomes day 1 of the next month.
				long nextDayTime = toTime + DateUtils.DAY_IN_MILLIS;
				Date date = new Date(nextDayTime);
				bean.setTo_date(sdf.format(date));
				// The start date is taken from the padded view text, while the end date comes from
				// the bean in its unpadded next-day form.
				HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, HttpProtocol.rule_special_add_Params(AddSpecialRuleActivity.this, SaveUserInfo.getInstance(AddSpecialRuleActivity.this).getCOM_ID(), from.getText().toString(), bean.getTo_date(), getIsKaoqin()),
						handler, HttpProtocol.ADD_RULE_SPECIAL_OK);
			}
		});
		cb = (CheckBox) findViewById(R.id.cb);
		from = (TextView) findViewById(R.id.from);
		// Month and day are padded to two digits for display, so month 3 shows as "03".
		from.setText(from_year+"-"+(from_month < 10 ? ("0"+from_month) : from_month)+"-"+ (from_dayOfMonth < 10 ? ("0"+from_dayOfMonth) : from_dayOfMonth));
		
		to = (TextView) findViewById(R.id.to);
		to.setText(to_year+"-"+(to_month < 10 ? ("0"+to_month) : to_month)+"-"+ (to_dayOfMonth < 10 ? ("0"+to_dayOfMonth) : to_dayOfMonth));
		
		from_time = (RelativeLayout) findViewById(R.id.from_time);
		from_time.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View arg0) {
				// No date-set listener is given; the chosen date is read from the picker when the
				// "完成" button is pressed.
				final DatePickerDialog  mDialog = new DatePickerDialog(AddSpecialRuleActivity.this,null,from_year,from_month-1,from_dayOfMonth);
				mDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						DatePicker datePicker = mDialog.getDatePicker();
						from_year = datePicker.getYear();
						from_month = datePicker.getMonth()+1;
						from_dayOfMonth = datePicker.getDayOfMonth();
						from.setText(from_year+"-"+(from_month < 10 ? ("0"+from_month) : from_month)+"-"+ (from_dayOfMonth < 10 ? ("0"+from_dayOfMonth) : from_dayOfMonth));
						// The bean gets the unpadded form; the request itself reads the start date
						// from the text view.
						bean.setFrom_date(from_year+"-"+from_month+"-"+from_dayOfMonth);
					}
				});
				mDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				});
				mDialog.show();
			}
		});
		
		to_time = (RelativeLayout) findViewById(R.id.to_time);
		to_time.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				final DatePickerDialog  mDialog = new DatePickerDialog(AddSpecialRuleActivity.this,null,to_year,to_month-1,to_dayOfMonth);
				mDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						DatePicker datePicker = mDialog.getDatePicker();
						to_year = datePicker.getYear();
						to_month = datePicker.getMonth()+1;
						to_dayOfMonth = datePicker.getDayOfMonth();
						to.setText(to_year+"-"+(to_month < 10 ? ("0"+to_month) : to_month)+"-"+ (to_dayOfMonth < 10 ? ("0"+to_dayOfMonth) : to_dayOfMonth));
						// This value is overwritten when the request is sent, by the day after the
						// date in the to view.
						bean.setTo_date(to_year+"-"+to_month+"-"+to_dayOfMonth);
					}
				});
				mDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				});
				mDialog.show();
			}
		});
		
	}
	private String getIsKaoqin(){
		// Returns "1" when the box is ticked, else "0"; the same value goes into the bean and into
		// the request parameters.
		return (cb.isChecked() ? "1" : "0");
	}
}
