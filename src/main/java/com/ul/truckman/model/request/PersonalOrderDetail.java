/*
 * Request body for order actions keyed by orderId; only the refund constructor fills refundReason,
 * and every other action leaves it null.
 */
package com.ul.truckman.model.request;

/**
 * 按订单号操作: 详情、取消、删除、退单、退单详情
 */
public class PersonalOrderDetail {

    private String loginName;
    private String orderId;
    private String token;
    private String refundReason;

    /**
     * Used for the detail, cancel, delete and refund-detail calls; orderId sits between loginName
     * and token in the argument order.
     */
    public PersonalOrderDetail(String loginName, String orderId, String token) {
        this.loginName = loginName;
        this.orderId = orderId;
        this.token = token;
    }

    /**
     * 退单
     */
    public PersonalOrderDetail(String loginName, String orderId, String token, String refundReason) {
        this.loginName = loginName;
        this.orderId = orderId;
        this.token = token;
        this.refundReason = refundReason;
    }

}
