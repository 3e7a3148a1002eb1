/*
 * Stand-in for the WeChat SDK's IWXAPI (not the real SDK): the app's link to WeChat. Made by
 * WXAPIFactory.createWXAPI; see WXAPIFactory for what the stand-in WeChat does.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
