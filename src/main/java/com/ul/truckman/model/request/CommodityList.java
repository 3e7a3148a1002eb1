/*
 * Request body for listing or searching goods; page is a string and stays null when the
 * one-argument constructor is used.
 */
package com.ul.truckman.model.request;

/**
 * 商品列表 (/site/goodsList.do) 与商品搜索 (/site/goodsSearch.do)
 */
public class CommodityList {

    private String page;
    /**
     * 搜索关键字
     */
    private String query;

    /**
     * 第一页
     */
    public CommodityList(String query) {
        this.query = query;
    }

    /**
     * 指定页
     */
    public CommodityList(String page, String query) {
        this.page = page;
        this.query = query;
    }

}
