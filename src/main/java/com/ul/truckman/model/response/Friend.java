/*
 * A read-only group member parsed from a reply. It is Serializable, so it can travel in an Intent,
 * and userId is the key that the group calls send back.
 */
package com.ul.truckman.model.response;

import java.io.Serializable;

/**
 * 集团分组中的用户
 */
public class Friend implements Serializable {

    private String userId;
    private String userName;
    private String phone;
    private String truckNumber;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhone() {
        return phone;
    }

    public String getTruckNumber() {
        return truckNumber;
    }

}
