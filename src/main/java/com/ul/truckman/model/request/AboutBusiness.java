/*
 * Request body for the unread-message count; type is passed through unchanged, and no values for
 * it are defined here.
 */
package com.ul.truckman.model.request;

/**
 * 未读消息数 (/site/aboutBusiness.do)
 */
public class AboutBusiness {

    private String loginName;
    private String token;
    private String type;

    public AboutBusiness(String loginName, String token, String type) {
        this.loginName = loginName;
        this.token = token;
        this.type = type;
    }

}
