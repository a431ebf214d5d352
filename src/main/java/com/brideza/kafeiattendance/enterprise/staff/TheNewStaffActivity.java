/*
 * Runs a screen that either invites a new staff member by login email or shows and edits an
 * existing one, depending on the "state" extra. onCreate runs init to bind views and listeners,
 * then getData to read the intent; in edit mode getData posts a fetch whose reply fills the form.
 * The confirm button posts an add or an update request, and every server reply comes back through
 * handler, keyed by the code passed with the request. Child screens for picking an approver and
 * scanning a code report back through onActivityResult. The approver's email in approve_USER_NAME
 * is sent with both the add and the update request.
 */
package com.brideza.kafeiattendance.enterprise.staff;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.activity.LoginActivity;
import com.brideza.kafeiattendance.enterprise.bean.QiYeStaffBean;
import com.brideza.kafeiattendance.enterprise.staff.two_code.ScanTwoCodeActivity;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.util.HideSoftInput;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.brideza.kafeiattendance.widget.MyTopView;
import com.brideza.kafeiattendance.widget.dialog.SpotsDialog;

import org.json.JSONObject;

public class TheNewStaffActivity extends Activity {

	/**
	 * STAFF_STATE is the extra key; only the value ADD_STAFF selects invite mode, and any other
	 * value takes the view/edit path.
	 */
	public static final String ADD_STAFF = "add_staff";//进入的类型> 1添加 2查看
	public static final String CHANGE_STAFF = "change_staff";//进入的类型> 1添加 2查看
	public static final String STAFF_STATE = "state";//进入的类型> 1添加 2查看
	
	/**
	 * ADD_OK and CHANGE_OK are result codes handed to the caller through setResult; CHOOSE_APPROVE
	 * and SCAN_TWO_CODE are request codes that onActivityResult matches.
	 */
	public static final int ADD_OK = 450;//添加员工成功
	public static final int CHANGE_OK = 451;//修改员工成功
	public static final int CHOOSE_APPROVE = 452;//请求选择审批人
	public static final int SCAN_TWO_CODE = 453;//请求扫描二维码
	private MyTopView top_view;
	private RelativeLayout yao_qin_rl;
	private RelativeLayout shen_pi_rl;
	private ImageView two_code_iv;//扫描二维码
	private EditText login_email;//登录邮箱
	private EditText staff_id;//员工编号
	private TextView shen_pi_tv;//审批人
	private EditText yao_qin_yu;//邀请语
	private QiYeStaffBean bean;//如果是员工信息，传进来的
	private QiYeStaffBean newBean;//选择审批人之后记录下来
	/**
	 * Approver name from the fetch reply; the confirm button compares the approver label against
	 * it to tell whether anything changed.
	 */
	private String approve_name;//审批人姓名


	private SpotsDialog dialog;
	private Intent intent;
	/**
	 * Login email of the picked approver, empty until one is picked, and sent as is in both add
	 * and update requests.
	 */
	private String approve_USER_NAME = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiye_new_staff);
		// init must run before getData, because getData sets the title and visibility on views
		// that init looks up.
		init();
		getData();
	}
	@Override
	protected void onDestroy() {
		// dialog is created in init, so it is non-null here once onCreate has run.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
	private void getData() {
		// Kept in a field because the confirm listener reads the mode from it later.
		intent = getIntent();
		if(intent != null && intent.hasExtra(STAFF_STATE)){
			if(intent.getStringExtra(STAFF_STATE).equals(ADD_STAFF)){//1添加 2查看
				top_view.setTitle("邀请新员工");
			}else{
				top_view.setTitle("员工信息");
				yao_qin_rl.setVisibility(View.GONE);
				bean = (QiYeStaffBean) intent.getSerializableExtra("bean");
				// The fetch shows no progress dialog, and its handler case dismisses none.
				HttpProtocol.requestDataByPost(
						HttpProtocol.SERVER_URL, 
						HttpProtocol.group_staff_one_get_Params(TheNewStaffActivity.this,
						SaveUserInfo.getInstance(TheNewStaffActivity.this).getCOM_ID(),
						bean.getStaff_db_id()),
						handler,
						HttpProtocol.GROUP_STAFF_ONE_GET_OK);//获取员工信息
				// The email is fixed in edit mode, so the scan entry that would overwrite it is
				// hidden.
				two_code_iv.setVisibility(View.INVISIBLE);
				findViewById(R.id.two_code_word_tv).setVisibility(View.INVISIBLE);
				//传过来的人员
				login_email.setText(bean.getLogin_email());
				//禁止修改邮箱
				login_email.setFilters(new InputFilter[]{new InputFilter() {
					
					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
					}
				}});
			}
		}
	}
	private void init() {
		dialog = new SpotsDialog(this, R.style.SpotsDialogDefault);
		top_view = (MyTopView) findViewById(R.id.new_staff_top_view);
		top_view.setActivity(TheNewStaffActivity.this);
		top_view.setLeftVisibility(true);
		top_view.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		top_view.setRightText("确认");
		top_view.setRightTextViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(intent.getStringExtra(STAFF_STATE).equals(ADD_STAFF)){//1添加 2查看
					// Only the email is required; staff number, invite text and approver may be
					// empty.
					if(login_email.getText().toString().length()>0){//邮箱不为空
						dialog.show();
						HttpProtocol.requestDataByPost(
								HttpProtocol.SERVER_URL, 
								HttpProtocol.group_staff_add_Params(TheNewStaffActivity.this, 
								SaveUserInfo.getInstance(TheNewStaffActivity.this).getCOM_ID(),
								login_email.getText().toString(),
								staff_id.getText().toString(),
								approve_USER_NAME,
								yao_qin_yu.getText().toString()),
								handler, 
								HttpProtocol.GROUP_STAFF_ADD_OK);
						System.out.println("员工邮箱=="+login_email.getText().toString()+
								"公司ID=="+SaveUserInfo.getInstance(TheNewStaffActivity.this).getCOM_ID());
					}else{
						Toast.makeText(TheNewStaffActivity.this, "邮箱不能为空!", Toast.LENGTH_SHORT).show();
					}
				}else{
					// If neither the staff number nor the approver label differs from the loaded
					// values, the screen closes without a request. For example, with bean staff_id
					// "007", approve_name "Li" and both fields unchanged, finish runs at once.
					if(staff_id.getText().toString().equals(bean.getStaff_id()) && shen_pi_tv.getText().toString().equals(approve_name)){
						finish();
					}else{
						dialog.show();
						HttpProtocol.requestDataByPost(
								HttpProtocol.SERVER_URL, 
								HttpProtocol.group_staff_update_Params(TheNewStaffActivity.this, 
								SaveUserInfo.getInstance(TheNewStaffActivity.this).getCOM_ID(),
								bean.getStaff_db_id(),
								staff_id.getText().toString(),
								approve_USER_NAME),
								handler, 
								HttpProtocol.GROUP_STAFF_UPDATA_OK);
					}
				}
			}
		});
		yao_qin_rl = (RelativeLayout) findViewById(R.id.yao_qin_rl);
		login_email = (EditText) findViewById(R.id.login_email);
		staff_id = (EditText) findViewById(R.id.staff_id);
		yao_qin_yu = (EditText) findViewById(R.id.yao_qin_yu);
		shen_pi_tv = (TextView) findViewById(R.id.shen_pi_tv);
		shen_pi_rl = (RelativeLayout) findViewById(R.id.shen_pi_rl);
		shen_pi_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picked approver comes back in onActivityResult under CHOOSE_APPROVE.
				Intent intent = new Intent(TheNewStaffActivity.this,ChooseApproveActivity.class);
				startActivityForResult(intent, CHOOSE_APPROVE);
			}
		});
		two_code_iv = (ImageView) findViewById(R.id.two_code_iv);
		two_code_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TheNewStaffActivity.this,ScanTwoCodeActivity.class);
				startActivityForResult(intent, SCAN_TWO_CODE);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == CHOOSE_APPROVE){//选择审批人回来的
			if(resultCode == ChooseApproveActivity.CHOOSE_APPROVE_OK){//选取完毕
				// The label shows the approver's name, or the email when the name is empty, while
				// approve_USER_NAME always takes the email.
				newBean = (QiYeStaffBean) data.getSerializableExtra("bean");
				if(newBean.getName().length()>0){
					shen_pi_tv.setText(newBean.getName());
				}else{
					shen_pi_tv.setText(newBean.getLogin_email());
				}
				approve_USER_NAME  = newBean.getLogin_email();
			}
		}else if(requestCode == SCAN_TWO_CODE){
			if(resultCode == ScanTwoCodeActivity.SCAN_OK){//扫描成功
				// The scanned string goes straight into the email field with no format check.
				String scanResult = data.getStringExtra("str");
				login_email.setText(scanResult);
			}
		}
	}
	/**
	 * Runs on the main thread; msg.what is the code given to requestDataByPost, and for replies
	 * msg.obj holds the JSON text. A null obj is ignored, and a JSON parse error is only printed.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpProtocol.GROUP_STAFF_ADD_OK:
				if (msg.obj!=null) {
					try {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						JSONObject json = new JSONObject((String) msg.obj);
						if (json.optString("result").equals("success")) {
							Toast.makeText(TheNewStaffActivity.this, "邀请成功", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							setResult(ADD_OK,intent);
							finish();
						} else {
							Toast.makeText(TheNewStaffActivity.this, json.optString("comment"), Toast.LENGTH_SHORT).show();
							// failed_code "100" clears the saved user info, opens the login
							// screen, broadcasts action "SUCC" with an empty login_out, and closes
							// this screen. The fetch and update cases handle it the same way.
							if (json.optString("failed_code").equals("100")) {
								SaveUserInfo.getInstance(TheNewStaffActivity.this).deleteUserInfo();
								Intent intent = new Intent(TheNewStaffActivity.this, LoginActivity.class);
								intent.putExtra("login_out", "0");
								startActivity(intent);
								Intent intent1 = new Intent();
								intent1.setAction("SUCC");
								intent1.putExtra("login_out", "");
								sendBroadcast(intent1);
								finish();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case HttpProtocol.GROUP_STAFF_ONE_GET_OK:
				if (msg.obj!=null) {
					try {
						JSONObject json = new JSONObject((String) msg.obj);
						// On success the staff number and approver label are filled, and
						// approve_name becomes the baseline for the no-change check.
						if (json.optString("result").equals("success")) {
							//界面显示
							staff_id.setText(json.optString("staff_id"));
							approve_name = json.optString("approve_name");
							shen_pi_tv.setText(approve_name);
						} else {
							Toast.makeText(TheNewStaffActivity.this, json.optString("comment"), Toast.LENGTH_SHORT).show();
							if (json.optString("failed_code").equals("100")) {
								SaveUserInfo.getInstance(TheNewStaffActivity.this).deleteUserInfo();
								Intent intent = new Intent(TheNewStaffActivity.this, LoginActivity.class);
								intent.putExtra("login_out", "0");
								startActivity(intent);
								Intent intent1 = new Intent();
								intent1.setAction("SUCC");
								intent1.putExtra("login_out", "");
								sendBroadcast(intent1);
								finish();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case HttpProtocol.GROUP_STAFF_UPDATA_OK:
				if (msg.obj!=null) {
					try {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						JSONObject json = new JSONObject((String) msg.obj);
						if (json.optString("result").equals("success")) {
							// Only this screen's bean is updated; the result intent passed to
							// setResult carries no extras.
							bean.setStaff_db_id(json.optString("staff_db_id"));//员工表ID
							bean.setStaff_id(staff_id.getText().toString());
							Intent intent = new Intent();
							setResult(CHANGE_OK,intent);
							finish();
						} else {
							Toast.makeText(TheNewStaffActivity.this, json.optString("comment"), Toast.LENGTH_SHORT).show();
							if (json.optString("failed_code").equals("100")) {
								SaveUserInfo.getInstance(TheNewStaffActivity.this).deleteUserInfo();
								Intent intent = new Intent(TheNewStaffActivity.this, LoginActivity.class);
								intent.putExtra("login_out", "0");
								startActivity(intent);
								Intent intent1 = new Intent();
								intent1.setAction("SUCC");
								intent1.putExtra("login_out", "");
								sendBroadcast(intent1);
								finish();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case HttpProtocol.REQUEST_ISFAIL:
				// On a network failure the dialog is closed and a notice shown, so the user can
				// press confirm again.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(TheNewStaffActivity.this, "请检查网络设备", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down the focused view is checked, and the keyboard is hidden when
		// HideSoftInput says the touch falls outside it. The event is still passed on to super, so
		// normal touch handling goes on.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			View v = getCurrentFocus();
			if (HideSoftInput.isShouldHideInput(v, ev)) {
				HideSoftInput.hideSoftInput(v.getWindowToken(),TheNewStaffActivity.this);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
