/*
 * Carries the phone, software version, token and phone system strings for a version-history
 * request; each is set through its setter with no checks.
 */
package com.ul.truckman.model;

public class VersionHistoryBean {

    private String phone;

    private String softVersion;

    private String token;
    
    private String phoneSystem;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * This accessor pair is named version but reads and writes softVersion.
     */
    public String getVersion() {
        return softVersion;
    }

    public void setVersion(String softVersion) {
        this.softVersion = softVersion;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhoneSystem() {
        return phoneSystem;
    }

    public void setPhoneSystem(String phoneSystem) {
        this.phoneSystem = phoneSystem;
    }
}
