// Stand-in for the WeChat open SDK (libammsdk): no WeChat app here.
// IWXAPIEventHandler: what the app's WXEntryActivity implements to get WeChat's answers.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
