/*
 * A read-only call package parsed from a reply; the fields have no setters, so values can only
 * arrive through deserialization.
 */
package com.ul.truckman.model;

/**
 * 通话套餐
 */
public class PackageModel {

    /**
     * 1 包月不限时长, 3 按分钟
     */
    private int packageType;

    /**
     * 套餐包含的通话分钟数
     */
    private int packageNumber;

    private String packageName;

    public int getPackageType() {
        return packageType;
    }

    public int getPackageNumber() {
        return packageNumber;
    }

    public String getPackageName() {
        return packageName;
    }

}
