/*
 * Integer codes placed in Message.what so a Handler can tell which server request a reply belongs
 * to and whether it succeeded. Success uses the request's positive value and failure its negative,
 * so a handler can branch on sign and then on magnitude. All are compile-time constants, which
 * Java copies into the code that uses them, so changing a value requires recompiling every user.
 * Each positive value from 1 to 60 appears exactly once, which keeps switch case labels distinct.
 */
package com.ul.truckman.frame;

/**
 * YDT的Handler的Msg.what
 * 约定,Handler中的what，请求成功为接口值，请求失败为负的接口值。
 */
public class HandlerWhat {
	/**
	 * 发送注册请求时的what
	 */
	public static final int REGISTER = 2;
	/**
	 * Exact negative of REGISTER, so -REGISTER and this constant are interchangeable.
	 */
	public static final int REGISTER_ERROR = -2;

	/**
	 * 发送获取手机验证码请求时的what
	 */
	public static final int VERIFICATION_CODE = 1;
	/**
	 * Verification code is 1 even though it is declared after register; values follow the request
	 * numbers, not declaration order.
	 */
	public static final int VERIFICATION_CODE_ERROR = -1;

	/**
	 * 发送获取公司信息请求时的what
	 */
	public static final int COMPANYINFO = 3;
	public static final int COMPANYINFO_ERROR = -3;

	/**
	 * 发送登录请求时的what
	 */
	public static final int LOGIN = 4;
	/**
	 * A failed login arrives as -4 on the same Handler as a successful one.
	 */
	public static final int LOGIN_ERROR = -4;
	/**
	 * 获取广告列表的what
	 */
	public static final int ADVERTISEMENTLIST = 5;
	public static final int ADVERTISEMENTLIST_ERROR = -5;
	/**
	 * 获取商品页广告
	 */
	public static final int GOODSADVERTISEMENT = 6;
	public static final int GOODSADVERTISEMENT_ERROR = -6;
	/**
	 * 获取商品列表
	 */
	public static final int GOODSLIST = 7;
	public static final int GOODSLIST_ERROR = -7;
	/**
	 * 获取商品详情
	 */
	public static final int GOODSDETAIL = 8;
	public static final int GOODSDETAIL_ERROR = -8;
	/**
	 * 商品搜索
	 */
	public static final int GOODSSEARCH = 9;
	public static final int GOODSSEARCH_ERROR = -9;
	/**
	 * 获取服务中心列表下拉刷新
	 */
	public static final int SERVICE_CENTERLIST_REFRESH = 10;
	/**
	 * The success name has an underscore in SERVICE_CENTERLIST and this failure name does not; use
	 * both exactly as spelled.
	 */
	public static final int SERVICECENTERLIST_REFRESH_ERROR = -10;
	/**
	 * 获取服务中心列表详情
	 */
	public static final int SERVICECENTERDETAIL = 11;
	public static final int SERVICECENTERDETAIL_ERROR = -11;
	/**
	 * 获取服务中心搜索
	 */
	public static final int SERVICECENTERSEARCH = 12;
	/**
	 * The pull-up load that follows has only its success code 13 in this class.
	 */
	public static final int SERVICECENTERSEARCH_ERROR = -12;

	/**
	 * 获取服务中心列表上拉加载
	 */
	public static final int SERVICE_CENTERLIST_LOAD = 13;

	/**
	 * 添加个人公司信息
	 */
	public static final int PERSONALINFO = 14;
	public static final int PERSONALINFO_ERROR = -14;
	/**
	 * 下单
	 */
	public static final int PLACEPERSONALORDER = 15;
	/**
	 * Personal order placement (15) and company authorized order (46) carry the same doc text but
	 * distinct values, so handlers must choose by constant name.
	 */
	public static final int PLACEPERSONALORDER_ERROR = -15;
	/**
	 * 获取个人订单列表
	 */
	public static final int PERSONALORDERLIST = 16;
	public static final int PERSONALORDERLIST_ERROR = -16;
	/**
	 * 获取个人订单详情
	 */
	public static final int PERSONALORDERDETAIL = 17;
	public static final int PERSONALORDERDETAIL_ERROR = -17;
	/**
	 * 取消订单
	 */
	public static final int PERSONALORDERCANCEL = 18;
	public static final int PERSONALORDERCANCEL_ERROR = -18;
	/**
	 *在线支付
     */
	public static final int APPWXPAYCONTROLLER = 19;
	/**
	 * Failure of the online payment request, the negative of 19.
	 */
	public static final int APPWXPAYCONTROLLER_ERROR = -19;
	/**
	 * 找回登陆密码
	 */
	public static final int FINDRESETPASSWORD = 20;
	public static final int FINDRESETPASSWORD_ERROR = -20;
	/**
	 * 更改登陆密码
	 */
	public static final int CHANGEPASSWORD = 21;
	public static final int CHANGEPASSWORD_ERROR = -21;
	/**
	 * 版本更新接口
	 */
	public static final int VERSIONUPDATE = 22;
	/**
	 * Spelled without an underscore before ERROR, unlike the rest; refer to it by this exact name.
	 */
	public static final int VERSIONUPDATEERROR = -22;

	/**
	 * 退单申请接口
	 */
	public static final int PERSONALORDERREFUND = 23;

	/**
	 * 删除订单
	 */
	public static final int PERSONALORDERDELETE = 24;

	/**
	 * 搜索下拉刷新及上拉加载
	 */
	public static final int SERVICECENTERSEARCHLOAD = 25;
	/**
	 * Search loading failure is -25; refund at 23 and delete at 24 above have only success codes
	 * here.
	 */
	public static final int SERVICECENTERSEARCHLOAD_ERROR = -25;
	/**
	 * 推送订单状态接口
	 */
	public static final int PUSHINFORMATIONVERIFY = 26;
	public static final int PUSHINFORMATIONVERIFY_ERROR = -26;
	/**
	 * 确认成交接口
	 */
	public static final int PERSONALORDERTRADINGCONFIRM = 27;
	public static final int PERSONALORDERTRADINGCONFIRM_ERROR = -27;
	/**
	 * 取消成交接口
	 */
	public static final int PERSONALORDERTRADINGCANCEL = 28;
	/**
	 * Trade confirm (27) and trade cancel (28) each have their own pair, so one handler can tell
	 * which action failed.
	 */
	public static final int PERSONALORDERTRADINGCANCEL_ERROR = -28;
	/**
	 * 个人通知列表
	 */
	public static final int NOTICEINFOLISTPERSONAL = 29;
	public static final int NOTICEINFOLISTPERSONAL_ERROR = -29;
	/**
	 * 推广信息列表
	 */
	public static final int EXTENSIONINFOLIST = 30;
	public static final int EXTENSIONINFOLIST_ERROR = -30;
	/**
	 * 通知详情
	 */
	public static final int NOTICEINFODETAIL = 31;
	public static final int NOTICEINFODETAIL_ERROR = -31;
	/**
	 * 推广信息统计
	 */
	public static final int EXTENSIONINFOSTATISTICS = 32;
	public static final int EXTENSIONINFOSTATISTICS_ERROR = -32;
	/**
	 * 个人信息验证
	 */
	public static final int PERSONALINFOVERIFICATION = 33;
	public static final int PERSONALINFOVERIFICATION_ERROR = -33;
	/**
	 * 个人信息查询
	 */
	public static final int PERSONALINFOSEARCH = 34;
	/**
	 * Personal info search failure, paired with 34 as the verification pair is with 33.
	 */
	public static final int PERSONALINFOSEARCH_ERROR = -34;

	/**
	 * 手机号码验证
	 */
	public static final int CODEVERIFY = 35;
	public static final int CODEVERIFY_ERROR = -35;
	/**
	 * 查看企业资料
	 */
	public static final int ABOUTBUSINESS = 36;
	public static final int ABOUTBUSINESS_ERROR = -36;

	/**
	 * 添加组
	 */
	public static final int COMPANYADDGROUP = 37;
	public static final int COMPANYADDGROUP_ERROR = -37;


	/**
	 * 组下面人
	 */
	public static final int COMPANYGROUPUSERLIST = 38;
	public static final int COMPANYGROUPUSERLIST_ERROR = -38;
	/**
	 * 移动组
	 */
	public static final int COMPANYGROUPMOVEUSER = 39;
	public static final int COMPANYGROUPMOVEUSER_ERROR = -39;
	/**
	 * 删除组
	 */
	public static final int COMPANYGROUPDELETE = 40;
	public static final int COMPANYGROUPDELETE_ERROR = -40;
	/**
	 * 删除组内员工
	 */
	public static final int COMPANYGROUPDELETEUSER = 41;
	public static final int COMPANYGROUPDELETEUSER_ERROR = -41;
	/**
	 * 重命名组
	 */
	public static final int COMPANYGROUPRENAME = 42;
	/**
	 * Group rename failure; each group operation from 37 to 44 has its own pair.
	 */
	public static final int COMPANYGROUPRENAME_ERROR = -42;
	/**
	 * 搜索
	 */
	public static final int COMPANYSEARCHUSER = 43;
	public static final int COMPANYSEARCHUSER_ERROR = -43;
	/**
	 * 添加用户
	 */
	public static final int COMPANYGROUPADDUSER = 44;
	public static final int COMPANYGROUPADDUSER_ERROR = -44;
	/**
	 * 企业订单查询
	 */
	public static final int COMPANYORDERLIST = 45;
	public static final int COMPANYORDERLIST_ERROR = -45;
	/**
	 * 下单
	 */
	public static final int PLACECOMPANYAUTHORDER = 46;
	public static final int PLACECOMPANYAUTHORDER_ERROR = -46;
	/**
	 * 授权订单查询
	 */
	public static final int COMPANYORDERAUTHRECORDLIST = 47;
	public static final int COMPANYORDERAUTHRECORDLIST_ERROR = -47;
	/**
	 * 退单详情查询
	 */
	public static final int COMPANYORDERREFUNDDETAIL = 48;
	public static final int COMPANYORDERREFUNDDETAIL_ERROR = -48;
	/**
	 * 组列表
	 */
	public static final int COMPANYGROUPLIST = 49;
	/**
	 * The group list at 49 is numbered after the group operations 37 to 44, so numbers are not
	 * grouped by feature.
	 */
	public static final int COMPANYGROUPLIST_ERROR = -49;
	/**
	 * 用户查询
	 */
	public static final int COMPANYINFOSEARCH = 50;
	public static final int COMPANYINFOSEARCH_ERROR = -50;
	/**
	 * 购物车列表
	 */
	public static final int CARTLIST = 51;
	public static final int CARTLIST_ERROR = -51;
	/**
	 * 删除商品
	 */
	public static final int CARTDELETEGOODS = 52;
	/**
	 * Cart deletion failure; cart edit at 53 and cart order at 54 below have only success codes.
	 */
	public static final int CARTDELETEGOODS_ERROR = -52;
	/**
	 * 编辑商品
	 */
	public static final int CARTEDITGOODS = 53;
	/**
	 * 购物车订单
     */
	public static final int PLACEPERSONALCARTORDER = 54;

	/**
	 * 积分记录
     */
	public static final int SCORERECORD = 55;
	public static final int SCORERECORD_ERROR = -55;
	/**
	 * 账号余额
     */
	public static final int USERACCOUNT = 56;
	public static final int USERACCOUNT_ERROR = -56;
	/**
	 * 获取支付账号信息
     */
	public static final int GETPAYINFO = 57;
	/**
	 * Failure of fetching payment account info.
	 */
	public static final int GETPAYINFO_ERROR = -57;

	/**
	 * 获取金融派对优惠券列表
     */
	public static final int FAVOURABLELIST = 58;
	public static final int FAVOURABLELIST_ERROR = -58;

	/**
	 * 金融派对领取优惠券
     */
	public static final int FAVOURABLEGET = 59;
	public static final int FAVOURABLEGET_ERROR = -59;
	/**
	 * 设备数据
	 */
	public static final int DEVICESDATA = 60;
	/**
	 * Highest value in use, so a new request would take 61 and -61 to stay unique.
	 */
	public static final int DEVICESDATA_ERROR = -60;
}
