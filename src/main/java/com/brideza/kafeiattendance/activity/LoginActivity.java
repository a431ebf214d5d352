/*
 * Signs a user in either with an email and password or through one of three third-party login
 * SDKs, then opens the enterprise or the employee home screen. Every server call goes through
 * HttpProtocol with `handler` as its callback, and the message code of each reply picks the next
 * step. If no access session key is held, one is fetched first; then the email login or
 * third-party login request is sent, and on success the returned fields are stored in
 * SaveUserInfo. `state` records which path started the chain so the session-key reply knows which
 * request to send next, and `bean` carries the third-party profile into that request or into
 * RegisterActivity. A complete stored session found at startup skips the form.
 */
package com.brideza.kafeiattendance.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.activity.third_party.login.LoginBean;
import com.brideza.kafeiattendance.activity.third_party.login.SinaLogin;
import com.brideza.kafeiattendance.activity.third_party.login.TencentLogin;
import com.brideza.kafeiattendance.employee.MainActivity;
import com.brideza.kafeiattendance.enterprise.QiYeMainActivity;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.util.HideSoftInput;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.brideza.kafeiattendance.widget.dialog.SpotsDialog;
import com.brideza.kafeiattendance.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

//登录页面
public class LoginActivity extends Activity {
    //返回码标识
    private static final int REG = 8000;
    private static final int CHOOSE_TYPE = 8001;
    /**
     * Intent extra key; when the launching intent carries it, getData fetches a fresh access
     * session.
     */
    public static final String LOGIN_OUT = "login_out";
    /**
     * Message codes for thirdPartyLoginHandler; only AUTH_CANCEL, AUTH_ERROR and
     * GET_USERINFO_ERROR have a case there, so the other codes produce no reaction in that
     * handler.
     */
    public final static int WHAT_THIRD_PARTY_LOGIN_FAILED = 5;
    public final static int WHAT_THIRD_PARTY_LOGIN_SUCCESS = 6;
    public final static int WHAT_THIRD_PARTY_LOGIN_AUTH_CANCEL = 1;
    public final static int WHAT_THIRD_PARTY_LOGIN_AUTH_ERROR = 0;
    public final static int WHAT_THIRD_PARTY_LOGIN_AUTH_SUCCESS = 2;
    public final static int WHAT_THIRD_PARTY_LOGIN_GET_USERINFO_ERROR = 3;
    public final static int WHAT_THIRD_PARTY_LOGIN_GET_USERINFO_SUCCESS = 4;
    //判断是否是邮箱登录还是第三方登录
    private String state = "";
    //组件
    private Button login_bt, reg_bt;
    private ImageView weixin_iv, qq_iv, sina_iv;
    private EditText login_email_et, login_pass_et;
    //邮箱和密码
    private String email, passWord;
    //保存登陆成功的用户信息
    private String access_sess = "", login_sess = "", login_type = "", user_name = "", opr_id = "";
    //第三方登录的用户信息
    private LoginBean bean;
    //第三方所需要的组件
    private IWXAPI api = null;
    /**
     * Progress dialog shown when a request chain starts and closed by the LOGIN_OK, LOGIN_3P_OK or
     * REQUEST_ISFAIL branches of handler.
     */
    private SpotsDialog dialog;
    /**
     * Stays null until sina_iv is tapped; kept so onActivityResult can pass the authorization
     * result back to it.
     */
    private SsoHandler mssoHandler;
    /**
     * Created with no looper argument during construction, so it runs on the activity's main
     * thread and may touch views; each case is one step of the login chain.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //获取钥匙
                case HttpProtocol.GET_ACCESS_SESS_OK:
                    try {
                        String jsonString = (String) msg.obj;
                        JSONObject json = new JSONObject(jsonString);
                        // optString yields "" when the key is absent, so access_sess can end up
                        // empty and the next login tap will request a key again.
                        access_sess = json.optString("ACCESS_SESS");
                        //存储access_sess
                        SaveUserInfo.getInstance(LoginActivity.this).setACCESS_SESS(access_sess);
                        // "login" is set only by the login button; otherwise a held bean means a
                        // third-party chain. With neither (the LOGIN_OUT start), the new key is
                        // only stored.
                        if (state.equals("login")) {
                            HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, HttpProtocol.loginParams(access_sess, email, passWord, ""), handler, HttpProtocol.LOGIN_OK);
                        } else if (bean != null) {
                            HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, HttpProtocol.login_3p_Params(access_sess, bean.getOpenid()), handler, HttpProtocol.LOGIN_3P_OK);
                            System.out.println("bean.getopenid=======" + bean.getOpenid());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Routes a malformed key reply into the REQUEST_ISFAIL case, which closes
                        // the dialog and shows the network toast.
                        sendEmptyMessage(HttpProtocol.REQUEST_ISFAIL);
                    }

                    break;
                //普通用户登录和企业用户登录
                case HttpProtocol.LOGIN_OK:
                    // Dismissed before parsing, so the spinner closes on success, on a server
                    // refusal and on a JSON parse failure alike.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    try {
                        String jsonString = (String) msg.obj;
                        JSONObject json = new JSONObject(jsonString);
                        if (json.optString("result").equals("success")) {
                            //保存邮箱
                            SaveUserInfo.getInstance(LoginActivity.this).setLOGIN_EMAIL(email);
                            //保存登陆成功的用户信息
                            SaveUserInfo.getInstance(LoginActivity.this).setNAME(json.optString("name"));
                            SaveUserInfo.getInstance(LoginActivity.this).setUSER_ID(json.optString("user_id"));
                            SaveUserInfo.getInstance(LoginActivity.this).setACCESS_SESS(json.optString("ACCESS_SESS"));
                            SaveUserInfo.getInstance(LoginActivity.this).setLOGIN_SESS(json.optString("LOGIN_SESS"));
                            SaveUserInfo.getInstance(LoginActivity.this).setLOGIN_TYPE(json.optString("LOGIN_TYPE"));
                            SaveUserInfo.getInstance(LoginActivity.this).setUSER_NAME(json.optString("USER_NAME"));
                            SaveUserInfo.getInstance(LoginActivity.this).setOPR_ID(json.optString("OPR_ID"));
                            // LOGIN_TYPE "0" selects the enterprise screen and also stores the
                            // company id and short name; any other value, including "", goes to
                            // MainActivity. onCreate applies the same rule to the stored type.
                            if (json.optString("LOGIN_TYPE").equals("0")) {
                                SaveUserInfo.getInstance(LoginActivity.this).setCOM_ID(json.optString("com_id"));
                                SaveUserInfo.getInstance(LoginActivity.this).setCOM_BRIEF_NAME(json.optString("com_brief_name"));
                                Intent intent = new Intent(LoginActivity.this, QiYeMainActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                SaveUserInfo.getInstance(LoginActivity.this).setUSER_ID(json.optString("user_id"));
                                SaveUserInfo.getInstance(LoginActivity.this).setNAME(json.optString("name"));
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // On a refused login the password is cleared and the server's
                            // "comment" text is shown as the toast.
                            login_pass_et.setText("");
                            Toast.makeText(LoginActivity.this, json.optString("comment"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                //qq,微博,微信登录
                case HttpProtocol.SINA_LOGIN_OK:
                // All three SDK paths post a LoginBean as msg.obj here; a null obj is ignored
                // without showing the dialog.
                case HttpProtocol.WEIXIN_LOGIN_OK:
                case HttpProtocol.QQ_LOGIN_OK:
                    if (msg.obj != null) {
                        dialog.show();
                        bean = (LoginBean) msg.obj;
                        // A held key is reused directly; otherwise the key is fetched first, and
                        // because state is not "login" the GET_ACCESS_SESS_OK case then sends
                        // login_3p_Params with this same bean.
                        if (access_sess != null && access_sess.length() > 0) {
                            HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, HttpProtocol.login_3p_Params(access_sess, bean.getOpenid()), handler, HttpProtocol.LOGIN_3P_OK);
                            System.out.println("bean.getopenid=======" + bean.getOpenid());
                        } else {
                            HttpProtocol.requestDataByGet(HttpProtocol.SERVER_URL, handler, HttpProtocol.GET_ACCESS_SESS_OK);
                        }
                    }
                    break;
                //判断是否需要注册
                case HttpProtocol.LOGIN_3P_OK:
                    // A null reply body skips this branch without dismissing the dialog.
                    if (msg.obj != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        try {
                            JSONObject json = new JSONObject((String) msg.obj);
                            //result: 返回状态
                            System.out.println("需要注册吗======" + json.optString("need_register"));
                            if (json.optString("result").equals("success")) {
                                //need_register 为 "0" 时不需要注册
                                if (json.optString("need_register").equals("0")) {
                                    //保存登陆成功的用户信息
                                    SaveUserInfo.getInstance(LoginActivity.this).setACCESS_SESS(json.optString("ACCESS_SESS"));
                                    SaveUserInfo.getInstance(LoginActivity.this).setLOGIN_SESS(json.optString("LOGIN_SESS"));
                                    SaveUserInfo.getInstance(LoginActivity.this).setLOGIN_TYPE(json.optString("LOGIN_TYPE"));
                                    SaveUserInfo.getInstance(LoginActivity.this).setUSER_NAME(json.optString("USER_NAME"));
                                    SaveUserInfo.getInstance(LoginActivity.this).setOPR_ID(json.optString("OPR_ID"));
                                    if (json.optString("LOGIN_TYPE").equals("0")) {
                                        SaveUserInfo.getInstance(LoginActivity.this).setCOM_ID(json.optString("com_id"));
                                        SaveUserInfo.getInstance(LoginActivity.this).setCOM_BRIEF_NAME(json.optString("com_brief_name"));
                                        Intent intent = new Intent(LoginActivity.this, QiYeMainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        SaveUserInfo.getInstance(LoginActivity.this).setUSER_ID(json.optString("user_id"));
                                        SaveUserInfo.getInstance(LoginActivity.this).setNAME(json.optString("name"));
                                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                } else {
                                    // Any need_register value other than "0" opens
                                    // RegisterActivity with the profile and the platform label
                                    // from state; its result comes back to onActivityResult under
                                    // REG.
                                    Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                                    intent.putExtra("bean", bean);
                                    intent.putExtra("state", state);
                                    startActivityForResult(intent, REG);
                                }

                            } else {
                                // result other than "success" shows the server's "comment" and
                                // leaves the user on this screen.
                                Toast.makeText(LoginActivity.this, json.optString("comment"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                //网络错误
                case HttpProtocol.REQUEST_ISFAIL:
                    // Reached from HttpProtocol on a failed request and from the key-parse failure
                    // above.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(LoginActivity.this, "请检查网络设备", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Each button starts one path and sets state first, because the reply handlers read state
     * later to choose the follow-up request.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.login_bt:
                    // Shown before the request; only handler closes it, since init makes it
                    // non-cancelable.
                    dialog.show();
                    state = "login";
                    // Kept in fields so the GET_ACCESS_SESS_OK case can send the same credentials
                    // once a key arrives.
                    email = login_email_et.getText().toString();
                    passWord = login_pass_et.getText().toString();
                    if (access_sess != null && access_sess.length() > 0) {
                        HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, HttpProtocol.loginParams(access_sess, email, passWord, ""), handler, HttpProtocol.LOGIN_OK);

                    } else {
                        HttpProtocol.requestDataByGet(HttpProtocol.SERVER_URL, handler, HttpProtocol.GET_ACCESS_SESS_OK);
                    }

                    break;
                // Plain registration: RegisterActivity gets no bean or state, and a SUCCESS result
                // fills in the form.
                case R.id.reg_bt: {
                    Intent intient = new Intent(LoginActivity.this, RegisterActivity.class);
                    startActivityForResult(intient, REG);
                }
                break;
                case R.id.weixin_iv:
                    state = "微信";
                    // If the client app is missing, an alert is shown and the method returns
                    // without registering or sending the auth request.
                    api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
                    if (!api.isWXAppInstalled()) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
                        alert.setTitle("未检测到微信客户端，请先下载");
                        alert.setPositiveButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.cancel();
                            }
                        }).show();
                        return;
                    }
                    api.registerApp("YOUR_WECHAT_APP_ID");
                    SendAuth.Req req = new SendAuth.Req();
                    // Requests user-info scope; state "none" is the fixed value sent with the
                    // request.
                    req.scope = "snsapi_userinfo";
                    req.state = "none";
                    api.sendReq(req);

                    // Hands both handlers to WXEntryActivity through its static setter: the error
                    // handler and the main login handler.
                    WXEntryActivity.setHandler(thirdPartyLoginHandler, handler);
                    break;
                case R.id.qq_iv:
                    state = "QQ";
                    // The TencentLogin instance is not kept; it receives the activity and both
                    // handlers.
                    new TencentLogin(LoginActivity.this, thirdPartyLoginHandler, handler);
                    break;
                case R.id.sina_iv:
                    state = "微博";
                    try {
                        IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(LoginActivity.this, "YOUR_SINA_APP_KEY");
                        // checkEnvironment(true) gates registerApp, while authorization depends
                        // only on the installed check below; with no app installed nothing visible
                        // happens.
                        if (mWeiboShareAPI.checkEnvironment(true)) {
                            mWeiboShareAPI.registerApp();
                        }
                        if (mWeiboShareAPI.isWeiboAppInstalled()) {
                            // Redirect URL and scope "all" are passed to WeiboAuth, and the
                            // SsoHandler is stored so its result can be forwarded.
                            WeiboAuth weibo = new WeiboAuth(getApplicationContext(), "YOUR_SINA_APP_KEY", "https://api.weibo.com/oauth2/default.html", "all");
                            mssoHandler = new SsoHandler(LoginActivity.this, weibo);
                            mssoHandler.authorize(new SinaLogin(LoginActivity.this, thirdPartyLoginHandler, handler));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    /**
     * Only shows toasts; it does not touch the dialog, which the third-party buttons never show
     * before a LoginBean arrives.
     */
    private Handler thirdPartyLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_THIRD_PARTY_LOGIN_AUTH_CANCEL:
                    Toast.makeText(LoginActivity.this, "取消授权", Toast.LENGTH_SHORT).show();
                    break;
                case WHAT_THIRD_PARTY_LOGIN_AUTH_ERROR:
                    Toast.makeText(LoginActivity.this, "授权错误", Toast.LENGTH_SHORT).show();
                    break;
                case WHAT_THIRD_PARTY_LOGIN_GET_USERINFO_ERROR:
                    Toast.makeText(LoginActivity.this, "获取用户信息失败", Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // isLogin also loads login_type, which the branch below reads.
        boolean flag = isLogin();
        if (flag) {
            if (login_type.equals("0")) {
                //企业
                Intent intent = new Intent(this, QiYeMainActivity.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
        // finish() does not return from onCreate, so the views are still set up and getData still
        // runs after a redirect.
        init();
        getData();
    }


    /**
     * 判断是否登录过
     */
    private boolean isLogin() {
        //保存登陆成功的用户信息
        access_sess = SaveUserInfo.getInstance(this).getACCESS_SESS();
        // Loads all five stored session values into fields, replacing the "" defaults.
        login_sess = SaveUserInfo.getInstance(this).getLOGIN_SESS();
        login_type = SaveUserInfo.getInstance(this).getLOGIN_TYPE();
        user_name = SaveUserInfo.getInstance(this).getUSER_NAME();
        opr_id = SaveUserInfo.getInstance(this).getOPR_ID();
        // Counts as logged in only when all five values are non-null and non-empty; one missing
        // value shows the login form.
        return access_sess != null && access_sess.length() > 0 && login_sess != null && login_sess.length() > 0
                && login_type != null && login_type.length() > 0 && user_name != null && user_name.length() > 0
                && opr_id != null && opr_id.length() > 0;

    }

    /**
     * 初始化组件和监听
     */
    private void init() {
        // Non-cancelable, so back or outside taps cannot close it mid-request.
        dialog = new SpotsDialog(this, R.style.SpotsDialoglogin);
        dialog.setCancelable(false);
        login_bt = (Button) findViewById(R.id.login_bt);
        reg_bt = (Button) findViewById(R.id.reg_bt);
        weixin_iv = (ImageView) findViewById(R.id.weixin_iv);
        qq_iv = (ImageView) findViewById(R.id.qq_iv);
        sina_iv = (ImageView) findViewById(R.id.sina_iv);
        login_email_et = (EditText) findViewById(R.id.login_email_et);
        login_pass_et = (EditText) findViewById(R.id.login_pass_et);
        login_bt.setOnClickListener(onClickListener);
        reg_bt.setOnClickListener(onClickListener);
        weixin_iv.setOnClickListener(onClickListener);
        qq_iv.setOnClickListener(onClickListener);
        sina_iv.setOnClickListener(onClickListener);
        // Makes the login button clickable only while the email field has text; it runs on each
        // text change, including getData's setText.
        login_email_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0) {
                    login_bt.setClickable(true);
                } else {
                    login_bt.setClickable(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void getData() {
        // The email field is prefilled from the stored USER_NAME value, not from LOGIN_EMAIL.
        email = SaveUserInfo.getInstance(this).getUSER_NAME();
        if (email != null && email.length() > 0) {
            login_email_et.setText(email);
        }
        Intent intent = getIntent();
        // Logout fetches a new key; with state "" and bean null, GET_ACCESS_SESS_OK only saves it
        // and sends nothing further.
        if (intent != null && intent.hasExtra(LOGIN_OUT)) {
            HttpProtocol.requestDataByGet(HttpProtocol.SERVER_URL, handler, HttpProtocol.GET_ACCESS_SESS_OK);
        }

    }

    /**
     * 点击屏幕其他地方影藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is examined; the soft keyboard is hidden when HideSoftInput judges the
        // touch outside the focused view.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                View v = getCurrentFocus();
                if (HideSoftInput.isShouldHideInput(v, ev)) {
                    HideSoftInput.hideSoftInput(v.getWindowToken(), this);
                }
                break;
            default:
                break;
        }
        // The event is always passed on, so hiding the keyboard never swallows the touch.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 微博授权回调及注册返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, including REG results, is offered to the SSO handler once the weibo path
        // has created it.
        if (mssoHandler != null) {
            mssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        if (requestCode == REG) {
            // SUCCESS only fills the form for the user to submit; THREE_PARTY fills it and logs in
            // at once. Both read extras from data, so RegisterActivity must return an intent for
            // these codes.
            if (resultCode == RegisterActivity.SUCCESS) {
                email = data.getStringExtra("email");
                passWord = data.getStringExtra("passWord");
                login_email_et.setText(email);
                login_pass_et.setText(passWord);
            } else if (resultCode == RegisterActivity.THREE_PARTY) {
                dialog.show();
                email = data.getStringExtra("email");
                passWord = data.getStringExtra("passWord");
                login_email_et.setText(email);
                login_pass_et.setText(passWord);
                // Uses access_sess as currently held and leaves state unchanged; a JSON error in
                // the LOGIN_OK reply leaves no message beyond the printed trace.
                HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, HttpProtocol.loginParams(access_sess, email, passWord, ""), handler, HttpProtocol.LOGIN_OK);
            }
        }
    }
}
