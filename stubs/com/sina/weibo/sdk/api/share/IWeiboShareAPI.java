// Stand-in for the Sina Weibo Android SDK: no Weibo app here (see WeiboShareSDK).
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {

    boolean checkEnvironment(boolean showDownloadDialog);

    boolean registerApp();

    boolean isWeiboAppInstalled();
}
