/*
 * One body for two calls. The two-argument form asks for the account and leaves paging null; the
 * four-argument form asks for one page of records.
 */
package com.ul.truckman.model.request;

/**
 * 卡米账户 (/site/userAccount.do) 与卡米记录 (/site/scoreRecord.do)
 */
public class ScoreRecord {

    private String loginName;
    private String token;
    private String page;
    private String pageSize;

    /**
     * 卡米账户
     */
    public ScoreRecord(String loginName, String token) {
        this.loginName = loginName;
        this.token = token;
    }

    /**
     * 卡米记录(分页)
     */
    public ScoreRecord(String loginName, String token, String page, String pageSize) {
        this.loginName = loginName;
        this.token = token;
        this.page = page;
        this.pageSize = pageSize;
    }

}
