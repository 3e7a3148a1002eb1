/*
 * Adds a request source and a package id, both plain strings set through setters, to what
 * TokenBean holds for a purchase order.
 */
package com.ul.truckman.model;

public class OrderPurchaseRequestBean extends TokenBean{

    private String fromSource;
    private String package_id;
    
    public String getFromSource() {
        return fromSource;
    }
    public void setFromSource(String fromSource) {
        this.fromSource = fromSource;
    }
    public String getPackage_id() {
        return package_id;
    }
    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }
    
}
