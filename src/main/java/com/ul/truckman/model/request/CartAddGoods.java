/*
 * Request body adding one product to the cart; number is the quantity as a string, so a count of 3
 * is sent as "3".
 */
package com.ul.truckman.model.request;

/**
 * 加入购物车 (/site/cartAddGoods.do)
 */
public class CartAddGoods {

    private String loginName;
    private String token;
    private String goodId;
    private String number;

    public CartAddGoods(String loginName, String token, String goodId, String number) {
        this.loginName = loginName;
        this.token = token;
        this.goodId = goodId;
        this.number = number;
    }

}
