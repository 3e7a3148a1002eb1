package com.ul.truckman.model.response;

/**
 * 授权订单详情，价格单位为分
 */
public class OrderAuthorDetail {

    private String orderId;
    private String orderState;
    private String createTime;
    private String img;
    private String goodsName;
    private String discountPrice;
    private String unitPrice;
    private String total;
    private String number;
    private String companyOrderId;
    private String passWord;
    private String finishTime;
    private String cancelTime;
    private String deleteTime;
    private String name;
    private String phone;
    private String otherInfo;
    private String centerId;
    private String centerName;
    private String centerAddress;
    private String centerContact;
    private String centerPhoneNumber;
    private String centerLatitude;
    private String centerLongitude;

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

    public String getCompanyOrderId() {
        return companyOrderId;
    }

    public String getPassWord() {
        return passWord;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public String getCancelTime() {
        return cancelTime;
    }

    public String getDeleteTime() {
        return deleteTime;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public String getCenterId() {
        return centerId;
    }

    public String getCenterName() {
        return centerName;
    }

    public String getCenterAddress() {
        return centerAddress;
    }

    public String getCenterContact() {
        return centerContact;
    }

    public String getCenterPhoneNumber() {
        return centerPhoneNumber;
    }

    public String getCenterLatitude() {
        return centerLatitude;
    }

    public String getCenterLongitude() {
        return centerLongitude;
    }

}
