/*
 * One request body shared by three cart calls. The fields that get set depend on which constructor
 * is used, and the rest stay unset.
 */
package com.ul.truckman.model.request;

/**
 * 购物车列表、删除商品、修改数量
 * (/site/cartList.do, /site/cartDeleteGoods.do, /site/cartEditGoods.do)
 */
public class CartList {

    private String loginName;
    private String token;
    /**
     * page and pageSize are ints, so they hold 0 rather than null when the delete or edit
     * constructors are used.
     */
    private int page;
    private int pageSize;
    private String cartId;
    private String number;

    /**
     * 购物车列表(分页)
     */
    public CartList(String loginName, String token, int page, int pageSize) {
        this.loginName = loginName;
        this.token = token;
        this.page = page;
        this.pageSize = pageSize;
    }

    /**
     * 删除购物车商品
     */
    public CartList(String loginName, String token, String cartId) {
        this.loginName = loginName;
        this.token = token;
        this.cartId = cartId;
    }

    /**
     * 修改购物车商品数量
     */
    public CartList(String loginName, String token, String cartId, String number) {
        this.loginName = loginName;
        this.token = token;
        this.cartId = cartId;
        this.number = number;
    }

}
