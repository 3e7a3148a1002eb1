/*
 * Request body authorising a company order to one user. Seven strings are passed by position,
 * including the account password, so the order of the arguments must match the order of the
 * fields.
 */
package com.ul.truckman.model.request;

/**
 * 集团订单授权给用户 (/site/placeCompanyAuthOrder.do)
 */
public class PlaceCompanyAuthOrder {

    private String loginName;
    private String token;
    private String orderId;
    private String userId;
    private String number;
    private String centerId;
    /**
     * 账户密码
     */
    private String password;

    public PlaceCompanyAuthOrder(String loginName, String token, String orderId, String userId, String number, String centerId, String password) {
        this.loginName = loginName;
        this.token = token;
        this.orderId = orderId;
        this.userId = userId;
        this.number = number;
        this.centerId = centerId;
        this.password = password;
    }

}
