/*
 * A read-only notice parsed from a reply. type is a string code, createTime is kept as text, and
 * informationId is the value NoticeInfoDetail sends back.
 */
package com.ul.truckman.model.response;

/**
 * 通知。type: 1 系统订单, 2 统仓订单, 3 集团订单, 4 委托/授权, 5 授权集团订单
 */
public class Info {

    private String informationId;
    private String type;
    private String title;
    private String content;
    private String createTime;

    public String getInformationId() {
        return informationId;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

}
