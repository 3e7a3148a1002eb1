package com.ul.truckman.model.response;

import java.util.List;

/**
 * 服务中心列表回复 data[0]
 */
public class ServiceCenterList {

    /**
     * One page of service centers. page and pageSize tell which slice this is, count gives the
     * total, and list holds the centers.
     */
    private String page;
    private String pageSize;
    private String count;
    private List<ServiceCenterItrm> list;

    public String getPage() {
        return page;
    }

    public String getPageSize() {
        return pageSize;
    }

    public String getCount() {
        return count;
    }

    public List<ServiceCenterItrm> getList() {
        return list;
    }

}
