/*
 * One page of the order list. page and pageSize tell which slice this is, count gives the total,
 * and list holds the orders as base Order objects.
 */
package com.ul.truckman.model.response;

import java.util.List;

/**
 * 订单列表回复 data[0]
 */
public class OrderList {

    private String page;
    private String pageSize;
    private String count;
    private List<Order> list;

    public String getPage() {
        return page;
    }

    public String getPageSize() {
        return pageSize;
    }

    public String getCount() {
        return count;
    }

    public List<Order> getList() {
        return list;
    }

}
