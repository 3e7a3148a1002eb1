/*
 * Carries a login name and token set through its setters; nothing here reads them back.
 */
package com.ul.truckman.model;

/**
 * 带登录名和令牌的请求
 */
public class TokenBean {

    private String loginName;

    private String token;

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
