/*
 * Stand-in for the WeChat SDK's WXAPIFactory (not the real SDK; no WeChat app, no charge is ever
 * made). createWXAPI returns an IWXAPI that plays the WeChat app:
 * - registerApp accepts any app id (ids are not checked; the app uses two different placeholders);
 *   isWXAppInstalled / isWXAppSupportAPI answer true (the stand-in WeChat is always there);
 * - sendReq(SendMessageToWX.Req) "shares" and starts <package>.wxapi.WXEntryActivity (explicit
 *   component, NEW_TASK) with the answer WeChat gives after a share: type 2, errCode 0 (ERR_OK);
 * - sendReq(PayReq) answers UNPAID: starts <package>.wxapi.WXPayEntryActivity with type 5,
 *   errCode -2 (ERR_USER_CANCEL);
 * - handleIntent(intent, handler) turns the extras below into a BaseResp (SendMessageToWX.Resp or
 *   PayResp) and calls onResp; false when the intent holds no answer of type 2 or 5. The stand-in
 *   WeChat never sends the app a request, so onReq is never called. Tests may start
 *   WXEntryActivity/WXPayEntryActivity directly with these extras:
 *   EXTRA_COMMAND_TYPE "_wxapi_command_type" (int: 2 send message, 5 pay),
 *   EXTRA_ERR_CODE "_wxapi_baseresp_errcode" (int), EXTRA_ERR_STR "_wxapi_baseresp_errstr",
 *   EXTRA_TRANSACTION "_wxapi_baseresp_transaction" (Strings).
 * TEST-ONLY HOOK: WXAPIFactory.setNextPayResult(int errCode) makes the next PayReq answer with that
 * errCode (0 = paid) once; afterwards answers are unpaid again. Only a test's own call may use it;
 * app code never calls it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    public static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
    public static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";

    /** -2 = ERR_USER_CANCEL: the default answer to a PayReq is "not paid". */
    static final int UNPAID = -2;

    private static Integer nextPayResult;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /** appId and checkSignature are not checked: the stand-in has no registry or signature to check. */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // When checkSignature is true, the WeChat SDK verifies the signature of the installed
        // WeChat app. This stub never does.
        return new WXApiStandIn(context);
    }

    /** TEST-ONLY: the next PayReq is answered with errCode (0 = paid), once. */
    public static synchronized void setNextPayResult(int errCode) {
        nextPayResult = errCode;
    }

    static synchronized int takePayResult() {
        int result = nextPayResult != null ? nextPayResult : UNPAID;
        nextPayResult = null;
        return result;
    }
}
