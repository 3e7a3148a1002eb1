/*
 * Stand-in for the WeChat SDK's IWXAPIEventHandler (not the real SDK): gets what IWXAPI.handleIntent
 * finds in an intent from WeChat, a request (onReq) or an answer (onResp). The app's wxapi
 * activities implement both; the stand-in WeChat only answers, so it calls onResp alone.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
