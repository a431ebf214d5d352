/*
 * QQ login driver. Constructing it creates the SDK instance and starts the login at once, with
 * this object as the listener, so callers only create it. On success the response's "openid" is
 * put into a LoginBean and sent as QQ_LOGIN_OK through one handler. Errors and cancellation go to
 * the other handler as empty messages.
 */
package com.brideza.kafeiattendance.activity.third_party.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.brideza.kafeiattendance.activity.LoginActivity;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ登录：授权成功后把 openid 放进 LoginBean 交给登录页面的 handler
 */
public class TencentLogin implements IUiListener {

    private static final String APP_ID = "YOUR_QQ_APP_ID";
    // 授权取消、出错的消息
    private Handler thirdPartyLoginHandler;
    // 登录成功的消息
    private Handler handler;

    public TencentLogin(Activity activity, Handler thirdPartyLoginHandler, Handler handler) {
        this.thirdPartyLoginHandler = thirdPartyLoginHandler;
        this.handler = handler;
        Tencent tencent = Tencent.createInstance(APP_ID, activity.getApplicationContext());
        tencent.login(activity, "all", this);
    }

    @Override
    public void onComplete(Object response) {
        // The SDK response is cast straight to JSONObject. optString returns an empty string
        // rather than null when "openid" is missing.
        JSONObject json = (JSONObject) response;
        LoginBean bean = new LoginBean();
        bean.setOpenid(json.optString("openid"));
        Message msg = new Message();
        msg.what = HttpProtocol.QQ_LOGIN_OK;
        msg.obj = bean;
        handler.sendMessage(msg);
    }

    @Override
    public void onError(UiError e) {
        thirdPartyLoginHandler.sendEmptyMessage(LoginActivity.WHAT_THIRD_PARTY_LOGIN_AUTH_ERROR);
    }

    @Override
    public void onCancel() {
        thirdPartyLoginHandler.sendEmptyMessage(LoginActivity.WHAT_THIRD_PARTY_LOGIN_AUTH_CANCEL);
    }
}
