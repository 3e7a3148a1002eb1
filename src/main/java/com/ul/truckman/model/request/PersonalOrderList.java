/*
 * Request body for a page of personal orders in one state. The three-argument form leaves page and
 * pageSize null and the five-argument form sets them. All three of orderState, page and pageSize
 * are strings.
 */
package com.ul.truckman.model.request;

/**
 * 个人订单列表 (/site/personalOrderList.do, /site/personalAuthOrderList.do)
 */
public class PersonalOrderList {

    private String loginName;
    private String token;
    /**
     * 订单状态, "" 为全部
     */
    private String orderState;
    private String page;
    private String pageSize;

    /**
     * 第一页
     */
    public PersonalOrderList(String loginName, String token, String orderState) {
        this.loginName = loginName;
        this.token = token;
        this.orderState = orderState;
    }

    /**
     * 指定页
     */
    public PersonalOrderList(String loginName, String token, String orderState, String page, String pageSize) {
        this.loginName = loginName;
        this.token = token;
        this.orderState = orderState;
        this.page = page;
        this.pageSize = pageSize;
    }

}
