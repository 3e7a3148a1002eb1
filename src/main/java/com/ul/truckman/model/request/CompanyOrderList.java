/*
 * Request body for one page of company orders filtered by orderState. page and pageSize are ints,
 * so every request carries a number for both.
 */
package com.ul.truckman.model.request;

/**
 * 集团订单列表 (/site/companyOrderList.do, /site/companyAuthOrderList.do)
 */
public class CompanyOrderList {

    private String loginName;
    private String token;
    private String orderState;
    private int page;
    private int pageSize;

    public CompanyOrderList(String loginName, String token, String orderState, int page, int pageSize) {
        this.loginName = loginName;
        this.token = token;
        this.orderState = orderState;
        this.page = page;
        this.pageSize = pageSize;
    }

}
