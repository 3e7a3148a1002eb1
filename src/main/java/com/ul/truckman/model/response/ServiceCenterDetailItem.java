/*
 * Carries the detail record for one service center: id, name, score, address, introduction,
 * contact, telephone, map coordinates and a list of large image names. The constructor sets all
 * ten values at once, and each has a plain getter and setter with no checks or conversion.
 */
package com.ul.truckman.model.response;

import java.util.List;

public class ServiceCenterDetailItem {

    /**
     * Longitude comes before latitude in the argument list; swapping them still compiles because
     * both are Strings, so call sites must keep this order.
     */
    public ServiceCenterDetailItem(String centerId, String centerName, String centerScore, String centerAddress, String centerIntroduction, String centerContact, String centerTelephone, String centerLongitude, String centerLatitude, List<String> bigImg) {
        this.centerId = centerId;
        this.centerName = centerName;
        this.centerScore = centerScore;
        this.centerAddress = centerAddress;
        this.centerIntroduction = centerIntroduction;
        this.centerContact = centerContact;
        this.centerTelephone = centerTelephone;
        this.centerLongitude = centerLongitude;
        this.centerLatitude = centerLatitude;
        // The list is stored by reference, so later changes to the caller's list are visible
        // through getBigImg.
        this.bigImg = bigImg;
    }

    /**
     * centerId : CEN592379203
     * centerName : 沃尔玛
     * centerScore : 100
     * centerAddress :
     * centerIntroduction : 沃尔玛
     * centerContact :
     * centerTelephone :
     * centerLongitude :
     * centerLatitude :
     * bigImg : ["cencerdetailba5370d4ed1e43629da54c18287e40a6.jpg"]
     */

    private String centerId;
    private String centerName;
    /**
     * Score is text like the sample 100 and has no range check here.
     */
    private String centerScore;
    private String centerAddress;
    private String centerIntroduction;
    private String centerContact;
    /**
     * The sample leaves telephone and contact empty, so callers should expect empty strings there.
     */
    private String centerTelephone;
    /**
     * Coordinates are text and the sample leaves them empty, so code that places the center on a
     * map must parse them and handle empty or null first.
     */
    private String centerLongitude;
    private String centerLatitude;
    private List<String> bigImg;

    public String getCenterId() {
        return centerId;
    }

    public void setCenterId(String centerId) {
        this.centerId = centerId;
    }

    public String getCenterName() {
        return centerName;
    }

    public void setCenterName(String centerName) {
        this.centerName = centerName;
    }

    public String getCenterScore() {
        return centerScore;
    }

    public void setCenterScore(String centerScore) {
        this.centerScore = centerScore;
    }

    public String getCenterAddress() {
        return centerAddress;
    }

    public void setCenterAddress(String centerAddress) {
        this.centerAddress = centerAddress;
    }

    public String getCenterIntroduction() {
        return centerIntroduction;
    }

    public void setCenterIntroduction(String centerIntroduction) {
        this.centerIntroduction = centerIntroduction;
    }

    public String getCenterContact() {
        return centerContact;
    }

    public void setCenterContact(String centerContact) {
        this.centerContact = centerContact;
    }

    public String getCenterTelephone() {
        return centerTelephone;
    }

    public void setCenterTelephone(String centerTelephone) {
        this.centerTelephone = centerTelephone;
    }

    public String getCenterLongitude() {
        return centerLongitude;
    }

    public void setCenterLongitude(String centerLongitude) {
        this.centerLongitude = centerLongitude;
    }

    public String getCenterLatitude() {
        return centerLatitude;
    }

    public void setCenterLatitude(String centerLatitude) {
        this.centerLatitude = centerLatitude;
    }

    /**
     * Returns the held list itself rather than a copy.
     */
    public List<String> getBigImg() {
        return bigImg;
    }

    public void setBigImg(List<String> bigImg) {
        this.bigImg = bigImg;
    }
}
