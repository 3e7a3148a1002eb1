/*
 * One body for two calls. Reading the profile needs only the name and token and leaves contactName
 * null; changing the company contact also sets contactName.
 */
package com.ul.truckman.model.request;

/**
 * 获取个人资料 (/app/personalInfoSearch.do)，修改公司联系人 (/app/companyInfo.do)
 */
public class PersonalInfoSearch {

    private String loginName;
    private String token;
    private String contactName;

    /**
     * 获取个人资料
     */
    public PersonalInfoSearch(String loginName, String token) {
        this.loginName = loginName;
        this.token = token;
    }

    /**
     * 修改公司联系人
     */
    public PersonalInfoSearch(String loginName, String token, String contactName) {
        this.loginName = loginName;
        this.token = token;
        this.contactName = contactName;
    }

}
