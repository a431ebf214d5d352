// Stand-in for the Sina Weibo Android SDK: no Weibo app or Weibo sign-in server here.
// WeiboAuthListener: how SsoHandler.authorize answers the app (see WeiboShareSDK).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
