/*
 * Request body opening one notice by informationId for the account given by loginName and token;
 * type is a string flag, not an int.
 */
package com.ul.truckman.model.request;

/**
 * 通知详情 (/site/getNoticeInfoDetail.do)
 */
public class NoticeInfoDetail {

    private String informationId;
    private String loginName;
    private String token;
    /**
     * 用户类型: 1 商户, 0 个人
     */
    private String type;

    public NoticeInfoDetail(String informationId, String loginName, String token, String type) {
        this.informationId = informationId;
        this.loginName = loginName;
        this.token = token;
        this.type = type;
    }

}
