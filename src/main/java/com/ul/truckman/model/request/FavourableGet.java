/*
 * Request body claiming one offer by favourableId for the account named by loginName and
 * identified by token.
 */
package com.ul.truckman.model.request;

/**
 * 领取优惠 (/site/favourableGet.do)
 */
public class FavourableGet {

    private String loginName;
    private String token;
    private String favourableId;

    public FavourableGet(String loginName, String token, String favourableId) {
        this.loginName = loginName;
        this.token = token;
        this.favourableId = favourableId;
    }

}
