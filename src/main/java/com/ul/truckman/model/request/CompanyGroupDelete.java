/*
 * Request body deleting the group identified by groupId, sent with the account's name and token.
 */
package com.ul.truckman.model.request;

/**
 * 删除分组 (/site/companyGroupDelete.do)
 */
public class CompanyGroupDelete {

    private String loginName;
    private String token;
    private String groupId;

    public CompanyGroupDelete(String loginName, String token, String groupId) {
        this.loginName = loginName;
        this.token = token;
        this.groupId = groupId;
    }

}
