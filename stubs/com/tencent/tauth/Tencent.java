// Stand-in for Tencent's QQ open SDK (open_sdk): no QQ app or QQ sign-in server here.
// By default nobody signs in: login(...) answers the listener with onCancel().
// Test hook: signedIn(openid) makes the next logins succeed as that QQ user: the listener gets
// onComplete(JSONObject {"openid": openid}) as from the real SDK.
// reset() goes back to "cancelled". Answers are posted on the main looper.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Collections;

public class Tencent {

    private static String openid;

    public static void signedIn(String openid) {
        Tencent.openid = openid;
    }

    public static void reset() {
        openid = null;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final String id = openid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (id == null) {
                    listener.onCancel();
                    return;
                }
                listener.onComplete(new JSONObject(Collections.singletonMap("openid", id)));
            }
        });
        return 0;
    }
}
