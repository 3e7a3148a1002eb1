/*
 * A read-only carousel item parsed from a reply. It is Serializable, so it can be put into an
 * Intent or Bundle. pushType is a string, so compare it with "1", not with 1.
 */
package com.ul.truckman.model.response;

import java.io.Serializable;

/**
 * 轮播广告。pushType: 1 打开 advertUrl, 2 打开商品 goodId, 3~5 切换首页标签
 */
public class Advertisement implements Serializable {

    private String advertImg;
    private String advertUrl;
    private String pushType;
    private String goodId;

    public String getAdvertImg() {
        return advertImg;
    }

    public String getAdvertUrl() {
        return advertUrl;
    }

    public String getPushType() {
        return pushType;
    }

    public String getGoodId() {
        return goodId;
    }

}
