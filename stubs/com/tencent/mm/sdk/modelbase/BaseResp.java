// Stand-in for the WeChat open SDK (libammsdk): no WeChat app here.
// BaseResp: the base of the answers WeChat sends back to the app's WXEntryActivity.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String openId;
}
