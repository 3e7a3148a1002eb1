/*
 * Carries the login name, the receiving number, a token and a ulid for a call request. Each field
 * is set through its own setter, nothing is checked, and an unset field stays null.
 */
package com.ul.truckman.model;

public class CallBean {
    private String loginName;//登录名

    private String reciver;//收号码

    private String token;

    private String ulid;//唯一标示码

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getReciver() {
        return reciver;
    }

    public void setReciver(String reciver) {
        this.reciver = reciver;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUlid() {
        return ulid;
    }

    public void setUlid(String ulid) {
        this.ulid = ulid;
    }
    
    
}
