/*
 * A read-only search hit with Friend's fields plus state, but it is not Serializable. state is an
 * int, so test it with a numeric comparison such as state == 2.
 */
package com.ul.truckman.model.response;

/**
 * 搜索到的用户
 */
public class FriendAdd {

    private String userId;
    private String userName;
    private String phone;
    private String truckNumber;
    /**
     * 0、1 可添加, 2 已添加
     */
    private int state;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhone() {
        return phone;
    }

    public String getTruckNumber() {
        return truckNumber;
    }

    public int getState() {
        return state;
    }

}
