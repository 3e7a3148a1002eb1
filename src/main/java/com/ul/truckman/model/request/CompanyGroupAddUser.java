/*
 * Request body placing one user, by userId, into the group groupId. Both ids are strings, and the
 * constructor takes userId before groupId.
 */
package com.ul.truckman.model.request;

/**
 * 把用户加入分组 (/site/companyGroupAddUser.do)
 */
public class CompanyGroupAddUser {

    private String loginName;
    private String token;
    private String userId;
    private String groupId;

    public CompanyGroupAddUser(String loginName, String token, String userId, String groupId) {
        this.loginName = loginName;
        this.token = token;
        this.userId = userId;
        this.groupId = groupId;
    }

}
