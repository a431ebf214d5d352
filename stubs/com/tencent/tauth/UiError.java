// Stand-in for Tencent's QQ open SDK (open_sdk): no QQ app or QQ sign-in server here.
// UiError: the error a failed QQ sign-in reports to IUiListener.onError.
package com.tencent.tauth;

public class UiError {
}
