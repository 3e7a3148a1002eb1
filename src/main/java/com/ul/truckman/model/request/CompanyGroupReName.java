/*
 * Request body renaming a group: groupId picks the group and groupName is the new name, both
 * strings and passed in that order.
 */
package com.ul.truckman.model.request;

/**
 * 分组改名 (/site/companyGroupReName.do)
 */
public class CompanyGroupReName {

    private String loginName;
    private String token;
    private String groupId;
    private String groupName;

    public CompanyGroupReName(String loginName, String token, String groupId, String groupName) {
        this.loginName = loginName;
        this.token = token;
        this.groupId = groupId;
        this.groupName = groupName;
    }

}
