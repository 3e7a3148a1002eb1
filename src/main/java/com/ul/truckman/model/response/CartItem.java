/*
 * A wrapper whose list holds the cart lines of one reply.
 */
package com.ul.truckman.model.response;

import java.util.List;

/**
 * 购物车列表回复 data[0]
 */
public class CartItem {

    private List<Cart> list;

    public List<Cart> getList() {
        return list;
    }

}
