/*
 * One body for two group calls. The two-argument form lists groups and leaves groupName null; the
 * three-argument form names the group to create.
 */
package com.ul.truckman.model.request;

/**
 * 分组列表 (/site/companyGroupList.do) 与新建分组 (/site/companyAddGroup.do)
 */
public class CompanyAddGroup {

    private String loginName;
    private String token;
    private String groupName;

    /**
     * 分组列表
     */
    public CompanyAddGroup(String loginName, String token) {
        this.loginName = loginName;
        this.token = token;
    }

    /**
     * 新建分组
     */
    public CompanyAddGroup(String loginName, String token, String groupName) {
        this.loginName = loginName;
        this.token = token;
        this.groupName = groupName;
    }

}
