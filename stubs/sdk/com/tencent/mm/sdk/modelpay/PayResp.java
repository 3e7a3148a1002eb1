/*
 * Stand-in for the WeChat SDK's PayResp (not the real SDK): WeChat's answer to a PayReq (command
 * type 5), handed to WXPayEntryActivity's onResp by IWXAPI.handleIntent.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    @Override
    public int getType() {
        return 5;
    }
}
