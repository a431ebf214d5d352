/*
 * Shows one attendance exception to a reviewer and lets them approve or reject it. onCreate fills
 * the header from intent extras, then posts a detail request; the shared handler receives that
 * reply under code 813 and the approve or reject reply under code 814. Both requests send the same
 * company, staff, exception and punch ids, and a single loading dialog covers whichever request is
 * in flight. A successful decision returns RESULTCODE with the launching intent and closes the
 * page.
 */
package com.brideza.kafeiattendance.employee;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.employee.jsonbean.ApprovekaoqinDetailBean;
import com.brideza.kafeiattendance.http_protocol.EmployeeHttpHelper;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.util.GsonUtils;
import com.brideza.kafeiattendance.util.NetWorkUtil;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.brideza.kafeiattendance.util.TimeUtils;
import com.brideza.kafeiattendance.widget.MyTopView;
import com.brideza.kafeiattendance.widget.dialog.SpotsDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @模块用途 员工 查看-审批考勤异常 以及 审批详情操作 页面
 */
public class ApproveKaoDetailActivity extends Activity {
	
	//异常信息 id 跳转
	public  static final String KAOQIN_ID = "kaoqin_id";
	
	//实际打卡 id
	public  static final String ACTUAL_KAOQIN_ID = "actual_kaoqin_id";
	
	//操作结果返回码
	public  static final int RESULTCODE = 202;
	
	//被申请人姓名
	public  static final String  NAME = "name";
	
	//被申请人邮箱
	public static final String LOGIN_EMAIL = "login_email ";
	
	//考勤日期
	public static final String KAOQIN_DATE = "kaoqin_date";
	
	//考勤类型
	public static final String KAOQIN_AB_TYPE = "kaoqin_ab_type";
	
	//审批状态
	public static final String KAOQIN_AB_APPROVE_PROG = "kaoqin_ab_approve_prog ";

	/**
	 * Shown by getData and the click listener before each request, and dismissed at the start of
	 * every handler message and in onDestroy.
	 */
	private SpotsDialog dialog;
	private String com_id;
	private String staff_db_id;
	private MyTopView top_view;
	private TextView tv_name;
	private TextView tv_date;
	private TextView tv_title;
	private TextView tv_kaoqintime;
	private TextView tv_actualtime;
	private TextView tv_leixing;
	private TextView tv_protype;
	private TextView tv_actiontime;
	private TextView tv_explaintime;

	private EditText et_descrition;
	private Button btn_commit;
	private Button btn_reject;
	/**
	 * Kept so the same intent can be handed back through setResult after a successful decision.
	 */
	private Intent intent;
	private String kaoqin_id;
	private String actual_kaoqin_id;
	
	private TextView tv_proname;//已拒绝、已批准 
	private LinearLayout pro_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call has
		// to stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_employee_approvekaodetail);
		initView();
		// Runs after initView because the request reads com_id, staff_db_id, kaoqin_id and
		// actual_kaoqin_id, which initView sets.
		getData();
	}

	private void initView() {
		dialog = new SpotsDialog(this, R.style.SpotsDialogDefault);
		top_view = (MyTopView) findViewById(R.id.top_view);
		top_view.setActivity(this);
		top_view.setRightVisibility(false);
		top_view.setLeftVisibility(true);
		top_view.setLeftBackground(getResources().getDrawable(R.drawable.back));
		top_view.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		top_view.setTitle("审批-考勤");

		tv_name = (TextView) findViewById(R.id.employee_approve_kaoxing_detail_name);
		tv_date = (TextView) findViewById(R.id.employee_approve_kaoxing_detail_date);
		tv_title = (TextView) findViewById(R.id.employee_approve_kaoxing_detail_title);
		tv_kaoqintime = (TextView) findViewById(R.id.employee_approve_kaoxing_detail_kaoqintime);
		tv_actualtime = (TextView) findViewById(R.id.employee_approve_kaoxing_detail_actual_time);
		tv_leixing = (TextView) findViewById(R.id.employee_approve_kaoxing_detail_kaoqinleixing);
		tv_protype = (TextView) findViewById(R.id.employee_approve_kaoxing_detail_protype);
		tv_actiontime = (TextView) findViewById(R.id.employee_approve_kaoxing_detail_action_time);
		tv_explaintime = (TextView) findViewById(R.id.employee_approve_kaoxing_detail_explain_time);
		tv_proname = (TextView) findViewById(R.id.employee_approve_kaoxing_detail_proname);
		pro_layout = (LinearLayout) findViewById(R.id.employee_approve_kaoxing_detail_prolayout);
		
		et_descrition = (EditText) findViewById(R.id.employee_approve_kaoxing_detail_descrition);
		btn_commit = (Button) findViewById(R.id.employee_approve_kaoxing_detail_btn_commit);
		btn_reject = (Button) findViewById(R.id.employee_approve_kaoxing_detail_btn_reject);

		/**
		 * 审批操作事件
		 */
		btn_commit.setOnClickListener(clickListener);
		btn_reject.setOnClickListener(clickListener);

		com_id = SaveUserInfo.getInstance(this).getCOM_ID();
		staff_db_id = SaveUserInfo.getInstance(this).getSTAFF_DB_ID();

		intent = getIntent();
		kaoqin_id = intent.getStringExtra(KAOQIN_ID);
		actual_kaoqin_id = intent.getStringExtra(ACTUAL_KAOQIN_ID);
		
		String name = intent.getStringExtra(NAME);
		String email = intent.getStringExtra(LOGIN_EMAIL);
		tv_name.setText(name);
		// With no name extra the reviewee's email is shown instead.
		if(TextUtils.isEmpty(name)){
			tv_name.setText(email);
		}
		tv_date.setText(intent.getStringExtra(KAOQIN_DATE));
		String ab_type = intent.getStringExtra(KAOQIN_AB_TYPE);//考勤类型
		String ab_prog = intent.getStringExtra(KAOQIN_AB_APPROVE_PROG);//审批状态
		String kaoqin_str = "";
		// The type extra must hold a decimal integer; parseInt throws on null or other text, which
		// ends onCreate. A code outside 10–70 leaves the label empty, and codes 50 and 70 set text
		// but no background colour.
		int kaoType = Integer.parseInt(ab_type);
		switch(kaoType){
		case 10 ://正常
			kaoqin_str = "正常";
			tv_leixing.setBackgroundResource(R.color.zhengchang);
			break;
		case 20 ://提前打卡
			kaoqin_str = "提前打卡";
			tv_leixing.setBackgroundResource(R.color.tiqian_daka);
			break;
		case 30 ://延后打卡
			kaoqin_str = "延后打卡";
			tv_leixing.setBackgroundResource(R.color.yanhou_daka);
			break;
		case 40 ://未打卡（漏打卡）
			kaoqin_str = "未打卡";
			tv_leixing.setBackgroundResource(R.color.wei_daka);
			// A missed punch has no actual time, so that row is hidden.
			tv_actualtime.setVisibility(View.GONE);
			break;
		case 50 ://请假
			kaoqin_str = "请假";
			break;
		case 60 ://新终端
			kaoqin_str = "新终端";
			tv_leixing.setBackgroundResource(R.color.xin_zhongduan);
			break;
		case 70 ://时间不够
			kaoqin_str = "时间不够";
			break;
		}
		
		tv_leixing.setText(kaoqin_str);
		
		String protext = "";
		// Same parsing rule as the type code. For example "20" sets the label to the explained
		// state and, being neither 30 nor 40, leaves both buttons visible below.
		int proType = Integer.parseInt(ab_prog);
		switch(proType){
		case 10 ://未解释
			protext = "未解释";
			break;
		case 20 ://已解释
			protext = "已解释";
			break;
		case 30 ://已拒绝
			protext = "已拒绝";
			break;
		case 40 ://已批准
			protext = "已批准";
			break;
		case 50 ://请假导致
			protext = "请假导致";
			break;
		}
		tv_protype.setText(protext);
		
		// The states 30 and 40 are the values the reject and approve buttons send, so a decided
		// exception shows its decision time in place of the buttons.
		if(ab_prog.equals("30")){//已拒绝
			
			btn_commit.setVisibility(View.GONE);
			btn_reject.setVisibility(View.GONE);
			pro_layout.setVisibility(View.VISIBLE);
			tv_proname.setText("拒绝时间:");
			
		}else if(ab_prog.equals("40")){//已批准
			
			btn_commit.setVisibility(View.GONE);
			btn_reject.setVisibility(View.GONE);
			pro_layout.setVisibility(View.VISIBLE);
			tv_proname.setText("批准时间:");
		}else{
			btn_commit.setVisibility(View.VISIBLE);
			btn_reject.setVisibility(View.VISIBLE);
			pro_layout.setVisibility(View.GONE);
		}
		
	}

	/*
	 * 页面封装数据
	 */
	private void getData() {
		if(!NetWorkUtil.isNetworkValidate(getApplicationContext())){//判断网络是否可用
			Toast.makeText(getApplicationContext(), "网络不可用", Toast.LENGTH_SHORT).show();
		}else{
			dialog.show();
			HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL,
					EmployeeHttpHelper.approve_kaoqin_get_ab_info(this, com_id, staff_db_id, kaoqin_id, actual_kaoqin_id), handler, 813);
		}
		
	}

	/**
	 * Created on the main thread, so replies are handled there and may update views directly. The
	 * what codes 813 and 814 match the codes passed to requestDataByPost.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			switch (msg.what) {
				case HttpProtocol.REQUEST_ISFAIL:
					Toast.makeText(getApplicationContext(), "数据请求失败",
							Toast.LENGTH_SHORT).show();
					break;
				case 813:
					// A reply with no body is dropped without any message.
					if (msg.obj != null) {
						String jsonstr = (String) msg.obj;
						System.out.println("审批-考勤详情===" + jsonstr);
						try {
							JSONObject json = new JSONObject(jsonstr);
							// Only a result field equal to "success" fills the views; any other
							// JSON is passed to netfailToDo.
							if("success".equals(json.opt("result"))){
								ApprovekaoqinDetailBean detailBean = GsonUtils.json2Bean(jsonstr, ApprovekaoqinDetailBean.class);
								setData2View(detailBean);
							}else{
								EmployeeHttpHelper.netfailToDo(json, ApproveKaoDetailActivity.this, false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Unparseable text is reposted to this handler as a failure, so it
							// ends in the same toast as a failed request.
							sendEmptyMessage(HttpProtocol.REQUEST_ISFAIL);
						}
					}
					break;
				case 814:
					if (msg.obj != null) {
						String jsonstr = (String) msg.obj;
						System.out.println("考勤异常的审批结果====" + jsonstr);
						try {
							JSONObject json = new JSONObject(jsonstr);
							if("success".equals(json.opt("result"))){
								// The caller receives code 202 and can refresh its list.
								setResult(RESULTCODE, intent);
								finish();
							}else{
								EmployeeHttpHelper.netfailToDo(json, ApproveKaoDetailActivity.this, false);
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

		};
	};

	/**
	 * 控件绘制赋值
	 */
	protected void setData2View(ApprovekaoqinDetailBean detailBean) {
		// With a null bean the views keep what initView set.
		if(detailBean!=null){
			et_descrition.setText(detailBean.explain_description);//考勤解释
			tv_title.setText(detailBean.title);//主题
			// The actual punch time is only overwritten when the reply has one, matching the
			// missed-punch case where that row is hidden.
			if(!TextUtils.isEmpty(detailBean.actual_kaoqin_time)){
				tv_actualtime.setText(TimeUtils.getHourAndMinute(detailBean.actual_kaoqin_time));//实际打卡时间
			}
			
			String left_time = TimeUtils.getHourAndMinute(detailBean.left_time);
			String right_time = TimeUtils.getHourAndMinute(detailBean.right_time);
			// The scheduled window is the two formatted bounds joined by a hyphen, so bounds A and
			// B display as "A-B".
			String kaoqingTime = left_time + "-" + right_time;
			tv_kaoqintime.setText(kaoqingTime);//大段时间
			tv_actiontime.setText(detailBean.kaoqin_approve_action_time);//审批操作时间
			tv_explaintime.setText(detailBean.explain_datetime);//解释时间
		}
	}
	
	//事件监听器
	private View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			String approve_prog = "";
			// Without a network only a toast is shown and no request is sent.
			if(!NetWorkUtil.isNetworkValidate(getApplicationContext())){//判断网络是否可用
				Toast.makeText(getApplicationContext(), "网络不可用", Toast.LENGTH_SHORT).show();
			}else{
				dialog.show();
				switch (v.getId()) {
				case R.id.employee_approve_kaoxing_detail_btn_commit://批准
					// Approval sends state 40 and rejection state 30; the 814 reply is handled in
					// the handler, which finishes the page on success.
					approve_prog = "40";
					HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL,EmployeeHttpHelper.approve_kaoqin_ab_doapprove(ApproveKaoDetailActivity.this, com_id,
							staff_db_id, kaoqin_id, actual_kaoqin_id, approve_prog), handler, 814);
					break;
				case R.id.employee_approve_kaoxing_detail_btn_reject://拒绝				
					approve_prog = "30";
					HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL,EmployeeHttpHelper.approve_kaoqin_ab_doapprove(ApproveKaoDetailActivity.this, com_id,
							staff_db_id, kaoqin_id, actual_kaoqin_id, approve_prog), handler, 814);
					break;
				default:
					break;
				}
			}
			
		}
	};

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog window from outliving the activity if it is closed
		// during a request.
		if(dialog.isShowing()){
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
