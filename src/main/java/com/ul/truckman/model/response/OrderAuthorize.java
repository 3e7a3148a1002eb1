/*
 * One authorization record, holding the order's id, state and creation time together with the
 * record's name, number, phone and truckNumber. It is read-only, and every field is a String that
 * stays null when the reply leaves it out.
 */
package com.ul.truckman.model.response;

/**
 * 一条授权记录
 */
public class OrderAuthorize {

    private String orderId;
    private String orderState;
    private String createTime;
    private String name;
    private String number;
    private String phone;
    private String truckNumber;

    public String getOrderId() {
        return orderId;
    }

    public String getOrderState() {
        return orderState;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getPhone() {
        return phone;
    }

    public String getTruckNumber() {
        return truckNumber;
    }

}
