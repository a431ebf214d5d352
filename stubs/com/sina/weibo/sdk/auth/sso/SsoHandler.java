// Stand-in for the Sina Weibo Android SDK: no Weibo app or Weibo sign-in server here.
// authorize(listener) answers on the main looper: with the user set by WeiboShareSDK.signedIn(uid),
// onComplete(Bundle {"uid": uid}) as from the real SDK; else onWeiboException (Weibo not installed).
// The answer does not go through the activity result, so authorizeCallBack does nothing.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

    public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
    }

    public void authorize(final WeiboAuthListener listener) {
        final String uid = WeiboShareSDK.signedInUid();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (uid == null) {
                    listener.onWeiboException(new WeiboException("Weibo is not installed"));
                    return;
                }
                Bundle values = new Bundle();
                values.putString("uid", uid);
                listener.onComplete(values);
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
