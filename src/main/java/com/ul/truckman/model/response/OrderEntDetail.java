/*
 * Extends a listed order with a group order's detail: the kamiPrice and actuallyPrice amounts, the
 * payment, cancel, return and refund times, the kami value, and the counts unAuthNumber,
 * noGetOrderNum, noGetGoodsNum, getOrderNum, getGoodsNum and refundGoodsNum. All of these are
 * Strings, so counts and amounts must be parsed before they are compared or summed.
 */
package com.ul.truckman.model.response;

/**
 * 集团订单详情，价格单位为分
 */
public class OrderEntDetail extends Order {

    private String kamiPrice;
    private String actuallyPrice;
    private String payTime;
    private String cancelTime;
    private String unAuthNumber;
    private String noGetOrderNum;
    private String noGetGoodsNum;
    /**
     * getGetOrderNum and getGetGoodsNum read the fields getOrderNum and getGoodsNum; the doubled
     * "get" comes from the field names.
     */
    private String getOrderNum;
    private String getGoodsNum;
    private String backApplyTime;
    private String backConfirmTime;
    private String refundTime;
    private String refundGoodsNum;
    /**
     * Like the other prices, this amount is in fen, so "500" is 5.00 yuan.
     */
    private String actuallyRefundPrice;
    private String kami;

    public String getKamiPrice() {
        return kamiPrice;
    }

    public String getActuallyPrice() {
        return actuallyPrice;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getCancelTime() {
        return cancelTime;
    }

    public String getUnAuthNumber() {
        return unAuthNumber;
    }

    public String getNoGetOrderNum() {
        return noGetOrderNum;
    }

    public String getNoGetGoodsNum() {
        return noGetGoodsNum;
    }

    public String getGetOrderNum() {
        return getOrderNum;
    }

    public String getGetGoodsNum() {
        return getGoodsNum;
    }

    public String getBackApplyTime() {
        return backApplyTime;
    }

    public String getBackConfirmTime() {
        return backConfirmTime;
    }

    public String getRefundTime() {
        return refundTime;
    }

    public String getRefundGoodsNum() {
        return refundGoodsNum;
    }

    public String getActuallyRefundPrice() {
        return actuallyRefundPrice;
    }

    public String getKami() {
        return kami;
    }

}
