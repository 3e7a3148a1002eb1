/*
 * One promotion entry. pushType is a String, so it must be compared with equals against "1" or
 * "2", never with ==. title and advertImg describe the entry, and createTime is kept unparsed.
 */
package com.ul.truckman.model.response;

/**
 * 推广。pushType: 1 打开 advertUrl, 2 打开商品 goodsId
 */
public class Popular {

    private String informationId;
    private String pushType;
    private String advertUrl;
    private String goodsId;
    private String title;
    private String advertImg;
    private String createTime;

    public String getInformationId() {
        return informationId;
    }

    public String getPushType() {
        return pushType;
    }

    public String getAdvertUrl() {
        return advertUrl;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getTitle() {
        return title;
    }

    public String getAdvertImg() {
        return advertImg;
    }

    public String getCreateTime() {
        return createTime;
    }

}
