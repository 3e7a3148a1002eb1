/*
 * Request body reporting this device and app to the server, with seven strings passed by position.
 * version and appVersion are separate values, and swapping any two arguments still compiles.
 */
package com.ul.truckman.model.request;

/**
 * 上报设备信息 (/site/devicesData.do)
 */
public class DevicesData {

    private String brand;
    private String deviceId;
    private String ulid;
    private String version;
    private String jpushRegistrationId;
    private String model;
    private String appVersion;

    public DevicesData(String brand, String deviceId, String ulid, String version, String jpushRegistrationId, String model, String appVersion) {
        this.brand = brand;
        this.deviceId = deviceId;
        this.ulid = ulid;
        this.version = version;
        this.jpushRegistrationId = jpushRegistrationId;
        this.model = model;
        this.appVersion = appVersion;
    }

}
