/*
 * A read-only agent point parsed from a reply; centerId ties it to a service centre. agentType is
 * a string, so it is compared as text rather than as a number.
 */
package com.ul.truckman.model.response;

/**
 * 代理点。agentType 为 1~3 的数字字符串
 */
public class Agent {

    private String agentId;
    private String agentName;
    private String address;
    private String agentType;
    private String centerId;

    public String getAgentId() {
        return agentId;
    }

    public String getAgentName() {
        return agentName;
    }

    public String getAddress() {
        return address;
    }

    public String getAgentType() {
        return agentType;
    }

    public String getCenterId() {
        return centerId;
    }

}
