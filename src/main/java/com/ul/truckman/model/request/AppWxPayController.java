/*
 * Request body carrying the order id, the account's name and token, and payType for fetching
 * payment parameters. payType is a string code, so a personal cart is sent as "1" rather than the
 * number 1. Nothing here reads the fields back; they exist to be serialized.
 */
package com.ul.truckman.model.request;

/**
 * 支付参数: 微信 (/appWxPayController/wxpay.do)，支付宝 (/site/getPayInFo.do)
 */
public class AppWxPayController {

    private String orderId;
    private String loginName;
    private String token;
    /**
     * 0 个人订单, 1 个人购物车, 5 集团订单, 6 集团购物车
     */
    private String payType;

    /**
     * 微信支付
     */
    public AppWxPayController(String orderId, String loginName, String token, String payType) {
        this.orderId = orderId;
        this.loginName = loginName;
        this.token = token;
        this.payType = payType;
    }

    /**
     * 支付宝支付
     */
    public AppWxPayController(String orderId, String loginName, String token, String payType, int i) {
        this.orderId = orderId;
        this.loginName = loginName;
        this.token = token;
        this.payType = payType;
    }

}
