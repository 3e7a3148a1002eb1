/*
 * Carries profile data in both directions: the constructor builds it for a request, and the
 * getters read it from a reply.
 */
package com.ul.truckman.model.response;

/**
 * 个人资料: 修改时的请求 (/app/personalInfo.do)，也是查询的回复 (/app/personalInfoSearch.do)
 */
public class PersonalInfo {

    private String loginName;
    private String name;
    private String truckNumber;
    private String truckType;
    /**
     * No getter exposes loginName or token, so in this class they only travel outward in a
     * request.
     */
    private String token;

    public PersonalInfo(String loginName, String name, String truckNumber, String truckType, String token) {
        this.loginName = loginName;
        this.name = name;
        this.truckNumber = truckNumber;
        this.truckType = truckType;
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public String getTruckNumber() {
        return truckNumber;
    }

    public String getTruckType() {
        return truckType;
    }

}
