/*
 * Extends a listed order with a personal order's full detail: the kamiPrice and actuallyPrice
 * amounts in fen, the passWord value, the times of payment, finish, cancel, return application,
 * return confirmation and refund, and the service center fields. Because the center fields hold
 * empty strings rather than null when there is no center, test centerId with isEmpty rather than
 * with a null check.
 */
package com.ul.truckman.model.response;

/**
 * 个人订单详情，价格单位为分。centerId 不为空时是线下服务中心 (不会是 null)
 */
public class OrderDetail extends Order {

    private String kamiPrice;
    private String actuallyPrice;
    private String passWord;
    /**
     * Every time is kept exactly as the reply gives it; nothing here parses or orders them.
     */
    private String payTime;
    private String finishTime;
    private String cancelTime;
    private String backApplyTime;
    private String backConfirmTime;
    private String refundTime;
    private String centerId;
    private String centerName;
    private String centerDistrict;
    private String centerAddress;
    private String centerContact;
    /**
     * Here the center's number is read with getTelephone, and a centerDistrict is present.
     * OrderAuthorDetail names its center number field centerPhoneNumber instead, so code handling
     * both details must call each class's own getter.
     */
    private String telephone;
    private String centerLatitude;
    private String centerLongitude;

    public String getKamiPrice() {
        return kamiPrice;
    }

    public String getActuallyPrice() {
        return actuallyPrice;
    }

    public String getPassWord() {
        return passWord;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public String getCancelTime() {
        return cancelTime;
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

    public String getCenterId() {
        return centerId;
    }

    public String getCenterName() {
        return centerName;
    }

    public String getCenterDistrict() {
        return centerDistrict;
    }

    public String getCenterAddress() {
        return centerAddress;
    }

    public String getCenterContact() {
        return centerContact;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getCenterLatitude() {
        return centerLatitude;
    }

    public String getCenterLongitude() {
        return centerLongitude;
    }

}
