/*
 * Carries a registration request for either a personal or a merchant account. Both constructors
 * set the login name, brand, captcha, device id, password, type, ulid, version, push registration
 * id, model and app version, and the merchant form also sets the company name, business license
 * and contact name. The other push fields are filled only through setters. The loginName field
 * answers to both the LoginName and UserName accessor pairs.
 */
package com.ul.truckman.model.request;

/**
 * 注册新商户
 * 
 */
public class Register {

	private String brand;
	private String loginName;
	private String captcha;
	private String deviceId;
	private String password;
	private String type;
	private String ulid;
	private String version;
	/**
	 * Neither constructor sets push_channelId, push_userId or JpushTag; they stay null unless
	 * their setters are called.
	 */
	private String push_channelId;
	private String push_userId;
	private String JpushTag;

	/**
	 * Both constructors set this push registration id, so it is filled whichever account type is
	 * used.
	 */
	private String jpushRegistrationId;

	// 公司信息
	private String comName;
	/**
	 * These two and comName are set only by the fourteen-argument constructor; the eleven-argument
	 * one leaves all three null.
	 */
	private String comBizLicense;
	private String contactName;

    /**
     * model and appVersion are the last two arguments of both constructors.
     */
    private String model;
    private String appVersion;

	/**
	 * 注册个人用户
	 * 
	 * @param loginName
	 * @param brand
	 * @param captcha
	 * @param deviceId
	 * @param password
	 * @param type
	 * @param ulid
	 * @param version
	 * @param jpushRegistrationId
	 * @param model
	 * @param appVersion
	 */
	public Register(String loginName, String brand, String captcha, String deviceId, String password,
                    String type, String ulid, String version, String jpushRegistrationId, String model, String appVersion) {
		// Personal form: the company name, business license and contact name stay null.
		super();
		this.loginName = loginName;
		this.brand = brand;
		this.captcha = captcha;
		this.deviceId = deviceId;
		this.password = password;
		this.type = type;
		this.ulid = ulid;
		this.version = version;
		this.jpushRegistrationId = jpushRegistrationId;
        this.model = model;
        this.appVersion = appVersion;
	}

	/**
	 * 注册商户用户
	 * 
	 * @param loginName
	 * @param brand
	 * @param captcha
	 * @param deviceId
	 * @param password
	 * @param type
	 * @param ulid
	 * @param version
	 * @param jpushRegistrationId
	 * @param comName
	 * @param comBizLicense
	 * @param contactName
	 * @param model
	 * @param appVersion
	 */
	public Register(String loginName, String brand, String captcha, String deviceId, String password,
                    String type, String ulid, String version, String jpushRegistrationId, String comName,
                    String comBizLicense, String contactName, String model, String appVersion) {
		// Merchant form: the same order as the personal one up to jpushRegistrationId, then the
		// three company fields, then model and appVersion. The overloads differ only in argument
		// count, and a swap among the Strings compiles unnoticed.
		super();
		this.loginName = loginName;
		this.brand = brand;
		this.captcha = captcha;
		this.deviceId = deviceId;
		this.password = password;
		this.type = type;
		this.ulid = ulid;
		this.version = version;
		this.jpushRegistrationId = jpushRegistrationId;
		this.comName = comName;
		this.comBizLicense = comBizLicense;
		this.contactName = contactName;
        this.model = model;
        this.appVersion = appVersion;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getComBizLicense() {
		return comBizLicense;
	}

	public void setComBizLicense(String comBizLicense) {
		this.comBizLicense = comBizLicense;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getComName() {
		return comName;
	}

	public void setComName(String comName) {
		this.comName = comName;
	}

	public String getJpushRegistrationId() {
		return jpushRegistrationId;
	}

	public void setJpushRegistrationId(String jpushRegistrationId) {
		this.jpushRegistrationId = jpushRegistrationId;
	}

	public String getJpushTag() {
		return JpushTag;
	}

	public void setJpushTag(String jpushTag) {
		// The field JpushTag and the parameter jpushTag differ only in case, so this assignment
		// reaches the field without this.
		JpushTag = jpushTag;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	/**
	 * Another accessor pair for loginName, the same field that getLoginName and setLoginName use.
	 */
	public String getUserName() {
		return loginName;
	}

	public void setUserName(String loginName) {
		this.loginName = loginName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCaptcha() {
		return captcha;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getUlid() {
		return ulid;
	}

	public void setUlid(String ulid) {
		this.ulid = ulid;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPush_channelId() {
		return push_channelId;
	}

	public void setPush_channelId(String push_channelId) {
		this.push_channelId = push_channelId;
	}

	public String getPush_userId() {
		return push_userId;
	}

	public void setPush_userId(String push_userId) {
		this.push_userId = push_userId;
	}

}
