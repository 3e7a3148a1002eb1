/*
 * One service center with its id, name, address, contact, phone and map position. Every field is a
 * String, so the whole object survives Java serialization when it is passed as an Intent extra.
 */
package com.ul.truckman.model.response;

import java.io.Serializable;

/**
 * 服务中心列表中的一项，经 Intent 传递
 */
public class ServiceCenterItrm implements Serializable {

    private String centerId;
    private String centerName;
    private String centerAddress;
    private String contact;
    private String phone;
    /**
     * The position is named latitude and longitude here but centerLatitude and centerLongitude in
     * the order details, and in both places it must be parsed before use.
     */
    private String latitude;
    private String longitude;

    public String getCenterId() {
        return centerId;
    }

    public String getCenterName() {
        return centerName;
    }

    public String getCenterAddress() {
        return centerAddress;
    }

    public String getContact() {
        return contact;
    }

    public String getPhone() {
        return phone;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

}
