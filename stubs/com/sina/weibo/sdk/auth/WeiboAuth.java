// Stand-in for the Sina Weibo Android SDK: no Weibo app or Weibo sign-in server here.
// WeiboAuth: the app key, redirect url and scope of a Weibo sign-in (kept only to build SsoHandler).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
    }
}
