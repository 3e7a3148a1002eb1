/*
 * Stand-in for the WeChat SDK's BaseReq (not the real SDK): a request to WeChat (or from it);
 * getType() tells the command (2 = send message, 5 = pay).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    public abstract int getType();
}
