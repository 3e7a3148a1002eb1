/*
 * A read-only cart line parsed from a reply. number is an int but discountPrice is a fen string,
 * so a line total must be parsed first: "1500" times 2 is 3000 fen, or 30.00 yuan.
 */
package com.ul.truckman.model.response;

/**
 * 购物车中的一件商品，价格单位为分
 */
public class Cart {

    private String cartId;
    private String goodId;
    private String goodName;
    private String discountPrice;
    private String smallImg;
    private int number;

    public String getCartId() {
        return cartId;
    }

    public String getGoodId() {
        return goodId;
    }

    public String getGoodName() {
        return goodName;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public String getSmallImg() {
        return smallImg;
    }

    public int getNumber() {
        return number;
    }

}
