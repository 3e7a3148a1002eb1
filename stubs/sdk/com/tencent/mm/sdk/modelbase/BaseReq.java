/*
 * Stand-in for the WeChat SDK's BaseReq (not the real SDK): a request to WeChat (a share or a
 * payment); the stand-in WeChat tells them apart by their class.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;
}
