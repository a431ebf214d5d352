/*
 * Runs a sign-up screen that takes a user type, email, password, confirmation and phone number,
 * checks them locally, then registers through HttpProtocol, whose replies arrive on the handler.
 * If no session token is stored, it fetches one first, and the handler then sends the registration
 * with the same inputs saved in fields at click time. On success the email and password go back to
 * the caller as the activity result. The result code is THREE_PARTY when the intent carried a
 * third-party bean and a state label, and SUCCESS otherwise.
 */
package com.brideza.kafeiattendance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.activity.third_party.login.LoginBean;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.util.HideSoftInput;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.brideza.kafeiattendance.widget.MyTopView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description: 卡飞注册页面
 */
public class RegisterActivity extends Activity{

	/**
	 * Result codes passed to setResult in the REG_OK branch; the caller tells an ordinary sign-up
	 * from a third-party binding by which one it gets.
	 */
	public static final int SUCCESS = 9000;//正确注册
	public static final int THREE_PARTY = 90001;//三方登录跳转卡飞注册
	
	private MyTopView top_view;
	private CheckBox qiye_cb, yuangong_cb;
	private EditText email_et,pass_et,confirm_password_et,phone_et;
	private Button reg_bt;
	private TextView login_3p_tv;
	
	/**
	 * Set in the click handler and read again in the handler, so a registration sent after the
	 * token fetch uses the values typed when the button was pressed.
	 */
	private String email, passWord, confirm_passWord, phoneNum, uuid_3p;
	private String access_sess = "";
	private LoginBean bean;
	
	/**
	 * Stays empty unless getData finds a "bean" extra; REG_OK uses its length to choose the result
	 * code.
	 */
	private String state = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		
		//初始化标题栏
        top_view = (MyTopView) findViewById(R.id.reg_top);
        top_view.setActivity(RegisterActivity.this);
        top_view.setRightVisibility(false);
        top_view.setTitle("注册");
        top_view.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.this.finish();
            }
        });
        
        // init must come first: it finds login_3p_tv, which getData shows, and it creates an empty
        // bean so the openid check on click has an object when no extra was passed.
        init();
        getData();
	}
	
	private void init(){
		bean = new LoginBean();
		
		qiye_cb = (CheckBox) findViewById(R.id.qiye_cb);
		yuangong_cb = (CheckBox) findViewById(R.id.yuangong_cb);
		email_et = (EditText) findViewById(R.id.email_et);
		pass_et = (EditText) findViewById(R.id.pass_et);
		confirm_password_et = (EditText) findViewById(R.id.confirm_password_et);
		phone_et = (EditText) findViewById(R.id.phone_et);
		reg_bt = (Button) findViewById(R.id.reg_bt);
		login_3p_tv = (TextView) findViewById(R.id.login_3p_tv);
		login_3p_tv.setVisibility(View.GONE);
		
		qiye_cb.setOnClickListener(onClickListener);
		yuangong_cb.setOnClickListener(onClickListener);
		email_et.setOnClickListener(onClickListener);
		pass_et.setOnClickListener(onClickListener);
		confirm_password_et.setOnClickListener(onClickListener);
		phone_et.setOnClickListener(onClickListener);
		reg_bt.setOnClickListener(onClickListener);
	}
	
	private void getData(){
		Intent intent = getIntent();
		// The third-party notice and openid are used only when the launching intent carries a
		// "bean" extra; otherwise the defaults from init remain.
		if(intent != null && intent.hasExtra("bean")){
			state = intent.getStringExtra("state");
			bean = (LoginBean) intent.getSerializableExtra("bean");
			login_3p_tv.setVisibility(View.VISIBLE);
			login_3p_tv.setText("首次" + state + "登录，请绑定注册“卡飞考勤”账号");
		}
	}
	
	/**
	 * Gives 0 when qiye_cb is checked, 1 for yuangong_cb and 2 for neither; 2 stops registration
	 * with a toast.
	 */
	private int getType(){
		if(qiye_cb.isChecked()){
			return 0;
		}else if(yuangong_cb.isChecked()){
			return 1;
		}else{
			return 2;
		}
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			// Checking one box clears the other, so at most one type is selected; clicking a
			// checked box unchecks it and leaves type 2.
			case R.id.qiye_cb:
				yuangong_cb.setChecked(false);
				break;
				
			case R.id.yuangong_cb:
				qiye_cb.setChecked(false);
				break;
				
			case R.id.reg_bt:
				email = email_et.getText().toString();
				passWord = pass_et.getText().toString();
				confirm_passWord = confirm_password_et.getText().toString();
				phoneNum = phone_et.getText().toString();

				// A third-party sign-up sends the openid; an ordinary one sends an empty id.
				if(bean.getOpenid()!=null && bean.getOpenid().length()>0){
					uuid_3p = bean.getOpenid();
				}else{
					uuid_3p = "";
				}
				if(getType() == 2){
					Toast.makeText(RegisterActivity.this, "请选择用户类型！",
							Toast.LENGTH_SHORT).show();
				}else{
					// Checks run in order: type, password match, then email, password length and
					// phone. && stops at the first failing check, so only that check's toast
					// appears.
					if (passWord.equals(confirm_passWord)) {
						// 进一步判断邮箱、密码与手机号是否正确
						if (checkmMail(email) && checkPass(passWord)
								&& patternPhone(phoneNum)) {
							// 发送
							access_sess = SaveUserInfo.getInstance(
									RegisterActivity.this).getACCESS_SESS();
							// With no stored token, registration waits for the token request; the
							// GET_ACCESS_SESS_OK branch stores the token and then posts the same
							// fields.
							if (access_sess == null || access_sess.length()<=0) {
								// 先获取ACCESS_SESS，再注册
								HttpProtocol.requestDataByGet(HttpProtocol.SERVER_URL, handler, HttpProtocol.GET_ACCESS_SESS_OK);
							}else{
								HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, HttpProtocol.regParams(access_sess, uuid_3p, getType(), email, passWord, confirm_passWord, phoneNum), handler, HttpProtocol.REG_OK);
							}
						}
					} else {
						Toast.makeText(RegisterActivity.this, "两次密码不一致！",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	};
	
	/**
	 * Created as a field of the activity, so messages are handled on the UI thread, where the
	 * toasts and finish are allowed.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpProtocol.GET_ACCESS_SESS_OK:
				try {
					String result = (String) msg.obj;
					JSONObject json = new JSONObject(result);
					String ACCESS_SESS = json.optString("ACCESS_SESS");
					SaveUserInfo.getInstance(RegisterActivity.this).setACCESS_SESS(ACCESS_SESS);
					HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, HttpProtocol.regParams(ACCESS_SESS, uuid_3p, getType(), email, passWord, confirm_passWord, phoneNum), handler, HttpProtocol.REG_OK);
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not valid JSON is sent back to this handler as
					// REQUEST_ISFAIL, so it shows the same network toast as a failed request.
					sendEmptyMessage(HttpProtocol.REQUEST_ISFAIL);
				}
				
				break;
				
			case HttpProtocol.REQUEST_ISFAIL:
				Toast.makeText(RegisterActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
				break;
				
			case HttpProtocol.REG_OK:  //post
				try {
					String result = (String) msg.obj;
					JSONObject json = new JSONObject(result);
					if(json.optString("result").equals("success")){
						// The token in a successful reply replaces the stored one.
						SaveUserInfo.getInstance(RegisterActivity.this).setACCESS_SESS(json.optString("ACCESS_SESS"));
						// A state label of two or more characters means the third-party path, so
						// THREE_PARTY is returned; otherwise SUCCESS.
						if(state.length()>1){
							System.out.println("注册成功=============");
							Intent data = new Intent();
							data.putExtra("email", email);
							data.putExtra("passWord", passWord);
							setResult(THREE_PARTY, data);
							finish();
						}else{
							Intent data = new Intent();
							data.putExtra("email", email);
							data.putExtra("passWord", passWord);
							setResult(SUCCESS, data);
							finish();
						}
					}else{
						// Each failed field in the reply shows its own toast, so several can
						// appear one after another; a failure naming none of these fields shows
						// nothing.
						if(json.optString("login_email").equals("failed")){
						Toast.makeText(RegisterActivity.this, "邮箱不正确，请重新注册", Toast.LENGTH_SHORT).show();
						}
						if(json.optString("password").equals("failed")){
							Toast.makeText(RegisterActivity.this, "两次密码不一致，请重新注册", Toast.LENGTH_SHORT).show();
						}
						if(json.optString("phone").equals("failed")){
							Toast.makeText(RegisterActivity.this, "手机号码不正确，请重新注册", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					sendEmptyMessage(HttpProtocol.REQUEST_ISFAIL);
				}
				break;

			}
		}; 
	};
	
	// 正则匹配邮箱
	private boolean checkmMail(String emailstr) {
		// An empty string gets its own message; any other value goes to the regex.
		if (emailstr.equals("")) {
			Toast.makeText(RegisterActivity.this, "邮箱不能为空", Toast.LENGTH_SHORT).show();
		} else {
			if (isEmail(emailstr)) {
				return true;
			} else {
				Toast.makeText(RegisterActivity.this, "请输入有效邮箱", Toast.LENGTH_SHORT).show();
			}
		}
		return false;
	}

	private boolean isEmail(String email) {

		String regex = "^([a-zA-Z0-9]*[-_]?[a-zA-Z0-9]+)*@([a-zA-Z0-9]*[-_]?[a-zA-Z0-9]+)+[\\.][A-Za-z]{2,3}([\\.][A-Za-z]{2})?$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	private boolean isValidName(String nickname) {
		// Accepts 2 to 25 characters, each a CJK ideograph in the range U+4E00–U+9FA5, an ASCII
		// letter, a digit or an underscore.
		String regex = "[\u4E00-\u9FA5_a-zA-Z0-9_]{2,25}";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(nickname);
		return matcher.matches();
	}

	private boolean checkPass(String passwordstr) {
		if (passwordstr.equals("")) {
			Toast.makeText(RegisterActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			int length = passwordstr.length();
			// Bounds are inclusive: "abc" is rejected and "abcd" is accepted.
			if (length <= 20 && length >= 4) {
				return true;
			} else {
				Toast.makeText(RegisterActivity.this, "请输入4-20位密码", Toast.LENGTH_SHORT).show();
			}
		}
		return false;
	}
	
	// 判断手机号正确性
	public boolean patternPhone(String phoneNum) {
		boolean flag = false;
		Pattern pattern = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0,7])|(18[0-3,5-9]))\\d{8}$");
		Matcher matcher = pattern.matcher(phoneNum);
		if (phoneNum.length() == 11 && matcher.matches()) {
			flag = true;
		} else {
			Toast.makeText(RegisterActivity.this, "您输入的手机号码不存在！", Toast.LENGTH_SHORT).show();
		}
		return flag;
	}
	
	//点击空白处隐藏键盘
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	// Checked only on ACTION_DOWN; if HideSoftInput judges the touch to be outside the focused
	// field, the keyboard closes, and the event still goes to super so the touched view gets it.
	if (ev.getAction() == MotionEvent.ACTION_DOWN) {
	    View v = getCurrentFocus();
	    if (HideSoftInput.isShouldHideInput(v, ev)) {	
	        HideSoftInput.hideSoftInput(v.getWindowToken(),this);
	    }
	}
	return super.dispatchTouchEvent(ev);
}
	
}
