/*
 * Request body listing offers for the account; type is a string, so the code is sent as "1" rather
 * than 1.
 */
package com.ul.truckman.model.request;

/**
 * 优惠列表 (/site/favourableList.do)
 */
public class FavourableList {

    private String loginName;
    private String token;
    /**
     * 1 乐信页, 2 卡米获取
     */
    private String type;

    public FavourableList(String loginName, String token, String type) {
        this.loginName = loginName;
        this.token = token;
        this.type = type;
    }

}
