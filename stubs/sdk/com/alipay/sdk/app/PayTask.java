/*
 * Stand-in for the Alipay SDK's PayTask (not the real SDK; no Alipay app, no charge is ever made).
 * pay(orderInfo, showPayLoading) answers at once, as the user cancelling would, with the result
 * string "resultStatus={6001};memo={};result={}" (key={value} pairs joined by ';').
 * TEST-ONLY HOOK: PayTask.setNextResult(resultStatus, result) makes the next pay() answer
 * "resultStatus={<resultStatus>};memo={};result={<result>}" once (e.g. "9000" = paid); afterwards
 * answers are unpaid again. Only a test's own call may use it; app code never calls it.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** 6001 = 用户中途取消: the default answer is "not paid". */
    private static final String UNPAID_STATUS = "6001";

    private static String nextStatus;
    private static String nextResult;

    /** The activity would host Alipay's pay screen; the stand-in shows none. */
    public PayTask(Activity activity) {
    }

    /** Answers on the caller's (worker) thread; orderInfo is not sent anywhere. */
    public String pay(String orderInfo, boolean showPayLoading) {
        String status;
        String result;
        synchronized (PayTask.class) {
            status = nextStatus != null ? nextStatus : UNPAID_STATUS;
            result = nextStatus != null && nextResult != null ? nextResult : "";
            nextStatus = null;
            nextResult = null;
        }
        return "resultStatus={" + status + "};memo={};result={" + result + "}";
    }

    /** TEST-ONLY: the next pay() answers with this resultStatus and result text, once. */
    public static synchronized void setNextResult(String resultStatus, String result) {
        nextStatus = resultStatus;
        nextResult = result;
    }
}
