/*
 * Request body with only the account name and token, used to fetch every group together with its
 * members.
 */
package com.ul.truckman.model.request;

/**
 * 分组及成员列表 (/site/companyGroupUserList.do)
 */
public class CompanyGroupUserList {

    private String loginName;
    private String token;

    public CompanyGroupUserList(String loginName, String token) {
        this.loginName = loginName;
        this.token = token;
    }

}
