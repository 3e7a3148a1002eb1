/*
 * Request body moving a member between groups. It takes userId then groupId, the same constructor
 * order as CompanyGroupAddUser.
 */
package com.ul.truckman.model.request;

/**
 * 移动成员到其他分组 (/site/companyGroupMoveUser.do)
 */
public class CompanyGroupMoveUser {

    private String loginName;
    private String token;
    private String userId;
    private String groupId;

    public CompanyGroupMoveUser(String loginName, String token, String userId, String groupId) {
        this.loginName = loginName;
        this.token = token;
        this.userId = userId;
        this.groupId = groupId;
    }

}
