package com.ul.truckman.model.response;

import java.util.List;

/**
 * 推广列表回复 data[0]
 */
public class PopularList {

    /**
     * One page of promotions. page and pageSize tell which slice this is, count gives the total,
     * and list holds the entries.
     */
    private String page;
    private String pageSize;
    private String count;
    private List<Popular> list;

    public String getPage() {
        return page;
    }

    public String getPageSize() {
        return pageSize;
    }

    public String getCount() {
        return count;
    }

    public List<Popular> getList() {
        return list;
    }

}
