/*
 * A write-only pair sent at checkout; number is an int here, not a string as in most request
 * bodies.
 */
package com.ul.truckman.model.response;

/**
 * 结算时提交的商品及数量 (cartParam)
 */
public class Good {

    private String goodId;
    private int number;

    public Good(String goodId, int number) {
        this.goodId = goodId;
        this.number = number;
    }

}
