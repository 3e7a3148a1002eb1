/*
 * Stand-in for the WeChat SDK's BaseResp (not the real SDK): WeChat's answer to a request; errCode
 * is one of ErrCode (compile-time constants, the app switches on them), getType() the command
 * answered (2 = send message, 5 = pay).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();
}
