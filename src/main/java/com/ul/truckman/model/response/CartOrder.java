/*
 * A read-only checkout line; it has Cart's fields except cartId. discountPrice is a fen string and
 * number an int: "250" times 4 is 1000 fen, or 10.00 yuan.
 */
package com.ul.truckman.model.response;

import java.io.Serializable;

/**
 * 购物车结算中的一件商品，随 PerOrder 经 Intent 传递
 */
public class CartOrder implements Serializable {

    private String goodId;
    private String goodName;
    private String smallImg;
    private String discountPrice;
    private int number;

    public String getGoodId() {
        return goodId;
    }

    public String getGoodName() {
        return goodName;
    }

    public String getSmallImg() {
        return smallImg;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public int getNumber() {
        return number;
    }

}
