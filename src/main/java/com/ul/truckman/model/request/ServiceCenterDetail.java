/*
 * Request body naming only the centerId whose details are fetched.
 */
package com.ul.truckman.model.request;

/**
 * 服务中心详情 (/site/serviceCenterDetail.do)
 */
public class ServiceCenterDetail {

    private String centerId;

    public ServiceCenterDetail(String centerId) {
        this.centerId = centerId;
    }

}
