/*
 * Wraps one ulid for an advertisement list request; it is set at construction and can be replaced
 * later.
 */
package com.ul.truckman.model.request;

public class AdvertisementList {
    private String ulid;

    public String getUlid() {
        return ulid;
    }

    public void setUlid(String ulid) {
        this.ulid = ulid;
    }

    public AdvertisementList(String ulid) {
        this.ulid = ulid;
    }

}
