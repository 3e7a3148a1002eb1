/*
 * Request body claiming a reward after sharing; action and conditions are strings passed through
 * as given, and no values for them are defined here.
 */
package com.ul.truckman.model.request;

/**
 * 分享后领取优惠 (/site/favourableAction.do)
 */
public class FavourableAction {

    private String loginName;
    private String token;
    private String action;
    private String conditions;

    public FavourableAction(String loginName, String token, String action, String conditions) {
        this.loginName = loginName;
        this.token = token;
        this.action = action;
        this.conditions = conditions;
    }

}
