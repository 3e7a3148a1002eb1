/*
 * Request body searching users with one free-text query. The same string covers all three kinds of
 * key, and no field says which kind was entered.
 */
package com.ul.truckman.model.request;

/**
 * 搜索用户 (/site/companySearchUser.do)
 */
public class CompanySearchUser {

    private String loginName;
    private String token;
    /**
     * 手机号、姓名或车牌
     */
    private String query;

    public CompanySearchUser(String loginName, String token, String query) {
        this.loginName = loginName;
        this.token = token;
        this.query = query;
    }

}
