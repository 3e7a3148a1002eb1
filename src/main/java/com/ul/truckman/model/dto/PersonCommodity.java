/*
 * An immutable carrier of one product's display and order data. Every value, including quantity
 * and stock, is a string, so callers must parse before doing arithmetic; for example a price of
 * "1500" in fen means 15.00 yuan.
 */
package com.ul.truckman.model.dto;

/**
 * 从商品页带到确认订单页的商品，价格单位为分
 */
public class PersonCommodity {

    private String id;

    private String name;

    /**
     * 商品小图
     */
    private String url;

    /**
     * 购买数量
     */
    private String num;

    private String price;

    private String discountPrice;

    private String stock;

    private String channelType;

    /**
     * The eight arguments are all strings, so swapping for example price and discountPrice still
     * compiles; keep the argument order in line with the fields.
     */
    public PersonCommodity(String id, String name, String url, String num, String price, String discountPrice,
                           String stock, String channelType) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.num = num;
        this.price = price;
        this.discountPrice = discountPrice;
        this.stock = stock;
        this.channelType = channelType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getNum() {
        return num;
    }

    public String getPrice() {
        return price;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public String getStock() {
        return stock;
    }

    public String getChannelType() {
        return channelType;
    }

}
