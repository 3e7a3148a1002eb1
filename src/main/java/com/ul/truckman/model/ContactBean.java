/*
 * Represents a phone contact: an id, a display name, a list of numbers and a pinyin spelling built
 * from the name. Setting the name recomputes the pinyin, numbers are stored with spaces removed,
 * and two beans are equal when their display names match, so a hash set keeps only one contact per
 * name.
 */
package com.ul.truckman.model;

import android.text.TextUtils;

import com.ul.truckman.util.LieUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactBean {

    private int contactId;
    private String displayName;
    private List<String> phoneNum;
    private String pinyin;

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String desplayName) {
        this.displayName = desplayName;
        // displayName is assigned first because the pinyin is built from the field, not from the
        // parameter.
        setPinyin(LieUtil.converterToSpell(displayName," "));
    }

    public List<String> getPhoneNum() {
        return phoneNum;
    }
    
    /**
     * Joins the numbers with the separator placed only between them: ["123","456"] with "," gives
     * "123,456". A null list gives an empty string.
     */
    public String getPhoneNum(String sigin) {
        StringBuilder sb = new StringBuilder();
        if(phoneNum!=null){
            for (int i = 0; i < phoneNum.size(); i++) {
                sb.append(phoneNum.get(i));
                if(i <phoneNum.size()-1){
                    sb.append(sigin);
                }
            }
        }
        
        return sb.toString();
    }

    public void setPhoneNum(List<String> phoneNum) {
        // Appends to the current list instead of replacing it; a null argument throws
        // NullPointerException in the loop.
        for (String pn : phoneNum) {
            this.addPhoneNum(pn);
        }
    }
    
    public void addPhoneNum(String phoneNum){
        // The list is created lazily on the first number, so getPhoneNum() returns null until
        // then.
        if (this.phoneNum==null) {
            this.phoneNum = new ArrayList<String>();
        }
        // Only space characters are removed; a null number throws here.
        this.phoneNum.add(phoneNum.replace(" ", ""));
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof ContactBean){
            ContactBean c = (ContactBean) o;
            return TextUtils.equals(c.getDisplayName(), this.displayName);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals: two null names are equal under TextUtils.equals, and both hash to 0.
        return displayName == null ? 0 : displayName.hashCode();
    }
    
    
}
