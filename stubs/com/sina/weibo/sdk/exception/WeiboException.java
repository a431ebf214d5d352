// Stand-in for the Sina Weibo Android SDK: no Weibo app or Weibo sign-in server here.
// WeiboException: the error a failed Weibo sign-in reports to WeiboAuthListener.onWeiboException.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public WeiboException(String message) {
        super(message);
    }
}
