/*
 * Weibo authorization listener that turns SDK callbacks into Handler messages. On success the
 * bundle's "uid" is wrapped in a LoginBean and sent as SINA_LOGIN_OK through one handler. Errors
 * and cancellation go to the other handler as empty messages.
 */
package com.brideza.kafeiattendance.activity.third_party.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brideza.kafeiattendance.activity.LoginActivity;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 微博登录：授权成功后把 uid 作为 openid 放进 LoginBean 交给登录页面的 handler
 */
public class SinaLogin implements WeiboAuthListener {

    // 授权取消、出错的消息
    private Handler thirdPartyLoginHandler;
    // 登录成功的消息
    private Handler handler;

    public SinaLogin(Activity activity, Handler thirdPartyLoginHandler, Handler handler) {
        this.thirdPartyLoginHandler = thirdPartyLoginHandler;
        this.handler = handler;
    }

    @Override
    public void onComplete(Bundle values) {
        LoginBean bean = new LoginBean();
        // Bundle.getString gives null when "uid" is absent, and the bean is still sent, so the
        // receiver must cope with a null openid.
        bean.setOpenid(values.getString("uid"));
        Message msg = new Message();
        msg.what = HttpProtocol.SINA_LOGIN_OK;
        msg.obj = bean;
        handler.sendMessage(msg);
    }

    @Override
    public void onWeiboException(WeiboException e) {
        thirdPartyLoginHandler.sendEmptyMessage(LoginActivity.WHAT_THIRD_PARTY_LOGIN_AUTH_ERROR);
    }

    @Override
    public void onCancel() {
        thirdPartyLoginHandler.sendEmptyMessage(LoginActivity.WHAT_THIRD_PARTY_LOGIN_AUTH_CANCEL);
    }
}
