/*
 * Holds a password-reset request: the login name, two password entries, a token, a ulid and a
 * verification code. The one constructor sets all six fields, and the setters can change them
 * afterwards.
 */
package com.ul.truckman.model.request;

/**
 * 重置密码
 */

public class FindResetPassword {
    private String loginName;
    /**
     * Both password entries are stored as given; nothing here checks that they match or are
     * non-empty.
     */
    private String setpassword1;
    private String setpassword2;
    private String token;
    private String ulid;
    private String vcode;

    public FindResetPassword(String loginName, String setpassword1, String setpassword2, String token, String ulid, String vcode) {
        this.loginName = loginName;
        this.setpassword1 = setpassword1;
        this.setpassword2 = setpassword2;
        this.token = token;
        this.ulid = ulid;
        this.vcode = vcode;
    }

    /**
     * getPhone and setPhone read and write loginName; there is no field named phone.
     */
    public String getPhone() {
        return loginName;
    }

    public void setPhone(String phone) {
        this.loginName = phone;
    }

    public String getSetpassword1() {
        return setpassword1;
    }

    public void setSetpassword1(String setpassword1) {
        this.setpassword1 = setpassword1;
    }

    public String getSetpassword2() {
        return setpassword2;
    }

    public void setSetpassword2(String setpassword2) {
        this.setpassword2 = setpassword2;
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

    public String getVcode() {
        return vcode;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }
}
