// Stand-in for the Sina Weibo Android SDK: no Weibo app or Weibo sign-in server here.
// By default Weibo is not installed: isWeiboAppInstalled() and checkEnvironment() are false.
// Test hook: signedIn(uid) makes Weibo installed with that user signed in, so that
// SsoHandler.authorize answers onComplete(Bundle {"uid": uid}); reset() goes back to "not installed".
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {

    private static String uid;

    public static void signedIn(String uid) {
        WeiboShareSDK.uid = uid;
    }

    public static void reset() {
        uid = null;
    }

    public static String signedInUid() {
        return uid;
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean checkEnvironment(boolean showDownloadDialog) {
                return uid != null;
            }

            @Override
            public boolean registerApp() {
                return uid != null;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return uid != null;
            }
        };
    }
}
