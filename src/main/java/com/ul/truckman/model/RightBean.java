/*
 * Holds two int flags for hidden-number and shown-number calling; each stays 0 until it is set.
 */
package com.ul.truckman.model;

public class RightBean {
    private int hideCall;// 1--显示拨号,0--不显示拨号

    private int viewCall;// 1--显示拨号,0--不显示拨号

    public int getHideCall() {
        return hideCall;
    }

    public void setHideCall(int hideCall) {
        this.hideCall = hideCall;
    }

    public int getViewCall() {
        return viewCall;
    }

    public void setViewCall(int viewCall) {
        this.viewCall = viewCall;
    }

}
