/*
 * Carries a batch order made from a cart: a login name, a token and a list of Good items, plus an
 * optional center id, kami, channel type and channel id. Three constructors fill more and more of
 * these fields. Any field a constructor skips stays null until its setter is called.
 */
package com.ul.truckman.model.request;

import com.ul.truckman.model.response.Good;

import java.util.List;

/**
 * 批量产生订单(订单)
 * 批量产生订单，购物车要货
 * 
 */
public class PlacePersonalCartOrder {

	private String loginName;

	private String token;

	/**
	 * Every constructor and setCartParam store the caller's list itself, so later changes to that
	 * list show up in this request.
	 */
	private List<Good> cartParam;
	
	private String centerId;
	
	private String kami;
	
	private String channelType;
	
	private String channelId;

	/**
	 * 批量取货
	 * @param loginName
	 * @param token
	 * @param cartParam
	 */
	public PlacePersonalCartOrder(String loginName, String token, List<Good> cartParam) {
		// This three-argument form leaves centerId, kami, channelType and channelId null.
		super();
		this.loginName = loginName;
		this.token = token;
		this.cartParam = cartParam;
	}
	
	/**
	 * 批量要货
	 * @param loginName
	 * @param token
	 * @param cartParam
	 * @param kami
	 * @param channelType
	 */
	public PlacePersonalCartOrder(String loginName, String token,List<Good> cartParam, String kami, String channelType) {
        // This five-argument form also sets kami and channelType but leaves centerId and channelId
        // null.
        super();
        this.loginName = loginName;
        this.token = token;
        this.cartParam = cartParam;
        this.kami = kami;
        this.channelType = channelType;
    }

    /**
     * Sets all seven fields. It takes centerId before kami, so among the String arguments only
     * their position decides which field each one fills.
     */
    public PlacePersonalCartOrder(String loginName, String token,List<Good> cartParam, String centerId, String kami, String channelType, String channelId) {
		super();
		this.loginName = loginName;
		this.token = token;
		this.cartParam = cartParam;
		this.centerId = centerId;
		this.kami = kami;
		this.channelType = channelType;
		this.channelId = channelId;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public List<Good> getCartParam() {
		return cartParam;
	}

	public void setCartParam(List<Good> cartParam) {
		this.cartParam = cartParam;
	}

	public String getCenterId() {
		return centerId;
	}

	public void setCenterId(String centerId) {
		this.centerId = centerId;
	}

	public String getKami() {
		return kami;
	}

	public void setKami(String kami) {
		this.kami = kami;
	}

	public String getChannelType() {
		return channelType;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	
}
