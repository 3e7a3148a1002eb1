/*
 * Wraps the list of authorization records; getData returns null when no list was written.
 */
package com.ul.truckman.model.response;

import java.util.List;

/**
 * 授权记录回复 data[0]
 */
public class OrderAuthorizeEnt {

    private List<OrderAuthorize> data;

    public List<OrderAuthorize> getData() {
        return data;
    }

}
