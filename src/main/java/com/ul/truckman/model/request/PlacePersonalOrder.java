/*
 * Carries a single order request: channel type, center id, goods id, login name, quantity, token,
 * channel id and kami. Six constructors each fill a different subset and leave the rest null.
 * Several of them take runs of String parameters in different orders, so a swapped argument
 * compiles without error, and an extra int that is never stored sets some overloads apart. The
 * setters can fill or change any field later.
 */
package com.ul.truckman.model.request;

/**
 * 产生订单
 * 
 */
public class PlacePersonalOrder {

	/**
	 * 1 充值
	 * 2 点卡
	 * 3 流量包 
	 */
	private String channelType;
	
	private String centerId;
	
	private String goodsId;
	
	private String loginName;
	
	/**
	 * 充值流量包或流量卡数量
	 */
	private String number;
	
	private String token;
	
	private String channelId;
	
	/**
	 * 卡密
	 */
	private String kami;

	/**
	 * 流量充值(处于要货状态)
	 * @param channelType
	 * @param channelId
	 * @param goodsId
	 * @param loginName
	 * @param number
	 * @param token
	 * @param i
	 */
	public PlacePersonalOrder(String channelType,String channelId,String goodsId, String loginName,
			String number, String token, int i) {
		// Leaves centerId and kami null. The int i is not stored; it only keeps this signature
		// apart from the six-String constructor that takes channelType and centerId.
		super();
		this.channelType = channelType;
		this.channelId = channelId;
		this.goodsId = goodsId;
		this.loginName = loginName;
		this.number = number;
		this.token = token;
	}
	
	/**
	 * 点卡要货下单(选择面额)
	 * @param centerId
	 * @param channelId
	 * @param channelType
	 * @param goodsId
	 * @param loginName
	 * @param number
	 * @param token
	 */
	public PlacePersonalOrder(String centerId,String channelId,String channelType,
			String goodsId, String loginName, String number, String token) {
		// Seven Strings with centerId first and channelType third; this order differs from the
		// six-String forms, where channelType comes first. Leaves kami null.
		super();
		this.centerId = centerId;
		this.channelId = channelId;
		this.channelType = channelType;
		this.goodsId = goodsId;
		this.loginName = loginName;
		this.number = number;
		this.token = token;
	}
	
	/**
	 * 流量卡要货
	 * @param channelType
	 * @param channelId
	 * @param goodsId
	 * @param loginName
	 * @param number
	 * @param token
	 * @param i
	 * @param kami
	 */
	public PlacePersonalOrder(String channelType, String channelId,
			String goodsId, String loginName, String number, String token,
			int i, String kami) {
		// Leaves centerId null. The int i is discarded; it keeps the seven Strings here apart from
		// the seven-String centerId constructor.
		super();
		this.channelType = channelType;
		this.channelId = channelId;
		this.goodsId = goodsId;
		this.loginName = loginName;
		this.number = number;
		this.token = token;
		this.kami = kami;
	}

	/**
	 * 点卡要货下单(输入面额)
	 * @param centerId
	 * @param channelId
	 * @param channelType
	 * @param goodsId
	 * @param loginName
	 * @param number
	 * @param token
	 * @param kami
	 */
	public PlacePersonalOrder(String centerId,String channelId,String channelType,
			String goodsId, String loginName, String number, String token,
			String kami) {
		// The only constructor that sets all eight fields, in the same order as the seven-String
		// form plus kami at the end.
		super();
		this.centerId = centerId;
		this.channelId = channelId;
		this.channelType = channelType;
		this.goodsId = goodsId;
		this.loginName = loginName;
		this.number = number;
		this.token = token;
		this.kami = kami;
	}
	
	/**
	 * 点卡要货下单(输入面额)
	 * @param channelType
	 * @param centerId
	 * @param goodsId
	 * @param loginName
	 * @param number
	 * @param token
	 */
	public PlacePersonalOrder(String channelType, String centerId,
			String goodsId, String loginName, String number, String token) {
		// The second argument here fills centerId, while in the int-tagged forms the second
		// argument fills channelId. Leaves channelId and kami null.
		super();
		this.channelType = channelType;
		this.centerId = centerId;
		this.goodsId = goodsId;
		this.loginName = loginName;
		this.number = number;
		this.token = token;
	}

	/**
	 * 点卡要货下单(输入面额 输入卡密)
	 * @param channelType
	 * @param centerId
	 * @param goodsId
	 * @param loginName
	 * @param number
	 * @param token
	 * @param kami
	 * @param flag
	 */
	public PlacePersonalOrder(String channelType, String centerId,
			String goodsId, String loginName, String number, String token,
			String kami, int flag) {
		// Adds kami to the six-String form and leaves channelId null. The int flag is discarded;
		// without it this signature would clash with the seven-String constructor.
		super();
		this.channelType = channelType;
		this.centerId = centerId;
		this.goodsId = goodsId;
		this.loginName = loginName;
		this.number = number;
		this.token = token;
		this.kami = kami;
	}

	public String getCenterId() {
		return centerId;
	}

	public void setCenterId(String centerId) {
		this.centerId = centerId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getChannelType() {
		return channelType;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getKami() {
		return kami;
	}

	public void setKami(String kami) {
		this.kami = kami;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
