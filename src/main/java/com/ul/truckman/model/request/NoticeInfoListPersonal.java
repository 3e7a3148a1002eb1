/*
 * Request body reused by several calls that need only the account. The two-argument constructor
 * leaves page and pageSize null, and the four-argument one sets them, placing them between
 * loginName and token.
 */
package com.ul.truckman.model.request;

/**
 * 只带账号与令牌(及分页)的请求: 通知列表、推广列表、资料验证、公司资料
 */
public class NoticeInfoListPersonal {

    private String loginName;
    private String page;
    private String pageSize;
    private String token;

    /**
     * 第一页
     */
    public NoticeInfoListPersonal(String loginName, String token) {
        this.loginName = loginName;
        this.token = token;
    }

    /**
     * 指定页
     */
    public NoticeInfoListPersonal(String loginName, String page, String pageSize, String token) {
        this.loginName = loginName;
        this.page = page;
        this.pageSize = pageSize;
        this.token = token;
    }

}
