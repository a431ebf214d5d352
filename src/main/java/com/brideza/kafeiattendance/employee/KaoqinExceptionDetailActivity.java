/*
 * Shows one attendance exception record and lets the employee explain it. The launching Intent
 * supplies the record, which is drawn once in initView; getData then POSTs a request for any
 * explanation already stored, and the clickListener POSTs a new or updated explanation. Both
 * requests reply through the shared handler, with what codes 820 and 821. A successful submit
 * returns RESULTCODE to the caller and closes the screen. One SpotsDialog is shown before each
 * request and dismissed when any handler message arrives.
 */
package com.brideza.kafeiattendance.employee;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.http_protocol.EmployeeHttpHelper;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.util.HideSoftInput;
import com.brideza.kafeiattendance.util.NetWorkUtil;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.brideza.kafeiattendance.util.TimeUtils;
import com.brideza.kafeiattendance.widget.MyTopView;
import com.brideza.kafeiattendance.widget.SlidingMenu;
import com.brideza.kafeiattendance.widget.dialog.SpotsDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤异常详情
 */
public class KaoqinExceptionDetailActivity extends Activity {

	//Intent 参数键
	public static final String DATE="date";
	public static final String KAOQIN_ID="kaoqin_id";
	public static final String TITLE="title";
	public static final String LEFT_TIME="left_time";
	public static final String RIGHT_TIME="right_time";
	public static final String ACTUAL_KAOQIN_ID = "actual_kaoqin_id";
	public static final String ACTUAL_KAOQIN_TIME = "actual_kaoqin_time";
	public static final String KAOQIN_AB_TYPE="kaoqin_ab_type";
	/**
	 * The trailing space is part of the key, so callers must put the extra with this constant, not
	 * with a retyped literal.
	 */
	public static final String KAOQIN_AB_APPROVE_PROG="kaoqin_ab_approve_prog ";
	public static final String KAOQIN_TYPE = "kaoqin_type";
	/**
	 * Result code that the caller receives after an explanation is submitted successfully (see
	 * case 821).
	 */
	public static final int RESULTCODE = 2203;
	
	private SlidingMenu menu;
	private TextView tv_date,tv_title,tv_kaoqintime,tv_actualtime,tv_leixing,tv_protype;
	private TextView tv_explaintime,tv_protime,tv_proname;
	private MyTopView top_view;
	private EditText et_descrition;
	private LinearLayout ll_explaintime,ll_protime;
	private Intent intent;

	private String com_id,staff_db_id,date, kaoqin_id,title, left_time,right_time ,kaoqin_type,actual_kaoqin_id,actual_kaoqin_time ;
	private String kaoqin_ab_type,kaoqin_ab_approve_prog;
	private SpotsDialog dialog; 
	
	/**
	 * Runs on the thread that created the Activity and receives the replies to both POSTs: 820
	 * from getData and 821 from clickListener.
	 */
	private Handler handler=new Handler(){

		public void handleMessage(Message msg) {
			// Dismissed before any branch runs, so failure, success and parse errors all stop the
			// spinner.
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			switch (msg.what) {
			//数据请求失败
			case HttpProtocol.REQUEST_ISFAIL:
				Toast.makeText(getApplicationContext(), "数据请求失败", Toast.LENGTH_SHORT).show();
				break;
            case 820://获取解释描述
            	if(msg.obj!=null){
        			String jsonstr=(String) msg.obj;
        			System.out.println("异常详情：=="+jsonstr);
        			try {
						JSONObject json=new JSONObject(jsonstr);
						// opt returns null for a missing key; the constant-first equals then
						// yields false and the reply goes to netfailToDo instead of throwing.
						if("success".equals(json.opt("result"))){
							setData2View(json);
						}else{
							EmployeeHttpHelper.netfailToDo(json, KaoqinExceptionDetailActivity.this, false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that is not JSON is re-posted to this handler as REQUEST_ISFAIL,
						// so the user sees the generic failure toast.
						sendEmptyMessage(HttpProtocol.REQUEST_ISFAIL);
					}
            	}
				break;
            case 821: //说明结果
            	if(msg.obj!=null){
            		String jsonstr=(String) msg.obj;
            		System.out.println("解释结果===="+jsonstr);
            		try {
                		JSONObject json= new JSONObject(jsonstr);
    					if("success".equals(json.opt("result"))){
    						// The Intent handed back is the one this Activity was started with, so
    						// the caller gets its own extras back alongside RESULTCODE.
    						setResult(RESULTCODE,intent);
    						finish();
    					}else{
    						EmployeeHttpHelper.netfailToDo(json, KaoqinExceptionDetailActivity.this, false);
    					}
            		} catch (JSONException e) {
            			e.printStackTrace();
            			sendEmptyMessage(HttpProtocol.REQUEST_ISFAIL);
            		}
            	}
            	break;

			default:
				break;
			}
		}

	};
	
	protected void onCreate(Bundle savedInstanceState) { 

		super.onCreate(savedInstanceState); 
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_employee_kaoqinexception_detail); 
		
		// Company and staff ids come from saved login info; both request builders need them.
		com_id = SaveUserInfo.getInstance(this).getCOM_ID();
		staff_db_id = SaveUserInfo.getInstance(this).getSTAFF_DB_ID();
		
		initView();
		
		// initView must run first because getData uses the dialog and the kaoqin_id,
		// actual_kaoqin_id and kaoqin_type fields that initView fills.
		getData();

	}

	private void initView() {
		dialog=new SpotsDialog(this, R.style.SpotsDialogDefault);
		menu = MainActivity.mMenu;
		//设置顶部
		top_view=(MyTopView) findViewById(R.id.top_view);
		top_view.setActivity(this);
		top_view.setRightVisibility(false);
		top_view.setLeftVisibility(true);
		top_view.setLeftBackground(this.getResources().getDrawable(R.drawable.back));
		top_view.setLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		top_view.setTitle("异常解释");
		
		tv_date=(TextView) findViewById(R.id.employee_approve_kaoxing_detail_date);
		tv_title=(TextView) findViewById(R.id.employee_approve_kaoxing_detail_title);
		tv_kaoqintime=(TextView) findViewById(R.id.employee_approve_kaoxing_detail_kaoqintime);
		tv_actualtime=(TextView) findViewById(R.id.employee_approve_kaoxing_detail_actual_time);
		tv_leixing=(TextView) findViewById(R.id.employee_approve_kaoxing_detail_kaoqinleixing);
		tv_protype=(TextView) findViewById(R.id.employee_approve_kaoxing_detail_protype);
		et_descrition=(EditText) findViewById(R.id.employee_approve_kaoxing_detail_descrition);
		tv_explaintime=(TextView) findViewById(R.id.employee_approve_kaoxing_detail_explaintime);
		tv_protime=(TextView) findViewById(R.id.employee_approve_kaoxing_detail_protime);
		tv_proname=(TextView) findViewById(R.id.employee_approve_kaoxing_detail_proname);
		ll_explaintime=(LinearLayout) findViewById(R.id.employee_approve_kaoxing_detail_layout_explaintime);
		ll_protime=(LinearLayout) findViewById(R.id.employee_approve_kaoxing_detail_layout_protime);

		intent=this.getIntent();
		date=intent.getStringExtra(DATE);
		kaoqin_id=intent.getStringExtra(KAOQIN_ID);
		title=intent.getStringExtra(TITLE);
		left_time=intent.getStringExtra(LEFT_TIME);
		right_time=intent.getStringExtra(RIGHT_TIME);
		kaoqin_type = intent.getStringExtra(KAOQIN_TYPE);
		actual_kaoqin_id = intent.getStringExtra(ACTUAL_KAOQIN_ID);
		actual_kaoqin_time = intent.getStringExtra(ACTUAL_KAOQIN_TIME);
		kaoqin_ab_type = intent.getStringExtra(KAOQIN_AB_TYPE);
		kaoqin_ab_approve_prog = intent.getStringExtra(KAOQIN_AB_APPROVE_PROG);
		
		tv_date.setText(date);
		tv_title.setText(title);
		// Both ends of the scheduled window are reduced to hour and minute and joined as
		// "start-end".
		String lefttime=TimeUtils.getHourAndMinute(left_time);
		String righttime=TimeUtils.getHourAndMinute(right_time);
		String kaoqingTime= lefttime+"-"+righttime;
		tv_kaoqintime.setText(kaoqingTime);
		if(!TextUtils.isEmpty(actual_kaoqin_time)){
			tv_actualtime.setText(TimeUtils.getHourAndMinute(actual_kaoqin_time));
		}
		
		String kaoqin_str = "";
		// The abnormal-type extra must hold a numeric string; a missing or non-numeric value makes
		// parseInt throw here. A code not listed below, such as 15, leaves the label empty with no
		// background colour, and 50 and 70 set text but no colour.
		int kaoType = Integer.parseInt(kaoqin_ab_type); 
		switch (kaoType) {
		case 10:
			kaoqin_str = "正常";
			tv_leixing.setBackgroundResource(R.color.zhengchang);
			break;
		case 20:
			kaoqin_str = "提前打卡";
			tv_leixing.setBackgroundResource(R.color.tiqian_daka);
			break;
		case 30:
			kaoqin_str = "延后打卡";
			tv_leixing.setBackgroundResource(R.color.yanhou_daka);
			break;
		case 40:
			kaoqin_str = "未打卡";
			tv_leixing.setBackgroundResource(R.color.wei_daka);
			// A missed punch has no actual time, so that view is hidden.
			tv_actualtime.setVisibility(View.GONE);
			break;
		case 50:
			kaoqin_str = "请假";
			break;
		case 60:
			kaoqin_str = "新终端";
			tv_leixing.setBackgroundResource(R.color.xin_zhongduan);
			break;
		case 70:
			kaoqin_str = "时间不够";
			break;
		}
		tv_leixing.setText(kaoqin_str);
		
		String protext = "";
		// Same numeric requirement as above, for the approval-progress extra.
		int proType = Integer.parseInt(kaoqin_ab_approve_prog);
		switch (proType) {
		case 10:
			protext = "未解释";
			break;
		case 20:
			protext = "已解释";
			break;
		case 30:
			protext = "已拒绝";
			break;
		case 40:
			protext = "已批准";
			break;
		case 50:
			protext = "请假导致";
			break;
		}
		tv_protype.setText(protext);
		
		// Only 10 (not yet explained) gets a "解释" submit action and hides the explanation-time
		// row, since no explanation exists yet. Every other code hides the right control and shows
		// that row, and 20 (already explained) also relabels it "更新" and attaches the same submit
		// listener.
		if (proType == 10) {
			top_view.setRightText("解释");
			top_view.setRightTextViewOnClickListener(clickListener);
			ll_explaintime.setVisibility(View.GONE);
		}
		else {
			top_view.setRightVisibility(false);
			ll_explaintime.setVisibility(View.VISIBLE);
			if (proType == 20) {
				top_view.setRightText("更新");
				top_view.setRightTextViewOnClickListener(clickListener);
			}
		}
		// For 30 (refused) and 40 (approved), the row for the decision time is shown under the
		// matching label. Clearing the key listener makes the description field stop accepting
		// typed input.
		if (proType == 30) {
			ll_protime.setVisibility(View.VISIBLE);
			tv_proname.setText("拒绝时间：");
			et_descrition.setKeyListener(null);
		}
		else if (proType == 40) {
			ll_protime.setVisibility(View.VISIBLE);
			tv_proname.setText("批准时间：");
			et_descrition.setKeyListener(null);
		}
		else {
			ll_protime.setVisibility(View.GONE);
		}

	}


	private void getData(){
		// With no network, the spinner is never shown and no request is made, so the screen keeps
		// only what the Intent supplied.
		if(!NetWorkUtil.isNetworkValidate(this.getApplicationContext())){
			Toast.makeText(this.getApplicationContext(), "网络不可用", Toast.LENGTH_SHORT).show();
			return;
		}
		dialog.show();
		HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, EmployeeHttpHelper.kaoqin_get_explain(this, com_id, 
				staff_db_id, kaoqin_id, actual_kaoqin_id, kaoqin_type), handler, 820);
	}
	
	private OnClickListener clickListener=new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Used for both first explanations and updates; the server gets the record's date and
			// both ids along with the text.
			String explain_description = et_descrition.getText().toString();
			// An empty explanation is rejected locally and nothing is sent.
			if (TextUtils.isEmpty(explain_description)){
				Toast.makeText(getApplicationContext(), "解释不能为空", Toast.LENGTH_SHORT).show();
			}
			else{
				if(!NetWorkUtil.isNetworkValidate(getApplicationContext())){
					Toast.makeText(getApplicationContext(), "网络不可用", Toast.LENGTH_SHORT).show();
					return;
				}
				dialog.show();
				HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, EmployeeHttpHelper.kaoqin_abnormal_explain(KaoqinExceptionDetailActivity.this,
						com_id, staff_db_id, date, kaoqin_id, actual_kaoqin_id,explain_description), handler, 821);
			}
		}
	};
	//分发事件，点击屏幕其他地方，隐藏输入法
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked: if the helper judges the touch to be outside the focused
		// input, the keyboard is closed. The event is always passed to super afterwards, so normal
		// touch handling still happens.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			View v = getCurrentFocus();
			if (HideSoftInput.isShouldHideInput(v, ev)) {

				HideSoftInput.hideSoftInput(v.getWindowToken(),this);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * Fills the screen from a successful 820 reply. optString gives "" for missing keys, so the
	 * description field is overwritten even when no explanation exists, while empty timestamps
	 * leave their views untouched.
	 */
	protected void setData2View(JSONObject json) {
		String explain=json.optString("explain_description");
		et_descrition.setText(explain);
		String explain_datetime = json.optString("explain_datetime");
		String kaoqin_approve_action_time = json.optString("kaoqin_approve_action_time");
		if(!TextUtils.isEmpty(explain_datetime)){
			tv_explaintime.setText(explain_datetime);
		}
		if(!TextUtils.isEmpty(kaoqin_approve_action_time)){
			tv_protime.setText(kaoqin_approve_action_time);
		}
	}
	
	@Override
	protected void onDestroy() {
		// A reply may still be pending when the screen closes, so the spinner is dismissed here to
		// keep it from outliving the window.
		if(dialog.isShowing()){
			dialog.dismiss();
		}
		super.onDestroy();
	}
	
}
