/*
 * Request body for a password change. The constructor takes the new password before the old one,
 * and because both are strings a swapped call still compiles.
 */
package com.ul.truckman.model.request;

/**
 * 修改密码 (/app/changePassword.do)
 */
public class ChangePassword {

    private String loginName;
    private String newPassword;
    private String oldPassword;
    private String token;
    private String ulid;

    public ChangePassword(String loginName, String newPassword, String oldPassword, String token, String ulid) {
        this.loginName = loginName;
        this.newPassword = newPassword;
        this.oldPassword = oldPassword;
        this.token = token;
        this.ulid = ulid;
    }

}
