/*
 * Holds an image id and three String values named big, mid and sml. With no constructor, every
 * field stays null until its setter is called.
 */
package com.ul.truckman.model.response;

public class Image {
    private String big;
    private String mid;
    private String sml;
    private String imgid;

    public String getBig() {
        return big;
    }

    public String getImgid() {
        return imgid;
    }

    public String getMid() {
        return mid;
    }

    public String getSml() {
        return sml;
    }

    public void setBig(String big) {
        this.big = big;
    }

    public void setImgid(String imgid) {
        this.imgid = imgid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setSml(String sml) {
        this.sml = sml;
    }
}
