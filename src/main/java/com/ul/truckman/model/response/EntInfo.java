package com.ul.truckman.model.response;

/**
 * Company contact record. All four values are Strings set in one constructor. The sample below
 * shows phone can arrive empty, so readers must handle both empty and null.
 */
public class EntInfo {

    /**
     * phone :
     * contactName : 新朋友
     * comName : 停车
     * comBizLicense : 营业执照2
     */

    private String phone;
    private String contactName;
    private String comName;
    private String comBizLicense;

    public EntInfo(String phone, String contactName, String comName, String comBizLicense) {
        this.phone = phone;
        this.contactName = contactName;
        this.comName = comName;
        this.comBizLicense = comBizLicense;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getComName() {
        return comName;
    }

    public void setComName(String comName) {
        this.comName = comName;
    }

    public String getComBizLicense() {
        return comBizLicense;
    }

    public void setComBizLicense(String comBizLicense) {
        this.comBizLicense = comBizLicense;
    }
}
