/*
 * Extends a listed order with the detail of an authorized order: the companyOrderId and passWord
 * values, the finish, cancel and delete times, a name, phone and otherInfo, and the service center
 * with its contact and map position. Like Order it is read-only, and its inherited prices stay in
 * fen.
 */
package com.ul.truckman.model.response;

/**
 * 授权订单详情，价格单位为分
 */
public class OrderAuthorDetail extends Order {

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
    /**
     * Latitude and longitude arrive as Strings and must be parsed, for example with
     * Double.parseDouble, before they can place the center on a map; a value that is not a number
     * throws NumberFormatException there.
     */
    private String centerLatitude;
    private String centerLongitude;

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
