/*
 * Request body recording a click on one promotion item, identified by informationId and sent with
 * the account's name and token.
 */
package com.ul.truckman.model.request;

/**
 * 推广点击统计 (/site/extensionInfoStatistics.do)
 */
public class ExtensionInfoStatistics {

    private String informationId;
    private String loginName;
    private String token;

    public ExtensionInfoStatistics(String informationId, String loginName, String token) {
        this.informationId = informationId;
        this.loginName = loginName;
        this.token = token;
    }

}
