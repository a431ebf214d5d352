// Stand-in for Tencent's QQ open SDK (open_sdk): no QQ app or QQ sign-in server here.
// IUiListener: how Tencent.login answers the app (see Tencent).
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
