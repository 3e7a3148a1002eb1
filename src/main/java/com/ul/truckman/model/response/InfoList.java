/*
 * A read-only page of notices. page, pageSize and count are strings, and list holds the Info
 * items, or is null if the reply omits it.
 */
package com.ul.truckman.model.response;

import java.util.List;

/**
 * 通知列表回复 data[0]
 */
public class InfoList {

    private String page;
    private String pageSize;
    private String count;
    private List<Info> list;

    public String getPage() {
        return page;
    }

    public String getPageSize() {
        return pageSize;
    }

    public String getCount() {
        return count;
    }

    public List<Info> getList() {
        return list;
    }

}
