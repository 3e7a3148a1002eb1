/*
 * Request body placing a company order for a number of units of goodsId through channelType. The
 * kami deduction is optional and stays null unless the six-argument constructor is used.
 */
package com.ul.truckman.model.request;

/**
 * 集团下单 (/site/placeCompanyOrder.do)
 */
public class PlaceCompanyOrder {

    private String loginName;
    private String token;
    private String goodsId;
    private String number;
    private String channelType;
    /**
     * 卡米抵扣
     */
    private String kami;

    /**
     * Without a deduction. The six-argument form below sets the same five fields and adds kami.
     */
    public PlaceCompanyOrder(String loginName, String token, String goodsId, String number, String channelType) {
        this.loginName = loginName;
        this.token = token;
        this.goodsId = goodsId;
        this.number = number;
        this.channelType = channelType;
    }

    /**
     * 使用卡米抵扣
     */
    public PlaceCompanyOrder(String loginName, String token, String goodsId, String number, String channelType, String kami) {
        this.loginName = loginName;
        this.token = token;
        this.goodsId = goodsId;
        this.number = number;
        this.channelType = channelType;
        this.kami = kami;
    }

}
