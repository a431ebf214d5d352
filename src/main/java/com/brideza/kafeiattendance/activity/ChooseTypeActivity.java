/*
 * Finishes a third-party sign-in: the user ticks qiye_cb or yuangong_cb, enters an email, and the
 * provider's openid from the LoginBean "bean" extra is posted as a login request. If no access
 * session key is stored, the login button first fetches one, and handler then chains straight into
 * the login POST. The checkbox choice only decides whether the request is sent; the screen opened
 * afterwards depends on the LOGIN_TYPE the server returns. On success, session and user fields go
 * to SaveUserInfo, the result is set to THREE_LOGIN_OK, and the matching main screen opens. On a
 * server refusal, the server's comment is shown and the screen closes.
 */
package com.brideza.kafeiattendance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.activity.third_party.login.LoginBean;
import com.brideza.kafeiattendance.employee.MainActivity;
import com.brideza.kafeiattendance.enterprise.QiYeMainActivity;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.util.HideSoftInput;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.brideza.kafeiattendance.widget.MyTopView;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseTypeActivity extends Activity {
    private MyTopView choose_type_top_view;//头部
    private CheckBox qiye_cb, yuangong_cb;//企业和员工的复选框
    private Button login_bt;//登录按钮
    private EditText three_email;

    /**
     * Empty until the login button is pressed; after that it is re-read from SaveUserInfo on every
     * press.
     */
    private String access_sess = "";
    /**
     * Taken from the text field on every login press, and saved to SaveUserInfo only after a
     * successful login.
     */
    private String login_email;
    /**
     * Stays null unless the "bean" extra is present; its openid is what identifies the user in
     * both login request paths.
     */
    private LoginBean bean;

    /**
     * Result code set just before finishing after a successful login, so the screen that started
     * this one can tell that third-party login finished.
     */
    public static final int THREE_LOGIN_OK = 9001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_type);
        choose_type_top_view = (MyTopView) findViewById(R.id.choose_type_top_view);
        choose_type_top_view.setActivity(this);
        choose_type_top_view.setTitle(getResources().getString(R.string.first_login));
        choose_type_top_view.setRightVisibility(false);
        init();
        getData();
    }

    private void init() {
        qiye_cb = (CheckBox) findViewById(R.id.qiye_cb);
        yuangong_cb = (CheckBox) findViewById(R.id.yuangong_cb);
        login_bt = (Button) findViewById(R.id.login_bt);
        three_email = (EditText) findViewById(R.id.three_email);

        // The two checkboxes act like radio buttons through the listener, but either one can still
        // be unticked, which leaves neither selected.
        qiye_cb.setOnClickListener(onClickListener);
        yuangong_cb.setOnClickListener(onClickListener);
        login_bt.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // The click has already toggled this box; clearing the other one keeps at most one
                // type selected.
                case R.id.qiye_cb:
                    yuangong_cb.setChecked(false);
                    break;
                case R.id.yuangong_cb:
                    qiye_cb.setChecked(false);
                    break;
                case R.id.login_bt:
                    login_email = three_email.getText().toString();
                    // A value of 2 means neither box is ticked.
                    if (getType() == 2) {
                        Toast.makeText(ChooseTypeActivity.this, "请选择用户类型！", Toast.LENGTH_SHORT).show();
                    } else {
                        if (login_email.length() > 0) {
                            access_sess = SaveUserInfo.getInstance(ChooseTypeActivity.this).getACCESS_SESS();
                            // With no stored key, a key is fetched first and the login is sent
                            // from handler once it arrives; otherwise the login is posted at once
                            // with the stored key.
                            if (access_sess == null || access_sess.length() <= 0) {
                                HttpProtocol.requestDataByGet(HttpProtocol.SERVER_URL, handler, HttpProtocol.GET_ACCESS_SESS_OK);
                            } else {
                                HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, HttpProtocol.login_3p_Params(access_sess, bean.getOpenid()), handler, HttpProtocol.LOGIN_3P_OK);
                            }
                        } else {
                            Toast.makeText(ChooseTypeActivity.this, "请填写邮箱！", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * On every touch-down, hides the soft keyboard when HideSoftInput.isShouldHideInput says so
     * for the focused view and this event, then lets normal dispatch continue.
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

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // Second step of the chain started by the login button: stores the new key and
                // immediately posts the login with it, so bean must already hold the openid.
                case HttpProtocol.GET_ACCESS_SESS_OK:
                    if (msg.obj != null)
                        try {
                            String jsonStr10 = (String) msg.obj;
                            JSONObject json10 = new JSONObject(jsonStr10);
                            String ACCESS_SESS = json10.optString("ACCESS_SESS");
                            SaveUserInfo.getInstance(ChooseTypeActivity.this).setACCESS_SESS(ACCESS_SESS);
                            HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, HttpProtocol.login_3p_Params(ACCESS_SESS, bean.getOpenid()), handler, HttpProtocol.LOGIN_3P_OK);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    break;
                case HttpProtocol.LOGIN_3P_OK:
                    if (msg.obj != null)
                        try {
                            String jsonStr34 = (String) msg.obj;
                            JSONObject json34 = new JSONObject(jsonStr34);

                            // Any result other than "success", including a missing field (which
                            // reads as an empty string), is treated as a refusal.
                            if (json34.optString("result").equals("success")) {

                                SaveUserInfo.getInstance(ChooseTypeActivity.this).setLOGIN_EMAIL(login_email);
                                // The server returns a fresh ACCESS_SESS and LOGIN_SESS, and these
                                // replace the stored values.
                                SaveUserInfo.getInstance(ChooseTypeActivity.this).setACCESS_SESS(json34.optString("ACCESS_SESS"));
                                SaveUserInfo.getInstance(ChooseTypeActivity.this).setLOGIN_SESS(json34.optString("LOGIN_SESS"));
                                SaveUserInfo.getInstance(ChooseTypeActivity.this).setLOGIN_TYPE(json34.optString("LOGIN_TYPE"));
                                SaveUserInfo.getInstance(ChooseTypeActivity.this).setUSER_NAME(json34.optString("USER_NAME"));
                                SaveUserInfo.getInstance(ChooseTypeActivity.this).setOPR_ID(json34.optString("OPR_ID"));

                                // The branch follows the server's LOGIN_TYPE, not the ticked box:
                                // "0" opens QiYeMainActivity, and any other value, including a
                                // missing one, opens MainActivity.
                                if (json34.optString("LOGIN_TYPE").equals("0")) {  //企业登录
                                    SaveUserInfo.getInstance(ChooseTypeActivity.this).setCOM_ID(json34.optString("com_id"));
                                    SaveUserInfo.getInstance(ChooseTypeActivity.this).setCOM_BRIEF_NAME(json34.optString("com_brief_name"));
                                    Intent data = new Intent();
                                    // The result is set before finish so it reaches the caller
                                    // when this activity closes.
                                    setResult(THREE_LOGIN_OK, data);
                                    Intent intent_qiye = new Intent(ChooseTypeActivity.this, QiYeMainActivity.class);
                                    startActivity(intent_qiye);
                                    ChooseTypeActivity.this.finish();

                                } else {       //员工登录
                                    SaveUserInfo.getInstance(ChooseTypeActivity.this).setUSER_ID(json34.optString("user_id"));
                                    SaveUserInfo.getInstance(ChooseTypeActivity.this).setNAME(json34.optString("name"));
                                    Intent data = new Intent();
                                    setResult(THREE_LOGIN_OK, data);
                                    Intent intent = new Intent(ChooseTypeActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    ChooseTypeActivity.this.finish();
                                }
                            } else {
                                // The server's comment text is shown and the screen closes without
                                // calling setResult, so the caller gets the default cancelled
                                // result.
                                Toast.makeText(ChooseTypeActivity.this, json34.optString("comment"), Toast.LENGTH_SHORT).show();

                                ChooseTypeActivity.this.finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    break;
                // A network failure only shows a toast, and the screen stays open so the user can
                // press login again.
                case HttpProtocol.REQUEST_ISFAIL:
                    Toast.makeText(ChooseTypeActivity.this, "请检查网络设备", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }
    };

    private void getData() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("bean")) {
                bean = (LoginBean) intent.getSerializableExtra("bean");
            }
        }
    }

    /**
     * Checked in this order, so qiye_cb wins if both are ticked: 0 for qiye_cb, 1 for yuangong_cb,
     * and 2 when neither is ticked.
     */
    private int getType() {
        if (qiye_cb.isChecked()) {
            return 0;
        } else if (yuangong_cb.isChecked()) {
            return 1;
        } else {
            return 2;
        }
    }
}
