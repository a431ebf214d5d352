/*
 * Shows the details of one company invitation and lets the employee answer it. onCreate fills the
 * views from the launching intent's extras, then posts a detail request keyed by staff_db_id. The
 * reply reaches the handler as message 801, and setData2View fills the text fields and chooses the
 * buttons from invite_prog and isactive. Each button posts a feedback request whose reply comes
 * back as 802. On success the activity returns RESULTCODE to its caller, finishes and broadcasts
 * main_broadcast. The SpotsDialog shown before each request is dismissed by the handler whenever a
 * message arrives.
 */
package com.brideza.kafeiattendance.employee;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.employee.jsonbean.CompanyDetailBean;
import com.brideza.kafeiattendance.http_protocol.EmployeeHttpHelper;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.util.GsonUtils;
import com.brideza.kafeiattendance.util.NetWorkUtil;
import com.brideza.kafeiattendance.widget.MyTopView;
import com.brideza.kafeiattendance.widget.SlidingMenu;
import com.brideza.kafeiattendance.widget.dialog.SpotsDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterpriseDetailActivity extends Activity {

	private TextView tv_enterprise_brif_name;
	private TextView tv_enterprise_detail_name;
	private TextView tv_enterprise_invite_words;
	private TextView tv_enterprise_staff_id;
	private TextView tv_enterprise_invite_time;
	private Intent intent;
	
	/**
	 * Intent extra keys; of these, only COM_BRIEF_NAME, COM_DETAIL_NAME and STAFF_DB_ID are read
	 * in this class.
	 */
	public static final String COM_BRIEF_NAME="com_brief_name";
	public static final String COM_DETAIL_NAME="com_detail_name";
	
	public static final String STAFF_DB_ID="staff_db_id";
	public static final String COM_ID="com_id";
	public static final String INVITE_PROG="invite_prog";
	public static final String LOGIN_EMAIL="login_email";
	public static final String ISACTIVE="isactive";
	
	/**
	 * Passed to setResult after a successful feedback reply; EnterpriseListActivity compares
	 * against this value in onActivityResult before reloading its list.
	 */
	public static final int RESULTCODE=200;
	
	private String staff_db_id;////邀请记录索引，可用于区分是哪一次邀请和邀请哪一个员工
	
	/**
	 * Shown before every request and dismissed at the top of handleMessage, so it stays on screen
	 * until some message reaches the handler.
	 */
	private SpotsDialog dialog;
	private SlidingMenu menu;
	private MyTopView top_view;
	
	private Button btn_accept_active;//接受且激活
	private Button btn_no_active;//不激活
	private Button btn_active;//激活
	private Button btn_exit;//退出
	
	private Button btn_accept;//接受
	private Button btn_reject;//拒绝
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity (the main
	 * thread), so UI updates here are allowed; the what code (801 or 802) given to each request
	 * tells the replies apart.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Dismissing before the switch means every message, success or failure, clears the
			// loading dialog.
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			switch (msg.what) {
			case HttpProtocol.REQUEST_ISFAIL:
				Toast.makeText(getApplicationContext(), "数据请求失败", Toast.LENGTH_SHORT).show();
				break;
			// 801 is the reply to the invitation-detail request sent by getData.
			case 801:
				if(msg.obj!=null){
					String jsonstr=(String)msg.obj;
					try {
						JSONObject json=new JSONObject(jsonstr);
						// The body is read twice: as a JSONObject only to check that result equals
						// "success", then by Gson into CompanyDetailBean for display; any other
						// result is handed to netfailToDo with false.
						if("success".equals(json.opt("result"))){
							CompanyDetailBean mCompanyDetailBean=GsonUtils.json2Bean(jsonstr, CompanyDetailBean.class);
							setData2View(mCompanyDetailBean);
						}else{
							EmployeeHttpHelper.netfailToDo(json, EnterpriseDetailActivity.this, false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A body that is not valid JSON is turned into a REQUEST_ISFAIL message on
						// this same handler, so the failure toast shows on a later pass.
						sendEmptyMessage(HttpProtocol.REQUEST_ISFAIL);
					}
				}
				break;
			// 802 is the reply to every feedback request from the button listener: accept,
			// activate, deactivate, exit or reject.
			case 802:
				if(msg.obj!=null){
					String jsonstr=(String)msg.obj;
					System.out.println("邀请反馈结果===="+jsonstr);
					try {
						JSONObject json=new JSONObject(jsonstr);
						if("success".equals(json.opt("result"))){
							// The caller receives RESULTCODE with the launching intent as its
							// data; the Intent declared just below is a new local that shadows the
							// field.
							setResult(RESULTCODE,intent);
							finish();
							Intent intent=new Intent();
							// Receivers registered for main_broadcast get the extra
							// change_main_info=yes.
							intent.setAction("main_broadcast");
							intent.putExtra("change_main_info", "yes");
							sendBroadcast(intent);
						}else{
							EmployeeHttpHelper.netfailToDo(json, EnterpriseDetailActivity.this, false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						sendEmptyMessage(HttpProtocol.REQUEST_ISFAIL);
					}
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before getData, because getData uses the dialog and staff_db_id that
		// initViews sets.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_employee_enterprisedetail);
		initViews();
		getData();
	}

	/**
	 * The names passed in the intent are shown at once, so the screen has content before the
	 * detail reply arrives; setData2View later overwrites them.
	 */
	private void initViews() {
		dialog=new SpotsDialog(this,R.style.SpotsDialogDefault);
		intent=getIntent();
		String com_brief_name=intent.getStringExtra(COM_BRIEF_NAME);
		String com_detail_name=intent.getStringExtra(COM_DETAIL_NAME);
		// Key sent with every request from this screen; it is read once here and not changed
		// afterwards.
		staff_db_id=intent.getStringExtra(STAFF_DB_ID);
		menu=MainActivity.mMenu;
		
		top_view=(MyTopView) findViewById(R.id.top_view);
		top_view.setActivity(this);
		top_view.setRightVisibility(false);
		top_view.setLeftVisibility(true);
		top_view.setLeftBackground(getResources().getDrawable(R.drawable.back));
		top_view.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		top_view.setTitle("企业信息");
		
		tv_enterprise_brif_name=(TextView) findViewById(R.id.enterprise_brif_name);
		tv_enterprise_detail_name=(TextView) findViewById(R.id.enterprise_detail_name);
		tv_enterprise_invite_words=(TextView) findViewById(R.id.enterprise_invite_words);
		tv_enterprise_staff_id=(TextView) findViewById(R.id.enterprise_staff_id);
		tv_enterprise_invite_time=(TextView) findViewById(R.id.enterprise_invite_time);
		
		tv_enterprise_brif_name.setText(com_brief_name);
		tv_enterprise_detail_name.setText(com_detail_name);
		
		btn_accept_active=(Button) findViewById(R.id.btn_accept_active);
		btn_no_active=(Button) findViewById(R.id.btn_no_active);
		btn_active=(Button) findViewById(R.id.btn_active);
		btn_exit=(Button) findViewById(R.id.btn_exit);
		btn_accept=(Button) findViewById(R.id.btn_accept);
		btn_reject=(Button) findViewById(R.id.btn_reject);
		
		// All action buttons start hidden and only setData2View makes any visible, so without a
		// successful detail reply none can be pressed.
		setButtonGone();
		
		btn_accept_active.setOnClickListener(btnclickListener);
		btn_no_active.setOnClickListener(btnclickListener);
		btn_active.setOnClickListener(btnclickListener);
		btn_exit.setOnClickListener(btnclickListener);
		btn_accept.setOnClickListener(btnclickListener);
		btn_reject.setOnClickListener(btnclickListener);
	}

	private void getData() {
		// With no network it only shows a toast: no request is sent, the dialog is not shown and
		// the buttons stay hidden.
		if(!NetWorkUtil.isNetworkValidate(getApplicationContext())){
			Toast.makeText(getApplicationContext(), "网络不可用", Toast.LENGTH_SHORT).show();
			return;
		}else{
			dialog.show();
			HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, EmployeeHttpHelper.staff_get_invite_detail(EnterpriseDetailActivity.this, staff_db_id), handler, 801);
		}
	}
	/**
	 * 通过CompanyDetailBean设置数据到UI控件上
	 * @param mCompanyDetailBean
	 */
	protected void setData2View(CompanyDetailBean mCompanyDetailBean) {
		// Example of the button choice: invite_prog "10" shows accept-and-activate, accept and
		// reject; "20" with isactive "1" shows deactivate and exit; "20" with "0" shows activate
		// and exit. Any other invite_prog leaves the buttons as they were.
		if(mCompanyDetailBean!=null){
			tv_enterprise_brif_name.setText(mCompanyDetailBean.com_brief_name);
			tv_enterprise_detail_name.setText(mCompanyDetailBean.com_detail_name);
			tv_enterprise_invite_words.setText(mCompanyDetailBean.invite_words);
			tv_enterprise_staff_id.setText(mCompanyDetailBean.staff_id);
			tv_enterprise_invite_time.setText(mCompanyDetailBean.invite_time);
			
			//设置邀请状态对应的按钮显示状态
			if(mCompanyDetailBean.invite_prog.equals("10")){
				// Each branch hides all buttons first, so buttons from an earlier reply do not
				// stay visible next to the new set.
				setButtonGone();
				btn_accept_active.setVisibility(View.VISIBLE);
				btn_accept.setVisibility(View.VISIBLE);
				btn_reject.setVisibility(View.VISIBLE);
			}else if(mCompanyDetailBean.invite_prog.equals("20")){
				setButtonGone();
				if(mCompanyDetailBean.isactive.equals("1")){//员工激活
					btn_no_active.setVisibility(View.VISIBLE);
					btn_exit.setVisibility(View.VISIBLE);
				}else if(mCompanyDetailBean.isactive.equals("0")){//员工未激活
					btn_active.setVisibility(View.VISIBLE);
					btn_exit.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	/**
	 * Hides all six action buttons. Used at startup and before each visibility state is applied.
	 */
	private void setButtonGone() {
		btn_accept_active.setVisibility(View.GONE);
		btn_no_active.setVisibility(View.GONE);
		btn_active.setVisibility(View.GONE);
		btn_exit.setVisibility(View.GONE);
		btn_accept.setVisibility(View.GONE);
		btn_reject.setVisibility(View.GONE);
	}

	/**
	 * One listener serves all six buttons. Each button maps to an (invite_prog, isactive,
	 * isfirstaccept) triple sent with staff_db_id, and every reply comes back as 802; for example,
	 * btn_active sends ("20","1","0") and btn_accept sends ("20","0","1").
	 */
	private View.OnClickListener btnclickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The network check runs before the switch, so with no network even the confirmation
			// dialogs for exit and reject do not open.
			if(!NetWorkUtil.isNetworkValidate(getApplicationContext())){
				Toast.makeText(getApplicationContext(), "网络不可用", Toast.LENGTH_SHORT).show();
				return;
			}else{
				String invite_prog = null;
				String isactive = null;
				String isfirstaccept =null ;
				switch (v.getId()) {
				case R.id.btn_accept_active:
					invite_prog="20";//同意：
					isactive="1";//激活
					isfirstaccept="1";//是否第一次接受企业邀请：  =0 否 =1 是
					// The dialog is shown before posting, so it covers the wait until the 802
					// reply.
					dialog.show();
					HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, EmployeeHttpHelper.staff_invite_feedback(EnterpriseDetailActivity.this, staff_db_id, invite_prog, isactive, isfirstaccept), handler, 802);
					break;
				case R.id.btn_no_active:
					invite_prog="20";//同意：
					isactive="0";//不激活
					isfirstaccept="0";//是否第一次接受企业邀请：  =0 否 =1 是
					dialog.show();
					HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, EmployeeHttpHelper.staff_invite_feedback(EnterpriseDetailActivity.this, staff_db_id, invite_prog, isactive, isfirstaccept), handler, 802);
					break;
				case R.id.btn_active:
					invite_prog="20";//同意：
					isactive="1";//激活
					isfirstaccept="0";//是否第一次接受企业邀请：  =0 否 =1 是
					dialog.show();
					HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, EmployeeHttpHelper.staff_invite_feedback(EnterpriseDetailActivity.this, staff_db_id, invite_prog, isactive, isfirstaccept), handler, 802);
					break;
				case R.id.btn_exit:
					// Exit asks for confirmation first; only the positive button sends a request,
					// and cancelling sends nothing.
					AlertDialog.Builder builder=new AlertDialog.Builder(EnterpriseDetailActivity.this);
					builder.setTitle("提示");
					builder.setMessage("你确定要退出/拒绝该企业吗");
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// EnterpriseDetailActivity.this is needed because the parameter named
							// dialog here is the AlertDialog's DialogInterface, not the loading
							// dialog.
							EnterpriseDetailActivity.this.dialog.show();
							//退出：invite_prog=40，不激活，非第一次接受
							HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, EmployeeHttpHelper.staff_invite_feedback(EnterpriseDetailActivity.this, staff_db_id, "40", "0", "0"), handler, 802);
						}
					});
					builder.show();
					break;
				case R.id.btn_accept:
					invite_prog="20";//同意：
					isactive="0";//不激活
					isfirstaccept="1";//是否第一次接受企业邀请：  =0 否 =1 是
					dialog.show();
					HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, EmployeeHttpHelper.staff_invite_feedback(EnterpriseDetailActivity.this, staff_db_id, invite_prog, isactive, isfirstaccept), handler, 802);
					break;
				case R.id.btn_reject:
					// Reject uses the same confirm-then-send flow as exit; the only difference is
					// invite_prog "30" instead of "40".
					AlertDialog.Builder builder1=new AlertDialog.Builder(EnterpriseDetailActivity.this);
					builder1.setTitle("提示");
					builder1.setMessage("你确定要退出/拒绝该企业吗");
					builder1.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							EnterpriseDetailActivity.this.dialog.show();
							//拒绝：invite_prog=30，不激活，非第一次接受
							HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, EmployeeHttpHelper.staff_invite_feedback(EnterpriseDetailActivity.this, staff_db_id, "30", "0", "0"), handler, 802);
						}
					});
					builder1.show();
					break;
				}
			}
		}
	};
	@Override
	protected void onDestroy() {
		// Dismissed here so the loading dialog does not stay attached to a window that is being
		// destroyed.
		if(dialog.isShowing()){
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
