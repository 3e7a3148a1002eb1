/*
 * Login request body that sends the credentials together with device and push identifiers. The
 * constructor takes deviceId first, before loginName and password.
 */
package com.ul.truckman.model.request;

/**
 * 用户登录 (/app/login.do)
 */
public class User {

    private String deviceId;
    private String loginName;
    private String password;
    private String ulid;
    private String jpushRegistrationId;

    public User(String deviceId, String loginName, String password, String ulid, String jpushRegistrationId) {
        this.deviceId = deviceId;
        this.loginName = loginName;
        this.password = password;
        this.ulid = ulid;
        this.jpushRegistrationId = jpushRegistrationId;
    }

}
