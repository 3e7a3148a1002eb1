/*
 * Holds the remaining shown-number and hidden-number call allowance, each as minutes, a count, a
 * start time and an end time. Every value is a String and the setters store it unchanged.
 */
package com.ul.truckman.model;

/**
 * 赠送号余显示
 * 
 */
public class AccountCall {
    /**
     * The minutes and counts are Strings, so a caller must parse them before comparing or adding;
     * a null or non-numeric value passes through the setters unchecked.
     */
    private String viewCallMinute;//可显号通话分钟数
    private String viewCallCount;//可显号通话次数
    private String hideCallMinute;//可隐号通话分钟数
    private String hideCallCount;//可隐号通话次数
    
    /**
     * Start and end of the shown-number allowance; no format, and no rule that start comes before
     * end, is checked here.
     */
    private String viewCallStartTime;
    private String viewCallEndTime;
    
    /**
     * Start and end of the hidden-number allowance, kept apart from the shown-number pair and just
     * as unchecked.
     */
    private String hideCallStartTime;
    private String hideCallEndTime;

    public String getViewCallMinute() {
        return viewCallMinute;
    }

    public void setViewCallMinute(String viewCallMinute) {
        this.viewCallMinute = viewCallMinute;
    }

    public String getViewCallCount() {
        return viewCallCount;
    }

    public void setViewCallCount(String viewCallCount) {
        this.viewCallCount = viewCallCount;
    }

    public String getHideCallMinute() {
        return hideCallMinute;
    }

    public void setHideCallMinute(String hideCallMinute) {
        this.hideCallMinute = hideCallMinute;
    }

    public String getHideCallCount() {
        return hideCallCount;
    }

    public void setHideCallCount(String hideCallCount) {
        this.hideCallCount = hideCallCount;
    }

    public String getViewCallStartTime() {
        return viewCallStartTime;
    }

    public void setViewCallStartTime(String viewCallStartTime) {
        this.viewCallStartTime = viewCallStartTime;
    }

    public String getViewCallEndTime() {
        return viewCallEndTime;
    }

    public void setViewCallEndTime(String viewCallEndTime) {
        this.viewCallEndTime = viewCallEndTime;
    }

    public String getHideCallStartTime() {
        return hideCallStartTime;
    }

    public void setHideCallStartTime(String hideCallStartTime) {
        this.hideCallStartTime = hideCallStartTime;
    }

    public String getHideCallEndTime() {
        return hideCallEndTime;
    }

    public void setHideCallEndTime(String hideCallEndTime) {
        this.hideCallEndTime = hideCallEndTime;
    }
    

}
