// Stand-in for the WeChat open SDK (libammsdk): no WeChat app here.
// SendAuth: the sign-in request, and WeChat's answer to it (errCode, openId of the signed-in user).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
    }
}
