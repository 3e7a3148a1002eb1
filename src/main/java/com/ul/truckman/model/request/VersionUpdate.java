/*
 * Request body asking about a newer app version; it sends the device brand, the device id and the
 * app's current appVersion.
 */
package com.ul.truckman.model.request;

/**
 * 检查新版本 (/app/versionUpdate.do)
 */
public class VersionUpdate {

    private String brand;
    private String deviceId;
    private String appVersion;

    public VersionUpdate(String brand, String deviceId, String appVersion) {
        this.brand = brand;
        this.deviceId = deviceId;
        this.appVersion = appVersion;
    }

}
