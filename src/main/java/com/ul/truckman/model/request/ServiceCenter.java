/*
 * Request body for nearby service centres. location is one comma-joined string with longitude
 * first, so swapping the two values moves the search point. The one-argument form leaves paging
 * null.
 */
package com.ul.truckman.model.request;

/**
 * 附近服务中心 (/site/serviceCenterList.do)
 */
public class ServiceCenter {

    /**
     * 当前位置 "经度,纬度"
     */
    private String location;
    private String page;
    private String pageSize;

    /**
     * 第一页
     */
    public ServiceCenter(String location) {
        this.location = location;
    }

    /**
     * 指定页
     */
    public ServiceCenter(String location, String page, String pageSize) {
        this.location = location;
        this.page = page;
        this.pageSize = pageSize;
    }

}
