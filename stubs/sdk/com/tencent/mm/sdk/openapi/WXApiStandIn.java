/*
 * Part of the WeChat SDK stand-in (not the real SDK): the IWXAPI that WXAPIFactory.createWXAPI
 * returns. Behaviour: see WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

class WXApiStandIn implements IWXAPI {

    private static final int TYPE_SEND_MESSAGE = 2;
    private static final int TYPE_PAY = 5;

    private final Context context;

    WXApiStandIn(Context context) {
        this.context = context;
    }

    /** The stand-in WeChat accepts any app id (the app uses two different placeholders). */
    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    /**
     * Both answers are fixed at true here. The WeChat SDK instead checks whether WeChat is
     * installed and whether its version supports the API.
     */
    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public boolean isWXAppSupportAPI() {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        // This stub makes no argument check on the request. In the WeChat SDK, sendReq returns
        // false when the request fails checkArgs.
        if (req instanceof SendMessageToWX.Req) {
            // 分享完成：微信回到应用的 WXEntryActivity，errCode 0
            answer(".wxapi.WXEntryActivity", TYPE_SEND_MESSAGE, BaseResp.ErrCode.ERR_OK, req.transaction);
            return true;
        }
        if (req instanceof PayReq) {
            // 支付：默认未支付（用户取消）
            answer(".wxapi.WXPayEntryActivity", TYPE_PAY, WXAPIFactory.takePayResult(), req.transaction);
            return true;
        }
        return false;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(WXAPIFactory.EXTRA_ERR_CODE)) {
            return false;
        }
        int type = intent.getIntExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, 0);
        BaseResp resp;
        if (type == TYPE_SEND_MESSAGE) {
            resp = new SendMessageToWX.Resp();
        } else if (type == TYPE_PAY) {
            resp = new PayResp();
        } else {
            return false;
        }
        resp.errCode = intent.getIntExtra(WXAPIFactory.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
        resp.errStr = intent.getStringExtra(WXAPIFactory.EXTRA_ERR_STR);
        resp.transaction = intent.getStringExtra(WXAPIFactory.EXTRA_TRANSACTION);
        handler.onResp(resp);
        return true;
    }

    private void answer(String activity, int type, int errCode, String transaction) {
        String pkg = context.getPackageName();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkg, pkg + activity));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, type);
        intent.putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode);
        intent.putExtra(WXAPIFactory.EXTRA_TRANSACTION, transaction);
        context.startActivity(intent);
    }
}
