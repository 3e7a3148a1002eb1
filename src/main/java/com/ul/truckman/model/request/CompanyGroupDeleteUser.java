/*
 * Request body removing one member; no groupId is sent, so userId alone identifies the member.
 */
package com.ul.truckman.model.request;

/**
 * 删除分组成员 (/site/companyGroupDeleteUser.do)
 */
public class CompanyGroupDeleteUser {

    private String loginName;
    private String token;
    private String userId;

    public CompanyGroupDeleteUser(String loginName, String token, String userId) {
        this.loginName = loginName;
        this.token = token;
        this.userId = userId;
    }

}
