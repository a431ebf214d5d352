/*
 * Shows one leave request and lets the approver accept or reject it. initView fills the visible
 * fields from intent extras sent by the launching screen and reads the ids that both server calls
 * need. getData then posts a detail request, and its reply fills the description, apply time and
 * action time. Each button posts an approval request with progress code 30 or 20. Every reply
 * arrives on the one handler, which tells them apart by message code 815 or 816; a successful
 * approval hands RESULTCODE and the launching intent back and closes the screen.
 */
package com.brideza.kafeiattendance.employee;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.employee.jsonbean.ApproveqingjiaDetailBean;
import com.brideza.kafeiattendance.http_protocol.EmployeeHttpHelper;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.util.GsonUtils;
import com.brideza.kafeiattendance.util.NetWorkUtil;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.brideza.kafeiattendance.util.TimeUtils;
import com.brideza.kafeiattendance.widget.MyTopView;
import com.brideza.kafeiattendance.widget.dialog.SpotsDialog;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审批-请假 详情界面
 */
public class ApproveQingDetailActivity extends Activity {
	/**
	 * Title bar whose left button only calls finish; the right button is hidden.
	 */
	private MyTopView top_view;
	/**
	 * Launching intent, kept so it can be handed back as result data after a successful approve or
	 * reject.
	 */
	private Intent intent;
	private String com_id;
	/**
	 * Row holding the reject or approve time; it is visible only when the request is already
	 * decided.
	 */
	private LinearLayout pro_layout;
	private TextView tv_name;
	private TextView tv_applytime;
	private TextView tv_offtype;
	private TextView tv_fromtime;
	private TextView tv_totime;
	/**
	 * Shows the status text chosen from the LEAVE_APPROVE_PROG extra, not a type.
	 */
	private TextView tv_leixing;
	private EditText et_descrition;
	private TextView tv_proname;
	private TextView tv_protime;
	private Button btn_commit;
	private Button btn_reject;
	/**
	 * Loading spinner shown before each request and dismissed by the handler on any reply, and
	 * also in onDestroy.
	 */
	private SpotsDialog dialog;
	/**
	 * Approver's staff id from stored user info; with com_id and leave_id it is sent in both
	 * server calls.
	 */
	private String staff_db_id;
	private String leave_id;
	
	/**
	 * Result code passed to setResult after the server reports success for approve or reject.
	 */
	public static final int RESULTCODE =222;//返回结果
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features cannot be requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_employee_approveqingdetail);
		// initView must run before getData, because it sets com_id, staff_db_id and leave_id,
		// which the detail request uses.
		initView();
		getData();
	}

	private void initView() {
		dialog=new SpotsDialog(this, R.style.SpotsDialogDefault);
		top_view = (MyTopView) findViewById(R.id.top_view);
		top_view.setActivity(this);
		top_view.setRightVisibility(false);
		top_view.setLeftVisibility(true);
		top_view.setLeftBackground(getResources().getDrawable(R.drawable.back));
		top_view.setLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		top_view.setTitle("审批-请假");
		tv_name=(TextView) findViewById(R.id.employee_approve_qingjia_detail_name);
		tv_applytime=(TextView) findViewById(R.id.employee_approve_qingjia_detail_applytime);
		tv_offtype=(TextView) findViewById(R.id.employee_approve_qingjia_detail_offtype);
		tv_fromtime=(TextView) findViewById(R.id.employee_approve_qingjia_detail_fromtime);
		tv_totime=(TextView) findViewById(R.id.employee_approve_qingjia_detail_totime);
		tv_leixing=(TextView) findViewById(R.id.employee_approve_qingjia_detail_prog);
		tv_proname=(TextView) findViewById(R.id.employee_approve_qingjia_detail_proname);
		tv_protime=(TextView) findViewById(R.id.employee_approve_qingjia_detail_protime);
		pro_layout=(LinearLayout) findViewById(R.id.employee_approve_qingjia_detail_prolayout);
		et_descrition=(EditText) findViewById(R.id.employee_approve_qingjia_detail_descrition);
		btn_commit=(Button) findViewById(R.id.employee_approve_qingjia_detail_btn_commit);	
		btn_reject=(Button) findViewById(R.id.employee_approve_qingjia_detail_btn_reject);
		btn_commit.setOnClickListener(clickListener);
		btn_reject.setOnClickListener(clickListener);
		com_id = SaveUserInfo.getInstance(this).getCOM_ID();
		staff_db_id= SaveUserInfo.getInstance(this).getSTAFF_DB_ID();
		
		intent = getIntent();
		leave_id = intent.getStringExtra(LEAVE_ID);
		String name = intent.getStringExtra(NAME);
		String email = intent.getStringExtra(LOGIN_EMAIL);
		tv_name.setText(name);
		// Falls back to the applicant's email when the name extra is missing or empty.
		if(TextUtils.isEmpty(name)){
			tv_name.setText(email);
		}
		String fromtime = intent.getStringExtra(FROM_DATETIME);
		// Dates are formatted only when present; otherwise the layout's own text stays.
		if(!TextUtils.isEmpty(fromtime)){
			tv_fromtime.setText(TimeUtils.getDate(fromtime));
		}
		String totime = intent.getStringExtra(TO_DATETIME);
		if(!TextUtils.isEmpty(totime)){
			// The end time goes through TimeUtils.jianOneDay, not getDate like the start time.
			tv_totime.setText(TimeUtils.jianOneDay(totime));
		}
		String leavetype="";
		// The leave type arrives as a numeric string in steps of ten; for example "40" selects 产假,
		// and any number outside 10 to 110 leaves the label empty.
		int lType = Integer.parseInt(intent.getStringExtra(LEAVE_TYPE));
		switch(lType){
		case 10:
			leavetype="病假";
			break;
		case 20:
			leavetype="事假";
			break;
		case 30:
			leavetype="婚假";
			break;
		case 40:
			leavetype="产假";
			break;
		case 50:
			leavetype="出差";
			break;
		case 60:
			leavetype="年假";
			break;
		case 70:
			leavetype="倒休";
			break;
		case 80:
			leavetype="丧假";
			break;
		case 90:
			leavetype="工伤假";
			break;
		case 100:
			leavetype="探亲假";
			break;
		case 110:
			leavetype="其它";
			break;
		default:
			break;
		}
		tv_offtype.setText(leavetype);
		
		// The progress code picks the mode: "20" and "30" hide both buttons and show the time row
		// with a matching label, and any other value leaves the request open with the buttons
		// shown and the time row hidden.
		String prog_type = intent.getStringExtra(LEAVE_APPROVE_PROG);
		if(prog_type.equals("20")){//拒绝
			btn_commit.setVisibility(View.GONE);
			btn_reject.setVisibility(View.GONE);
			pro_layout.setVisibility(View.VISIBLE);
			tv_proname.setText("拒绝时间:");
			tv_leixing.setText("已拒绝");
		}else if(prog_type.equals("30")){//同意
			btn_commit.setVisibility(View.GONE);
			btn_reject.setVisibility(View.GONE);
			pro_layout.setVisibility(View.VISIBLE);
			tv_proname.setText("批准时间:");
			tv_leixing.setText("已批准");
		}else{
			btn_commit.setVisibility(View.VISIBLE);
			btn_reject.setVisibility(View.VISIBLE);
			pro_layout.setVisibility(View.GONE);
			tv_leixing.setText("已申请");
		}
	}

	/**
	 * When the network check fails, only a toast appears and the fields filled from the intent
	 * remain.
	 */
	private void getData() { 
		if (!NetWorkUtil.isNetworkValidate(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "网络不可用", Toast.LENGTH_SHORT).show();
		} else {
			dialog.show();
			RequestParams params = EmployeeHttpHelper.approve_leave_get_one_info(this, com_id, staff_db_id, leave_id);
			// The tag 815 returns as msg.what, and the handler uses it to send this reply to
			// setData2View.
			HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, params, handler, 815);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The spinner is dismissed before the switch, so it closes for failures, successes and
			// unmatched codes alike.
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			// 做具体的解析
			switch (msg.what) {
			case HttpProtocol.REQUEST_ISFAIL:
				Toast.makeText(getApplicationContext(), "数据请求失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case 815:
				if (msg.obj != null) {
					// 先解析result
					String jsonstr = (String) msg.obj;
					JSONObject json;
					try {
						json = new JSONObject(jsonstr);
						// Only a result of "success" is mapped to the bean; other results go to
						// netfailToDo, and JSON that fails to parse is only printed, which leaves
						// the screen as it was.
						if ("success".equals(json.opt("result"))) {
							ApproveqingjiaDetailBean detailBean = GsonUtils.json2Bean(jsonstr, ApproveqingjiaDetailBean.class);
							setData2View(detailBean);
						} else {
							EmployeeHttpHelper.netfailToDo(json, ApproveQingDetailActivity.this, false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 816:
				if (msg.obj != null) {
					// 先解析result
					String jsonstr = (String) msg.obj;
					System.out.println("请假的审批结果===="+jsonstr);
					JSONObject json;
					try {
						json = new JSONObject(jsonstr);
						if ("success".equals(json.opt("result"))) {
							// On success the launching intent is returned with RESULTCODE and the
							// screen closes; any other result keeps it open.
							setResult(RESULTCODE, intent);
							finish();
						} else {
							EmployeeHttpHelper.netfailToDo(json, ApproveQingDetailActivity.this, false);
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

	/**
	 * Shared by both buttons, which differ only in the progress code sent: 30 to approve and 20 to
	 * reject. These are the same codes initView reads from LEAVE_APPROVE_PROG.
	 */
	private OnClickListener clickListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!NetWorkUtil.isNetworkValidate(getApplicationContext())) {
				Toast.makeText(getApplicationContext(), "网络不可用", Toast.LENGTH_SHORT).show();
				return;
			}
			dialog.show();
			RequestParams params=null;
			switch (v.getId()) {
			case R.id.employee_approve_qingjia_detail_btn_commit:
				String approve_prog="30";
				params = EmployeeHttpHelper.approve_leave_check_doapprove(ApproveQingDetailActivity.this, com_id, staff_db_id, leave_id, approve_prog);
				HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, params, handler, 816);
				break;
			case R.id.employee_approve_qingjia_detail_btn_reject:
				 approve_prog="20";
				params = EmployeeHttpHelper.approve_leave_check_doapprove(ApproveQingDetailActivity.this, com_id, staff_db_id, leave_id, approve_prog);
				HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, params, handler, 816);
				break;
			}
		}
	};

	/**
	 * A null bean leaves every field unchanged; the apply and action times are shown as raw
	 * strings without TimeUtils formatting.
	 */
	protected void setData2View(ApproveqingjiaDetailBean detailBean) {
		if(detailBean!=null){
			et_descrition.setText(detailBean.description);
			tv_applytime.setText(detailBean.ApplyDT);
			tv_protime.setText(detailBean.leave_approve_action_time);
		}
	}
	
	/**
	 * Intent extra keys that the launching screen must use; every value is read as a string,
	 * including LEAVE_TYPE and LEAVE_APPROVE_PROG.
	 */
	public static final String LEAVE_ID= "leave_id";//请假的id
	public static final String NAME="name";//申请人姓名
	/**
	 * This key ends with a space, so only this exact constant matches when the extra is put and
	 * read.
	 */
	public static final String LOGIN_EMAIL="login_email ";//申请人邮箱
	public static final String FROM_DATETIME="from_datetime";//开始时间
	public static final String TO_DATETIME="to_datetime";//结束时间
	public static final String LEAVE_TYPE="leave_type";//请假的类型
	public static final String LEAVE_APPROVE_PROG="leave_approve_prog";//审批的结果
	@Override
	protected void onDestroy() {
		// The spinner is dismissed before destruction so its window does not outlive the activity.
		if(dialog.isShowing()){
			dialog.dismiss();
		}
		super.onDestroy();
	} 
}
