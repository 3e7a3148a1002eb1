/*
 * Holds the login name, brand, device id and ulid for a verification-code request; the constructor
 * sets all four, and the setters can change them afterwards without checks.
 */
package com.ul.truckman.model.request;

public class VerificationCode {

    private String loginName;
    private String brand;
    private String deviceId;
    private String ulid;
    public VerificationCode(String loginName, String brand, String deviceId, String ulid) {
        this.loginName = loginName;
        this.brand = brand;
        this.deviceId = deviceId;
        this.ulid = ulid;
    }

    /**
     * getPhone and setPhone read and write loginName; there is no field named phone, and brand has
     * no role in these two.
     */
    public String getPhone() {
        return loginName;
    }

    public void setPhone(String phone) {
        this.loginName = phone;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUlid() {
        return ulid;
    }

    public void setUlid(String ulid) {
        this.ulid = ulid;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }
}
