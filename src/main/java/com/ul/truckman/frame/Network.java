/*
 * Sends the app's server calls and image loads through one Volley request queue held by a single
 * process-wide instance. Each endpoint method passes a request bean, a path and two message codes
 * to connection. That method serializes the bean with Gson and posts it as the form field "param"
 * to HOST plus the path. The reply comes back through the caller's Handler: a parsed Backtrack
 * under the success code, or a fixed error text under the error code. Requests carry a tag, so a
 * screen can drop its pending calls through cancel or onStopAllRequestQueue.
 */
package com.ul.truckman.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ul.truckman.R;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.AboutBusiness;
import com.ul.truckman.model.request.AppWxPayController;
import com.ul.truckman.model.request.CartAddGoods;
import com.ul.truckman.model.request.CartList;
import com.ul.truckman.model.request.ChangePassword;
import com.ul.truckman.model.request.CodeVerify;
import com.ul.truckman.model.request.CommodityList;
import com.ul.truckman.model.request.CompanyAddGroup;
import com.ul.truckman.model.request.CompanyGroupAddUser;
import com.ul.truckman.model.request.CompanyGroupDelete;
import com.ul.truckman.model.request.CompanyGroupDeleteUser;
import com.ul.truckman.model.request.CompanyGroupMoveUser;
import com.ul.truckman.model.request.CompanyGroupReName;
import com.ul.truckman.model.request.CompanyGroupUserList;
import com.ul.truckman.model.request.CompanyInfo;
import com.ul.truckman.model.request.CompanyOrderAuthRecordList;
import com.ul.truckman.model.request.CompanyOrderList;
import com.ul.truckman.model.request.CompanySearchUser;
import com.ul.truckman.model.request.DevicesData;
import com.ul.truckman.model.request.ExtensionInfoStatistics;
import com.ul.truckman.model.request.FavourableAction;
import com.ul.truckman.model.request.FavourableGet;
import com.ul.truckman.model.request.FavourableList;
import com.ul.truckman.model.request.FindResetPassword;
import com.ul.truckman.model.request.GoodsDetail;
import com.ul.truckman.model.request.NoticeInfoDetail;
import com.ul.truckman.model.request.NoticeInfoListPersonal;
import com.ul.truckman.model.request.PersonalInfoSearch;
import com.ul.truckman.model.request.PersonalOrderDetail;
import com.ul.truckman.model.request.PersonalOrderList;
import com.ul.truckman.model.request.PlaceCompanyAuthOrder;
import com.ul.truckman.model.request.PlaceCompanyOrder;
import com.ul.truckman.model.request.PlacePersonalCartOrder;
import com.ul.truckman.model.request.PlacePersonalOrder;
import com.ul.truckman.model.request.PushInformationVerify;
import com.ul.truckman.model.request.Register;
import com.ul.truckman.model.request.ScoreRecord;
import com.ul.truckman.model.request.ServiceCenter;
import com.ul.truckman.model.request.ServiceCenterDetail;
import com.ul.truckman.model.request.ServiceCenterSearch;
import com.ul.truckman.model.request.User;
import com.ul.truckman.model.request.VerificationCode;
import com.ul.truckman.model.request.VersionUpdate;
import com.ul.truckman.model.response.PersonalInfo;
import com.ul.truckman.util.image.cache.BitmapCache;

import java.util.HashMap;
import java.util.Map;

/**
 * The constructor is private, so callers can only reach the instance through getInstance. There is
 * therefore one queue per process, and a tag passed to cancel acts on every request this class has
 * queued.
 */
public class Network {
    /**
     * Every path below is appended to this base unchanged, so each path must begin with a slash.
     * The base holds only the scheme, host and port.
     */
    public static final String HOST = "http://app.shop.example:8810";
    /**
     * Used only to build BitmapCache instances for the image methods. Network calls never read it.
     */
    private Context context;

    /**
     * Gson instances can be shared across threads, so this one serializes every request bean.
     */
    public Gson gson = new Gson();

    private Network(Context context) {
        // The application context is kept rather than the argument, so the long-lived instance
        // does not hold on to an activity.
        this.context = context.getApplicationContext();
        // The queue is built from the context argument, not the stored application context.
        // Volley.newRequestQueue also starts the queue's cache and network threads, and this
        // happens once per process.
        this.mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Filled lazily by getInstance and never reset, so it lives as long as the process.
     */
    private static Network network;

    /**
     * The first caller's context builds the instance. Later calls return that same instance and
     * ignore their own argument.
     */
    public static Network getInstance(Context context) {
        if (network == null)
            network = new Network(context);
        return network;
    }

    /**
     * Assigned in the constructor above. It is the single queue behind every request, image load
     * and cancel in this class.
     */
    private RequestQueue mRequestQueue;

    /**
     * Every endpoint method follows this shape. The bean is posted as JSON. The reply reaches
     * handler as a Message whose what is the first code and whose obj is a Backtrack. Any failure
     * arrives under the second code, with a String in obj. The tag is the object that cancel later
     * matches.
     */
    public void versionUpdate(Handler handler, VersionUpdate versionUpdate, String tag) {
        connection(handler, versionUpdate, "/app/versionUpdate.do", HandlerWhat.VERSIONUPDATE, HandlerWhat.VERSIONUPDATEERROR, tag);
    }

    /**
     * Both code-request methods post the same bean type and report under the same pair of codes. A
     * handler that issues both cannot tell from what which call answered.
     */
    public void getVerificationCode(Handler handler, VerificationCode verificationCode, String tag) {
        connection(handler, verificationCode, "/app/getVerificationCode.do", HandlerWhat.VERIFICATION_CODE, HandlerWhat.VERIFICATION_CODE_ERROR, tag);
    }

    public void getVerificationCodeByForGetPsssword(Handler handler, VerificationCode verificationCode, String tag) {
        connection(handler, verificationCode, "/app/getVerificationCodeByForGetPsssword.do", HandlerWhat.VERIFICATION_CODE, HandlerWhat.VERIFICATION_CODE_ERROR, tag);
    }

    public void register(Handler handler, Register register, String tag) {
        connection(handler, register, "/app/register.do", HandlerWhat.REGISTER, HandlerWhat.REGISTER_ERROR, tag);
    }

    public void findResetPassword(Handler handler, FindResetPassword findResetPassword, String tag) {
        connection(handler, findResetPassword, "/app/findResetPassword.do", HandlerWhat.FINDRESETPASSWORD, HandlerWhat.FINDRESETPASSWORD_ERROR, tag);
    }

    public void changePassword(Handler handler, ChangePassword changePassword, String tag) {
        connection(handler, changePassword, "/app/changePassword.do", HandlerWhat.CHANGEPASSWORD, HandlerWhat.CHANGEPASSWORD_ERROR, tag);
    }

    public void personalInfoSearch(Handler handler, PersonalInfoSearch personalInfoSearch, String tag) {
        connection(handler, personalInfoSearch, "/app/personalInfoSearch.do", HandlerWhat.PERSONALINFOSEARCH, HandlerWhat.PERSONALINFOSEARCH_ERROR, tag);
    }

    /**
     * personalInfoVerification and companyInfoSearch reuse the NoticeInfoListPersonal bean. The
     * server sees only that bean's Gson fields inside "param".
     */
    public void personalInfoVerification(Handler handler, NoticeInfoListPersonal noticeInfoListPersonal, String tag) {
        connection(handler, noticeInfoListPersonal, "/app/personalInfoVerification.do", HandlerWhat.PERSONALINFOVERIFICATION, HandlerWhat.PERSONALINFOVERIFICATION_ERROR, tag);
    }

    public void companyInfoSearch(Handler handler, NoticeInfoListPersonal noticeInfoListPersonal, String tag) {
        connection(handler, noticeInfoListPersonal, "/app/companyInfoSearch.do", HandlerWhat.COMPANYINFOSEARCH, HandlerWhat.COMPANYINFOSEARCH_ERROR, tag);
    }

    /**
     * Two overloads reach the same path with the same codes. Java picks one by the static type of
     * the bean, and both serialize through Gson in the same way.
     */
    public void companyInfo(Handler handler, PersonalInfoSearch personalInfoSearch, String tag) {
        connection(handler, personalInfoSearch, "/app/companyInfo.do", HandlerWhat.COMPANYINFO, HandlerWhat.COMPANYINFO_ERROR, tag);
    }

    public void companyInfo(Handler handler, CompanyInfo companyInfo, String tag) {
        connection(handler, companyInfo, "/app/companyInfo.do", HandlerWhat.COMPANYINFO, HandlerWhat.COMPANYINFO_ERROR, tag);
    }

    /**
     * The bean here comes from the response package, but it is posted like any request bean.
     */
    public void personalInfo(Handler handler, PersonalInfo personalInfo, String tag) {
        connection(handler, personalInfo, "/app/personalInfo.do", HandlerWhat.PERSONALINFO, HandlerWhat.PERSONALINFO_ERROR, tag);
    }

    public void login(Handler handler, User user, String tag) {
        connection(handler, user, "/app/login.do", HandlerWhat.LOGIN, HandlerWhat.LOGIN_ERROR, tag);
    }

    public void getNoticeInfoListPersonal(Handler handler, NoticeInfoListPersonal noticeInfoListPersonal, String tag) {
        connection(handler, noticeInfoListPersonal, "/site/getNoticeInfoListPersonal.do", HandlerWhat.NOTICEINFOLISTPERSONAL, HandlerWhat.NOTICEINFOLISTPERSONAL_ERROR, tag);
    }

    public void getNoticeInfoDetail(Handler handler, NoticeInfoDetail noticeInfoDetail, String tag) {
        connection(handler, noticeInfoDetail, "/site/getNoticeInfoDetail.do", HandlerWhat.NOTICEINFODETAIL, HandlerWhat.NOTICEINFODETAIL_ERROR, tag);
    }

    public void getExtensionInfoList(Handler handler, NoticeInfoListPersonal noticeInfoListPersonal, String tag) {
        connection(handler, noticeInfoListPersonal, "/site/getExtensionInfoList.do", HandlerWhat.EXTENSIONINFOLIST, HandlerWhat.EXTENSIONINFOLIST_ERROR, tag);
    }

    public void extensionInfoStatistics(Handler handler, ExtensionInfoStatistics extensionInfoStatistics, String tag) {
        connection(handler, extensionInfoStatistics, "/site/extensionInfoStatistics.do", HandlerWhat.EXTENSIONINFOSTATISTICS, HandlerWhat.EXTENSIONINFOSTATISTICS_ERROR, tag);
    }

    /**
     * No bean is sent here, and gson.toJson(null) yields the text "null". The body therefore
     * carries param=null.
     */
    public void advertisementList(Handler handler, String tag) {
        connection(handler, null, "/site/advertisementList.do", HandlerWhat.ADVERTISEMENTLIST, HandlerWhat.ADVERTISEMENTLIST_ERROR, tag);
    }

    public void goodsAdvertisementList(Handler handler, String tag) {
        connection(handler, null, "/site/goodsAdvertisementList.do", HandlerWhat.GOODSADVERTISEMENT, HandlerWhat.GOODSADVERTISEMENT_ERROR, tag);
    }

    public void goodsList(Handler handler, CommodityList commodityList, String tag) {
        connection(handler, commodityList, "/site/goodsList.do", HandlerWhat.GOODSLIST, HandlerWhat.GOODSLIST_ERROR, tag);
    }

    public void goodsDetail(Handler handler, GoodsDetail goodsDetail, String tag) {
        connection(handler, goodsDetail, "/site/goodsDetail.do", HandlerWhat.GOODSDETAIL, HandlerWhat.GOODSDETAIL_ERROR, tag);
    }

    public void goodsSearch(Handler handler, CommodityList commodityList, String tag) {
        connection(handler, commodityList, "/site/goodsSearch.do", HandlerWhat.GOODSSEARCH, HandlerWhat.GOODSSEARCH_ERROR, tag);
    }

    /**
     * Refresh and load post to the same path and differ only in the success code. That code is the
     * only way a handler can tell the two replies apart. Failures from both arrive under the same
     * error code.
     */
    public void serviceCenterListRefresh(Handler handler, ServiceCenter serviceCenter, String tag) {
        connection(handler, serviceCenter, "/site/serviceCenterList.do", HandlerWhat.SERVICE_CENTERLIST_REFRESH, HandlerWhat.SERVICECENTERLIST_REFRESH_ERROR, tag);
    }

    public void serviceCenterListLoad(Handler handler, ServiceCenter serviceCenter, String tag) {
        connection(handler, serviceCenter, "/site/serviceCenterList.do", HandlerWhat.SERVICE_CENTERLIST_LOAD, HandlerWhat.SERVICECENTERLIST_REFRESH_ERROR, tag);
    }

    public void serviceCenterDetail(Handler handler, ServiceCenterDetail serviceCenterDetail, String tag) {
        connection(handler, serviceCenterDetail, "/site/serviceCenterDetail.do", HandlerWhat.SERVICECENTERDETAIL, HandlerWhat.SERVICECENTERDETAIL_ERROR, tag);
    }

    /**
     * Same pairing as the service-center list: one path, two success codes, one error code.
     */
    public void serviceCenterSearchRefresh(Handler handler, ServiceCenterSearch serviceCenterSearch, String tag) {
        connection(handler, serviceCenterSearch, "/site/serviceCenterSearch.do", HandlerWhat.SERVICECENTERSEARCH, HandlerWhat.SERVICECENTERSEARCH_ERROR, tag);
    }

    public void serviceCenterSearchLoad(Handler handler, ServiceCenterSearch serviceCenterSearch, String tag) {
        connection(handler, serviceCenterSearch, "/site/serviceCenterSearch.do", HandlerWhat.SERVICECENTERSEARCHLOAD, HandlerWhat.SERVICECENTERSEARCH_ERROR, tag);
    }

    public void placePersonalOrder(Handler handler, PlacePersonalOrder placePersonalOrder, String tag) {
        connection(handler, placePersonalOrder, "/site/placePersonalOrder.do", HandlerWhat.PLACEPERSONALORDER, HandlerWhat.PLACEPERSONALORDER_ERROR, tag);
    }

    /**
     * Company orders report under the personal-order codes. A handler reacting to
     * PLACEPERSONALORDER therefore receives replies from both this method and placePersonalOrder.
     * The payload is still a PlaceCompanyOrder.
     */
    public void placeCompanyOrder(Handler handler, PlaceCompanyOrder placePersonalOrder, String tag) {
        connection(handler, placePersonalOrder, "/site/placeCompanyOrder.do", HandlerWhat.PLACEPERSONALORDER, HandlerWhat.PLACEPERSONALORDER_ERROR, tag);
    }

    public void personalOrderList(Handler handler, PersonalOrderList personalOrderList, String tag) {
        connection(handler, personalOrderList, "/site/personalOrderList.do", HandlerWhat.PERSONALORDERLIST, HandlerWhat.PERSONALORDERLIST_ERROR, tag);
    }

    /**
     * The plain and auth order lists share PERSONALORDERLIST, so a reply's code does not say which
     * list was requested.
     */
    public void personalAuthOrderList(Handler handler, PersonalOrderList personalOrderList, String tag) {
        connection(handler, personalOrderList, "/site/personalAuthOrderList.do", HandlerWhat.PERSONALORDERLIST, HandlerWhat.PERSONALORDERLIST_ERROR, tag);
    }

    public void companyOrderList(Handler handler, CompanyOrderList companyOrderList, String tag) {
        connection(handler, companyOrderList, "/site/companyOrderList.do", HandlerWhat.COMPANYORDERLIST, HandlerWhat.COMPANYORDERLIST_ERROR, tag);
    }

    public void companyAuthOrderList(Handler handler, CompanyOrderList companyOrderList, String tag) {
        connection(handler, companyOrderList, "/site/companyAuthOrderList.do", HandlerWhat.COMPANYORDERLIST, HandlerWhat.COMPANYORDERLIST_ERROR, tag);
    }

    public void companyOrderAuthRecordList(Handler handler, CompanyOrderAuthRecordList companyOrderList, String tag) {
        connection(handler, companyOrderList, "/site/companyOrderAuthRecordList.do", HandlerWhat.COMPANYORDERAUTHRECORDLIST, HandlerWhat.COMPANYORDERAUTHRECORDLIST_ERROR, tag);
    }

    public void placeCompanyAuthOrder(Handler handler, PlaceCompanyAuthOrder placeCompanyAuthOrder, String tag) {
        connection(handler, placeCompanyAuthOrder, "/site/placeCompanyAuthOrder.do", HandlerWhat.PLACECOMPANYAUTHORDER, HandlerWhat.PLACECOMPANYAUTHORDER_ERROR, tag);
    }

    /**
     * All four detail calls take PersonalOrderDetail and report under PERSONALORDERDETAIL. Only
     * the path differs.
     */
    public void personalOrderDetail(Handler handler, PersonalOrderDetail personalOrderDetail, String tag) {
        connection(handler, personalOrderDetail, "/site/personalOrderDetail.do", HandlerWhat.PERSONALORDERDETAIL, HandlerWhat.PERSONALORDERDETAIL_ERROR, tag);
    }

    public void companyAuthOrderDetail(Handler handler, PersonalOrderDetail personalOrderDetail, String tag) {
        connection(handler, personalOrderDetail, "/site/companyAuthOrderDetail.do", HandlerWhat.PERSONALORDERDETAIL, HandlerWhat.PERSONALORDERDETAIL_ERROR, tag);
    }

    public void personalAuthOrderDetail(Handler handler, PersonalOrderDetail personalOrderDetail, String tag) {
        connection(handler, personalOrderDetail, "/site/personalAuthOrderDetail.do", HandlerWhat.PERSONALORDERDETAIL, HandlerWhat.PERSONALORDERDETAIL_ERROR, tag);
    }

    public void companyOrderDetail(Handler handler, PersonalOrderDetail personalOrderDetail, String tag) {
        connection(handler, personalOrderDetail, "/site/companyOrderDetail.do", HandlerWhat.PERSONALORDERDETAIL, HandlerWhat.PERSONALORDERDETAIL_ERROR, tag);
    }

    /**
     * The refund, cancel, delete and trading-confirm calls all fail under
     * PERSONALORDERCANCEL_ERROR. That code alone does not name the action that failed.
     */
    public void personalOrderRefund(Handler handler, PersonalOrderDetail personalOrderDetail, String tag) {
        connection(handler, personalOrderDetail, "/site/personalOrderRefund.do", HandlerWhat.PERSONALORDERREFUND, HandlerWhat.PERSONALORDERCANCEL_ERROR, tag);
    }

    public void companyOrderRefund(Handler handler, PersonalOrderDetail personalOrderDetail, String tag) {
        connection(handler, personalOrderDetail, "/site/companyOrderRefund.do", HandlerWhat.PERSONALORDERREFUND, HandlerWhat.PERSONALORDERCANCEL_ERROR, tag);
    }

    public void companyOrderRefundDetail(Handler handler, PersonalOrderDetail personalOrderDetail, String tag) {
        connection(handler, personalOrderDetail, "/site/companyOrderRefundDetail.do", HandlerWhat.COMPANYORDERREFUNDDETAIL, HandlerWhat.COMPANYORDERREFUNDDETAIL_ERROR, tag);
    }

    public void personalOrderCancel(Handler handler, PersonalOrderDetail personalOrderDetail, String tag) {
        connection(handler, personalOrderDetail, "/site/personalOrderCancel.do", HandlerWhat.PERSONALORDERCANCEL, HandlerWhat.PERSONALORDERCANCEL_ERROR, tag);
    }

    public void companyOrderCancel(Handler handler, PersonalOrderDetail personalOrderDetail, String tag) {
        connection(handler, personalOrderDetail, "/site/companyOrderCancel.do", HandlerWhat.PERSONALORDERCANCEL, HandlerWhat.PERSONALORDERCANCEL_ERROR, tag);
    }

    public void companyAuthOrderCannel(Handler handler, PersonalOrderDetail personalOrderDetail, String tag) {
        connection(handler, personalOrderDetail, "/site/companyAuthOrderCannel.do", HandlerWhat.PERSONALORDERCANCEL, HandlerWhat.PERSONALORDERCANCEL_ERROR, tag);
    }

    public void personalOrderDelete(Handler handler, PersonalOrderDetail personalOrderDetail, String tag) {
        connection(handler, personalOrderDetail, "/site/personalOrderDelete.do", HandlerWhat.PERSONALORDERDELETE, HandlerWhat.PERSONALORDERCANCEL_ERROR, tag);
    }

    public void companyOrderDelete(Handler handler, PersonalOrderDetail personalOrderDetail, String tag) {
        connection(handler, personalOrderDetail, "/site/companyOrderDelete.do", HandlerWhat.PERSONALORDERDELETE, HandlerWhat.PERSONALORDERCANCEL_ERROR, tag);
    }

    /**
     * The company and personal auth deletes post to the same path, so the server receives
     * identical requests from both methods.
     */
    public void companyAuthOrderDelete(Handler handler, PersonalOrderDetail personalOrderDetail, String tag) {
        connection(handler, personalOrderDetail, "/site/authOrderDelete.do", HandlerWhat.PERSONALORDERDELETE, HandlerWhat.PERSONALORDERCANCEL_ERROR, tag);
    }

    public void personalAuthOrderDelete(Handler handler, PersonalOrderDetail personalOrderDetail, String tag) {
        connection(handler, personalOrderDetail, "/site/authOrderDelete.do", HandlerWhat.PERSONALORDERDELETE, HandlerWhat.PERSONALORDERCANCEL_ERROR, tag);
    }

    /**
     * This is the only path outside the /app and /site prefixes, but it is still appended to HOST.
     */
    public void appWxPayController(Handler handler, AppWxPayController appWxPayController, String tag) {
        connection(handler, appWxPayController, "/appWxPayController/wxpay.do", HandlerWhat.APPWXPAYCONTROLLER, HandlerWhat.APPWXPAYCONTROLLER_ERROR, tag);
    }

    public void getPayInFo(Handler handler, AppWxPayController appWxPayController, String tag) {
        connection(handler, appWxPayController, "/site/getPayInFo.do", HandlerWhat.GETPAYINFO, HandlerWhat.GETPAYINFO_ERROR, tag);
    }

    public void pushInformationVerify(Handler handler, PushInformationVerify pushInformationVerify, String tag) {
        connection(handler, pushInformationVerify, "/site/pushInformationVerify.do", HandlerWhat.PUSHINFORMATIONVERIFY, HandlerWhat.PUSHINFORMATIONVERIFY_ERROR, tag);
    }

    /**
     * The plain and auth variants of trading confirm share one success code, and so do the two
     * trading cancels. The handler sees the same what for either variant.
     */
    public void personalOrderTradingConfirm(Handler handler, PushInformationVerify pushInformationVerify, String tag) {
        connection(handler, pushInformationVerify, "/site/personalOrderTradingConfirm.do", HandlerWhat.PERSONALORDERTRADINGCONFIRM, HandlerWhat.PERSONALORDERCANCEL_ERROR, tag);
    }

    public void personalAuthOrderTradingConfirm(Handler handler, PushInformationVerify pushInformationVerify, String tag) {
        connection(handler, pushInformationVerify, "/site/personalAuthOrderTradingConfirm.do", HandlerWhat.PERSONALORDERTRADINGCONFIRM, HandlerWhat.PERSONALORDERCANCEL_ERROR, tag);
    }

    public void personalOrderTradingCancel(Handler handler, PushInformationVerify pushInformationVerify, String tag) {
        connection(handler, pushInformationVerify, "/site/personalOrderTradingCancel.do", HandlerWhat.PERSONALORDERTRADINGCANCEL, HandlerWhat.PERSONALORDERCANCEL_ERROR, tag);
    }

    public void personalAuthOrderTradingCancel(Handler handler, PushInformationVerify pushInformationVerify, String tag) {
        connection(handler, pushInformationVerify, "/site/personalAuthOrderTradingCancel.do", HandlerWhat.PERSONALORDERTRADINGCANCEL, HandlerWhat.PERSONALORDERCANCEL_ERROR, tag);
    }

    public void codeVerify(Handler handler, CodeVerify codeVerify, String tag) {
        connection(handler, codeVerify, "/site/codeVerify.do", HandlerWhat.CODEVERIFY, HandlerWhat.CODEVERIFY_ERROR, tag);
    }

    public void aboutBusiness(Handler handler, AboutBusiness aboutBusiness, String tag) {
        connection(handler, aboutBusiness, "/site/aboutBusiness.do", HandlerWhat.ABOUTBUSINESS, HandlerWhat.ABOUTBUSINESS_ERROR, tag);
    }

    public void companyGroupUserList(Handler handler, CompanyGroupUserList companyGroupUserList, String tag) {
        connection(handler, companyGroupUserList, "/site/companyGroupUserList.do", HandlerWhat.COMPANYGROUPUSERLIST, HandlerWhat.COMPANYGROUPUSERLIST_ERROR, tag);
    }

    /**
     * Sends the same bean type as companyAddGroup. Only the path and the codes separate listing
     * groups from adding one.
     */
    public void companyGroupList(Handler handler, CompanyAddGroup companyAddGroup, String tag) {
        connection(handler, companyAddGroup, "/site/companyGroupList.do", HandlerWhat.COMPANYGROUPLIST, HandlerWhat.COMPANYGROUPLIST_ERROR, tag);
    }

    public void companyAddGroup(Handler handler, CompanyAddGroup companyAddGroup, String tag) {
        connection(handler, companyAddGroup, "/site/companyAddGroup.do", HandlerWhat.COMPANYADDGROUP, HandlerWhat.COMPANYADDGROUP_ERROR, tag);
    }

    public void companyGroupDelete(Handler handler, CompanyGroupDelete companyGroupDelete, String tag) {
        connection(handler, companyGroupDelete, "/site/companyGroupDelete.do", HandlerWhat.COMPANYGROUPDELETE, HandlerWhat.COMPANYGROUPDELETE_ERROR, tag);
    }

    public void companyGroupReName(Handler handler, CompanyGroupReName companyGroupReName, String tag) {
        connection(handler, companyGroupReName, "/site/companyGroupReName.do", HandlerWhat.COMPANYGROUPRENAME, HandlerWhat.COMPANYGROUPRENAME_ERROR, tag);
    }

    public void companySearchUser(Handler handler, CompanySearchUser companySearchUser, String tag) {
        connection(handler, companySearchUser, "/site/companySearchUser.do", HandlerWhat.COMPANYSEARCHUSER, HandlerWhat.COMPANYSEARCHUSER_ERROR, tag);
    }

    public void companyGroupAddUser(Handler handler, CompanyGroupAddUser companyGroupAddUser, String tag) {
        connection(handler, companyGroupAddUser, "/site/companyGroupAddUser.do", HandlerWhat.COMPANYGROUPADDUSER, HandlerWhat.COMPANYGROUPADDUSER_ERROR, tag);
    }

    public void companyGroupMoveUser(Handler handler, CompanyGroupMoveUser companyGroupMoveUser, String tag) {
        connection(handler, companyGroupMoveUser, "/site/companyGroupMoveUser.do", HandlerWhat.COMPANYGROUPMOVEUSER, HandlerWhat.COMPANYGROUPMOVEUSER_ERROR, tag);
    }

    public void companyGroupDeleteUser(Handler handler, CompanyGroupDeleteUser companyGroupDeleteUser, String tag) {
        connection(handler, companyGroupDeleteUser, "/site/companyGroupDeleteUser.do", HandlerWhat.COMPANYGROUPDELETEUSER, HandlerWhat.COMPANYGROUPDELETEUSER_ERROR, tag);
    }

    /**
     * A successful add reports under CARTLIST, the same code as a cart listing. A failure reports
     * under GOODSDETAIL_ERROR.
     */
    public void cartAddGoods(Handler handler, CartAddGoods cartAddGoods, String tag) {
        connection(handler, cartAddGoods, "/site/cartAddGoods.do", HandlerWhat.CARTLIST, HandlerWhat.GOODSDETAIL_ERROR, tag);
    }

    public void cartList(Handler handler, CartList cartList, String tag) {
        connection(handler, cartList, "/site/cartList.do", HandlerWhat.CARTLIST, HandlerWhat.CARTLIST_ERROR, tag);
    }

    /**
     * Delete and edit have their own success codes but share CARTLIST_ERROR with the cart listing.
     */
    public void cartDeleteGoods(Handler handler, CartList cartList, String tag) {
        connection(handler, cartList, "/site/cartDeleteGoods.do", HandlerWhat.CARTDELETEGOODS, HandlerWhat.CARTLIST_ERROR, tag);
    }

    public void cartEditGoods(Handler handler, CartList cartList, String tag) {
        connection(handler, cartList, "/site/cartEditGoods.do", HandlerWhat.CARTEDITGOODS, HandlerWhat.CARTLIST_ERROR, tag);
    }

    /**
     * Confirming the cart and placing personal or company cart orders all succeed under
     * PLACEPERSONALCARTORDER and fail under CARTLIST_ERROR.
     */
    public void cartListConfirm(Handler handler, PlacePersonalCartOrder placePersonalCartOrder, String tag) {
        connection(handler, placePersonalCartOrder, "/site/cartListConfirm.do", HandlerWhat.PLACEPERSONALCARTORDER, HandlerWhat.CARTLIST_ERROR, tag);
    }

    public void placePersonalCartOrder(Handler handler, PlacePersonalCartOrder placePersonalCartOrder, String tag) {
        connection(handler, placePersonalCartOrder, "/site/placePersonalCartOrder.do", HandlerWhat.PLACEPERSONALCARTORDER, HandlerWhat.CARTLIST_ERROR, tag);
    }

    public void placeCompanyCartOrder(Handler handler, PlacePersonalCartOrder placePersonalCartOrder, String tag) {
        connection(handler, placePersonalCartOrder, "/site/placeCompanyCartOrder.do", HandlerWhat.PLACEPERSONALCARTORDER, HandlerWhat.CARTLIST_ERROR, tag);
    }

    /**
     * userAccount and scoreRecord post the same ScoreRecord bean to different paths.
     */
    public void userAccount(Handler handler, ScoreRecord scoreRecord, String tag) {
        connection(handler, scoreRecord, "/site/userAccount.do", HandlerWhat.USERACCOUNT, HandlerWhat.USERACCOUNT_ERROR, tag);
    }

    public void scoreRecord(Handler handler, ScoreRecord scoreRecord, String tag) {
        connection(handler, scoreRecord, "/site/scoreRecord.do", HandlerWhat.SCORERECORD, HandlerWhat.SCORERECORD_ERROR, tag);
    }

    public void favourableList(Handler handler, FavourableList favourableList, String tag) {
        connection(handler, favourableList, "/site/favourableList.do", HandlerWhat.FAVOURABLELIST, HandlerWhat.FAVOURABLELIST_ERROR, tag);
    }

    /**
     * An action reply arrives under FAVOURABLELIST, the same code as a listing, so a handler
     * treats the two alike.
     */
    public void favourableAction(Handler handler, FavourableAction favourableAction, String tag) {
        connection(handler, favourableAction, "/site/favourableAction.do", HandlerWhat.FAVOURABLELIST, HandlerWhat.FAVOURABLELIST_ERROR, tag);
    }

    public void favourableGet(Handler handler, FavourableGet favourableGet, String tag) {
        connection(handler, favourableGet, "/site/favourableGet.do", HandlerWhat.FAVOURABLEGET, HandlerWhat.FAVOURABLEGET_ERROR, tag);
    }

    public void devicesData(Handler handler, DevicesData devicesData, String tag) {
        connection(handler, devicesData, "/site/devicesData.do", HandlerWhat.DEVICESDATA, HandlerWhat.DEVICESDATA_ERROR, tag);
    }

    /**
     * Loads url into imageView through Volley's ImageRequest. The decoded bitmap is scaled to fit
     * within maxWidth by maxHeight, where 0 leaves that side unbounded, and is decoded in
     * decodeConfig.
     */
    public void imageLoaderCache(String url, ImageView imageView, int maxWidth, int maxHeight, Bitmap.Config decodeConfig) {
        ImageRequest imgRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            public void onResponse(Bitmap response) {
                // Volley delivers responses on the main thread, so the view can be updated
                // directly here.
                imageView.setImageBitmap(response);
            }
        }, maxWidth, maxHeight, decodeConfig, new Response.ErrorListener() {
            // Failures are dropped, and the view keeps whatever image it showed before.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Unlike connection, this sets no tag, so cancel with a caller's tag never removes image
        // requests.
        mRequestQueue.add(imgRequest);
    }

    /**
     * Uses the five-argument connection, which creates a fresh tag. Keep the returned Object and
     * pass it to cancel to drop this request alone. url is a path appended to HOST.
     */
    public Object connectByBeanAndUrl(Handler handler, Object object, String url, int requestTag, int requestErrorTag){
        return connection(handler, object, url, requestTag, requestErrorTag);
    }

    /**
     * A new ImageLoader and a new BitmapCache are built on every call. Any reuse of bitmaps
     * between calls therefore depends on BitmapCache itself.
     */
    public void imageReq(final String url, ImageView imageView) {
        ImageLoader mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache(context));
        // The launcher icon serves as both the loading image and the error image.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, R.drawable.ic_launcher, R.drawable.ic_launcher);
        mImageLoader.get(url, listener);
    }

    /**
     * Behaves the same as imageLoaderCache: a scaled ImageRequest, silent failure and no tag.
     */
    public void imageLoader(String url, ImageView imageView, int maxWidth, int maxHeight, Bitmap.Config decodeConfig) {
        ImageRequest imgRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            public void onResponse(Bitmap response) {
                imageView.setImageBitmap(response);
            }
        }, maxWidth, maxHeight, decodeConfig, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        mRequestQueue.add(imgRequest);
    }

    /**
     * Unlike imageReq, the cache comes from BitmapCache.getInstance rather than a new BitmapCache.
     * The ImageLoader wrapping it is still new on each call.
     */
    public void imageNetworkImageView(String imageUrl, final NetworkImageView mNetworkImageView, int defaultImageResId, int errorImageResId) {
        BitmapCache mBitmapCache = BitmapCache.getInstance(context);
        ImageLoader mImageLoader = new ImageLoader(mRequestQueue, mBitmapCache);
        mNetworkImageView.setDefaultImageResId(defaultImageResId);
        mNetworkImageView.setErrorImageResId(errorImageResId);
        // This overwrites the view's own tag with the URL, so any earlier tag on the view is lost.
        mNetworkImageView.setTag(imageUrl);
        // NetworkImageView starts the load itself. It shows the default image until the bitmap
        // arrives and the error image if loading fails.
        mNetworkImageView.setImageUrl(imageUrl, mImageLoader);
    }

    /**
     * Volley compares tags by identity, so this cancels only requests tagged with this exact
     * object; an equal but distinct String does not match. Volley rejects a null tag with
     * IllegalArgumentException. Cancelled requests run neither listener, so the handler receives
     * no message for them.
     */
    public void cancel(Object tag){
        mRequestQueue.cancelAll(tag);
    }

    /**
     * Shared body of the endpoint methods. The bean becomes JSON right away on the caller's
     * thread, so changes made to it after this call never reach the server. The JSON is then
     * captured for getParams, and the two listeners turn the outcome into exactly one Message for
     * handler.
     */
    private void connection(Handler handler, Object object, String url, int requestTag, int requestErrorTag, Object tag) {
        final String json = gson.toJson(object);
        // Posts to HOST + url. Volley runs the request on its network thread and calls the
        // listeners below on the main thread.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HOST + url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Backtrack req;
                try {
                    JsonParser parser = new JsonParser();
                    // parse throws JsonSyntaxException on malformed text, and getAsJsonObject
                    // throws IllegalStateException when the top level is an array. Both end in the
                    // catch below.
                    JsonObject jsonObject = parser.parse(response).getAsJsonObject();
                    // A missing data member yields null rather than an error, and Backtrack
                    // receives that null. A data member that is not an array throws
                    // ClassCastException.
                    JsonArray jsonArray = jsonObject.getAsJsonArray("data");

                    // state and msg must both be present as primitives. A missing member causes a
                    // NullPointerException here, and a JSON null or an object makes getAsString
                    // throw; each goes to the error code. A numeric state is read as its text, so
                    // 1 becomes "1".
                    req = new Backtrack(jsonArray,
                            jsonObject.get("state").getAsString(),
                            jsonObject.get("msg").getAsString());
                } catch (RuntimeException e) {
                    // A body that is not the {state,msg,data:[…]} reply is reported like a failed request.
                    Message msg = Message.obtain();
                    // obj is a String here but a Backtrack on success, so handlers must switch on
                    // what before casting obj.
                    msg.what = requestErrorTag;
                    msg.obj = "网络异常，请检查数据连接！";
                    handler.sendMessage(msg);
                    // Returning stops the success message below from also being sent, which keeps
                    // it to one message per reply.
                    return;
                }

                // Message.obtain takes a message from the platform pool. It runs on the handler's
                // own looper thread, which is the main thread only if the handler was created
                // there.
                Message msg = Message.obtain();
                msg.what = requestTag;
                msg.obj = req;
                handler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers timeouts, missing connections and status codes outside 200–299. obj
                // carries the same text as a parse failure, so the handler cannot tell the two
                // apart.
                Message msg = Message.obtain();
                msg.what = requestErrorTag;
                msg.obj = "网络异常，请检查数据连接！";
                handler.sendMessage(msg);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map into the POST body as
                // application/x-www-form-urlencoded, giving param=<url-encoded JSON>. The map is
                // built when the body is needed, from the json text captured above.
                Map<String, String> map = new HashMap<String, String>();
                map.put("param", json);
                return map;
            }
        };
        // Volley matches this tag by identity when cancelling. The caller must later pass the same
        // object, not an equal copy, to cancel or onStopAllRequestQueue.
        stringRequest.setTag(tag);
        // Adding the request to the queue sends it. The method returns before any reply, and the
        // reply arrives only through handler.
        mRequestQueue.add(stringRequest);
    }

    /**
     * Same request and reply handling as the six-argument connection. Only the tagging and the
     * return value differ, so changes to reply parsing belong in both bodies.
     */
    private Object connection(Handler handler, Object object, String url, int requestTag, int requestErrorTag) {
        final String json = gson.toJson(object);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HOST + url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Backtrack req;
                try {
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(response).getAsJsonObject();
                    JsonArray jsonArray = jsonObject.getAsJsonArray("data");
                    // Same parsing rules as above. A missing data member yields null, and a
                    // missing or non-primitive state or msg goes to the error code.
                    req = new Backtrack(jsonArray,
                            jsonObject.get("state").getAsString(),
                            jsonObject.get("msg").getAsString());
                } catch (RuntimeException e) {
                    // A body that is not the {state,msg,data:[…]} reply is reported like a failed request.
                    Message message = Message.obtain();
                    message.what = requestErrorTag;
                    message.obj = "网络异常，请检查数据连接！";
                    handler.sendMessage(message);
                    return;
                }

                Message message = Message.obtain();
                message.what = requestTag;
                message.obj = req;
                handler.sendMessage(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same fixed text as the parse-failure branch, under the same error code.
                Message message = Message.obtain();
                message.what = requestErrorTag;
                message.obj = "网络异常，请检查数据连接！";
                handler.sendMessage(message);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("param", json);
                return map;
            }
        };
        // A tag of its own, so that the returned value cancels this request alone.
        stringRequest.setTag(new Object());
        mRequestQueue.add(stringRequest);

        // Returns the fresh Object set just above. It is the only reference to it, so if the
        // caller drops it, this request can no longer be cancelled by tag.
        return stringRequest.getTag();
    }

    /**
     * Does the same as cancel. It removes every queued request whose tag is this exact object, and
     * no listener runs for those requests afterward.
     */
    public void onStopAllRequestQueue(Object tag){
        mRequestQueue.cancelAll(tag);
    }
}
