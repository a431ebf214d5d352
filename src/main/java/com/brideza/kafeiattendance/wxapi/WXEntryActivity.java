/*
 * Receives WeChat's authorisation result. onCreate hands the launching intent to the WeChat API,
 * which delivers the response to onResp, and the activity then finishes without showing anything.
 * The login screen first registers two handlers through setHandler. onResp sends the openid as a
 * WEIXIN_LOGIN_OK message to one handler and cancel or error codes to the other. The handlers are
 * static, so they are shared across activity instances.
 */
package com.brideza.kafeiattendance.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brideza.kafeiattendance.activity.LoginActivity;
import com.brideza.kafeiattendance.activity.third_party.login.LoginBean;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信登录回调：微信授权后启动本页面，把 openid 放进 LoginBean 交给登录页面的 handler
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    // 授权取消、出错的消息
    private static Handler thirdPartyLoginHandler;
    // 登录成功的消息
    private static Handler loginHandler;

    public static void setHandler(Handler thirdPartyLoginHandler, Handler handler) {
        WXEntryActivity.thirdPartyLoginHandler = thirdPartyLoginHandler;
        WXEntryActivity.loginHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(getIntent(), this);
        // Finishing here removes the activity right after the intent is handed over.
        finish();
    }

    /**
     * Requests started from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // 没有等着的登录界面（如进程重启后的回调）时不处理
        if (loginHandler == null) {
            return;
        }
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                LoginBean bean = new LoginBean();
                bean.setOpenid(resp.openId);
                Message msg = new Message();
                msg.what = HttpProtocol.WEIXIN_LOGIN_OK;
                msg.obj = bean;
                loginHandler.sendMessage(msg);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                thirdPartyLoginHandler.sendEmptyMessage(LoginActivity.WHAT_THIRD_PARTY_LOGIN_AUTH_CANCEL);
                break;
            // Any code other than success or user cancel is reported as an authorisation error.
            default:
                thirdPartyLoginHandler.sendEmptyMessage(LoginActivity.WHAT_THIRD_PARTY_LOGIN_AUTH_ERROR);
                break;
        }
    }
}
