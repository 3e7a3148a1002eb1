/*
 * Request body naming one order by orderId for the pickup push calls, sent with the account's name
 * and token.
 */
package com.ul.truckman.model.request;

/**
 * 取货推送验证、确认、取消
 */
public class PushInformationVerify {

    private String loginName;
    private String orderId;
    private String token;

    public PushInformationVerify(String loginName, String orderId, String token) {
        this.loginName = loginName;
        this.orderId = orderId;
        this.token = token;
    }

}
