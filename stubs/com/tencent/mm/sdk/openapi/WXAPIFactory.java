// Stand-in for the WeChat open SDK (libammsdk): no WeChat app here.
// By default WeChat is not installed: isWXAppInstalled() is false and nothing is sent.
// Test hook: signedIn(openid) makes WeChat installed with that user signed in; then
// sendReq(SendAuth.Req) answers as WeChat does: it starts the app's <package>.wxapi.WXEntryActivity
// (posted on the main looper) with the answer, and that activity's handleIntent hands it to
// onResp as a SendAuth.Resp (errCode ERR_OK, openId). reset() goes back to "not installed".
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

    private static final String EXTRA_OPENID = "_wxapi_sendauth_resp_openid";
    private static String openid;

    public static void signedIn(String openid) {
        WXAPIFactory.openid = openid;
    }

    public static void reset() {
        openid = null;
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return openid != null;
            }

            @Override
            public boolean registerApp(String appId) {
                return openid != null;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (openid == null || !(req instanceof SendAuth.Req)) {
                    return false;
                }
                final Intent intent = new Intent();
                intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(EXTRA_OPENID, openid);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(intent);
                    }
                });
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_OPENID)) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = BaseResp.ErrCode.ERR_OK;
                resp.openId = intent.getStringExtra(EXTRA_OPENID);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
