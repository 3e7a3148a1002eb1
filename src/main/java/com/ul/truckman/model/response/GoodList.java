/*
 * A read-only page of goods. page, count and pageSize arrive as strings, so they must be parsed
 * before checking whether more pages remain.
 */
package com.ul.truckman.model.response;

import java.util.List;

/**
 * 商品列表回复 data[0]
 */
public class GoodList {

    private String page;
    private String count;
    private String pageSize;
    private List<Commodity> list;

    public String getPage() {
        return page;
    }

    public String getCount() {
        return count;
    }

    public String getPageSize() {
        return pageSize;
    }

    public List<Commodity> getList() {
        return list;
    }

}
