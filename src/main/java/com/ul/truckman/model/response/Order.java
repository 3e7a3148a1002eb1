/*
 * Holds one order from the order list, with every value, prices included, kept as a String. The
 * class has no setters or constructor, so its fields are only written by direct field access.
 * OrderDetail, OrderAuthorDetail and OrderEntDetail extend it with the fields of their own detail
 * replies.
 */
package com.ul.truckman.model.response;

/**
 * 订单列表中的一个订单，价格单位为分
 */
public class Order {

    private String orderId;
    private String orderState;
    private String createTime;
    private String img;
    private String goodsName;
    /**
     * Prices must be parsed before any arithmetic; in fen, "1250" is 12.50 yuan.
     */
    private String discountPrice;
    private String unitPrice;
    private String total;
    private String number;

    public String getOrderId() {
        return orderId;
    }

    public String getOrderState() {
        return orderState;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getImg() {
        return img;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public String getTotal() {
        return total;
    }

    public String getNumber() {
        return number;
    }

}
