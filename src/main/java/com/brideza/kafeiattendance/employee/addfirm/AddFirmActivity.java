/*
 * Lets an employee ask to join a company by its email, either typed in or read from a QR scan,
 * then confirms the membership with a second request. Both entry paths post request 822 with the
 * email. On success the handler takes staff_db_id from the reply and posts feedback request 802
 * with fixed values: progress "20", active "1" and first-accept "0". When 802 succeeds, the
 * activity returns RESULTCODE with its launching intent, finishes and broadcasts "main_broadcast"
 * so the main screen reloads. The spinner shown before 822 stays up across both requests until a
 * failure or the 802 reply closes it.
 */
package com.brideza.kafeiattendance.employee.addfirm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.enterprise.staff.two_code.ScanTwoCodeActivity;
import com.brideza.kafeiattendance.http_protocol.EmployeeHttpHelper;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.util.HideSoftInput;
import com.brideza.kafeiattendance.widget.MyTopView;
import com.brideza.kafeiattendance.widget.dialog.SpotsDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户申请加入企业
 * 
 */
public class AddFirmActivity extends Activity {
	
	/**扫描二维码页面请求码*/
	private static final int SCAN_CODE = 300;
	/**
	 * Created in init before any click can happen, so onDestroy and the handler can call isShowing
	 * without a null check.
	 */
	private SpotsDialog dialog;
	/**申请回应结果码*/
	public static final int RESULTCODE = 100;
	private MyTopView top_view;
	private RelativeLayout scan_code;
	private EditText email_ev;
	private Button add_bt;
	/**企业邮箱*/
	private String firmEmail;
	/**自身邮箱*/
	private String selfEmail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_employee_addfirm);
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the spinner from outliving the activity's window when the user
		// leaves while a request is still pending.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	private void init() {
		dialog = new SpotsDialog(this, R.style.SpotsDialogDefault);
		top_view = (MyTopView) findViewById(R.id.top_view);
		top_view.setActivity(this);
		top_view.setRightVisibility(false);
		top_view.setTitle("加入企业");
		scan_code = (RelativeLayout) findViewById(R.id.scan_code);
		email_ev = (EditText) findViewById(R.id.email_ev);
		add_bt = (Button) findViewById(R.id.add_bt);
		scan_code.setOnClickListener(onClickListener);
		add_bt.setOnClickListener(onClickListener);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.scan_code:
				Intent intent = new Intent(AddFirmActivity.this, ScanTwoCodeActivity.class);
				startActivityForResult(intent, SCAN_CODE);
				break;
			case R.id.add_bt:
				// Only emptiness is checked, so a value of just spaces is still sent to the
				// server.
				firmEmail = email_ev.getText().toString();
				if(firmEmail.length()>0){
					dialog.show();
					// The last argument, 822, is the message what, so the reply lands in the
					// handler's 822 case.
					HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, EmployeeHttpHelper.staff_apply_attend_com(AddFirmActivity.this, firmEmail), handler, 822);
				}else{
					Toast.makeText(AddFirmActivity.this, "请填写企业邮箱", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			View v = getCurrentFocus();
			if (HideSoftInput.isShouldHideInput(v, ev)) {
				HideSoftInput.hideSoftInput(v.getWindowToken(), this);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed scans are ignored; on SCAN_OK the scanned text in extra "str" is
        // used as the company email without the length check the typed path applies.
        if (requestCode == SCAN_CODE && resultCode == ScanTwoCodeActivity.SCAN_OK) {
			firmEmail = data.getStringExtra("str");
			dialog.show();

			HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, EmployeeHttpHelper.staff_apply_attend_com(this, firmEmail), handler, 822);
			System.out.println("1111111111111111111");
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 822://申请加入企业回应
				if (msg.obj != null) {
					try {
						JSONObject json = new JSONObject((String) msg.obj);
						// Success does not finish yet; it chains straight into the 802 activation
						// request and leaves the spinner showing.
						if (json.optString("result").equals("success")) {
							String staff_db_id = json
									.optString("staff_db_id");
							String invite_prog = "20";// 邀请进度
							String isactive = "1";// 是否激活
							String isfirstaccept = "0";
							HttpProtocol.requestDataByPost(
									HttpProtocol.SERVER_URL,
									EmployeeHttpHelper.staff_invite_feedback(
											AddFirmActivity.this,
											staff_db_id, invite_prog,
											isactive, isfirstaccept),
									handler, 802);
						} else {
							// Any 822 failure ends the flow here, so the spinner must close on
							// this branch.
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							Toast.makeText(AddFirmActivity.this,
									json.optString("comment"),
									Toast.LENGTH_SHORT).show();
							EmployeeHttpHelper.netfailToDo(json, AddFirmActivity.this,
									false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that is not valid JSON is handled like a network failure: it
						// re-enters this handler as REQUEST_ISFAIL, which shows the toast and
						// closes the spinner.
						sendEmptyMessage(HttpProtocol.REQUEST_ISFAIL);
					}
				}
				break;
			case 802://启用加入企业回应
				// 802 is the last step, so the spinner closes before parsing, whatever the
				// outcome.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if(msg.obj != null){
					String jsonstr = (String) msg.obj;
					System.out.println("启用结果===="+jsonstr);
					try {
						JSONObject json = new JSONObject(jsonstr);
						if("success".equals(json.opt("result"))){
							// The caller's onActivityResult receives RESULTCODE 100 along with the
							// same intent that started this activity.
							Intent data = getIntent();
							setResult(RESULTCODE, data);
							// finish only schedules the close, so the broadcast below still runs
							// in this call.
							finish();
							//发送广播，刷新主界面数据
							Intent intent=new Intent();  
							intent.setAction("main_broadcast");  
							intent.putExtra("change_main_info","yes"); 
							sendBroadcast(intent);
						} else {
							Toast.makeText(AddFirmActivity.this,
									json.optString("comment"),
									Toast.LENGTH_SHORT).show();
							EmployeeHttpHelper.netfailToDo(json, AddFirmActivity.this,
									false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						sendEmptyMessage(HttpProtocol.REQUEST_ISFAIL);
					}
				}
				break;

			case HttpProtocol.REQUEST_ISFAIL://网络请求失败
				Toast.makeText(AddFirmActivity.this, "请检查网络设备",
						Toast.LENGTH_SHORT).show();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			}
		}
	};
}
