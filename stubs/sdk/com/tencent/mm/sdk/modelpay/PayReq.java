/*
 * Stand-in for the WeChat SDK's PayReq (not the real SDK): the pay parameters the backend hands out
 * (command type 5). The stand-in WeChat never charges anything: see WXAPIFactory.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
