// Stand-in for the WeChat open SDK (libammsdk): no WeChat app here.
// BaseReq: the base of the requests the app sends to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
