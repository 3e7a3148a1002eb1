/*
 * Request body searching service centres by query text. The one-argument form leaves page and
 * pageSize null; the three-argument form sets both as strings.
 */
package com.ul.truckman.model.request;

/**
 * 搜索服务中心 (/site/serviceCenterSearch.do)
 */
public class ServiceCenterSearch {

    private String query;
    private String page;
    private String pageSize;

    /**
     * 第一页
     */
    public ServiceCenterSearch(String query) {
        this.query = query;
    }

    /**
     * 指定页
     */
    public ServiceCenterSearch(String query, String page, String pageSize) {
        this.query = query;
        this.page = page;
        this.pageSize = pageSize;
    }

}
