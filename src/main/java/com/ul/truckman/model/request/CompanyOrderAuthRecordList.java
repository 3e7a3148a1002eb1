/*
 * Request body for one page of authorization records of a single company order, filtered by
 * orderState. Here page and pageSize are strings, unlike the int paging in CompanyOrderList.
 */
package com.ul.truckman.model.request;

/**
 * 集团订单授权记录 (/site/companyOrderAuthRecordList.do)
 */
public class CompanyOrderAuthRecordList {

    private String loginName;
    private String token;
    private String orderId;
    private String orderState;
    private String page;
    private String pageSize;

    public CompanyOrderAuthRecordList(String loginName, String token, String orderId, String orderState, String page, String pageSize) {
        this.loginName = loginName;
        this.token = token;
        this.orderId = orderId;
        this.orderState = orderState;
        this.page = page;
        this.pageSize = pageSize;
    }

}
