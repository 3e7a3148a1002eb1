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

public class Network {
    public static final String HOST = "http://app.shop.example:8810";
    private Context context;

    public Gson gson = new Gson();

    private Network(Context context) {
        this.context = context.getApplicationContext();
        this.mRequestQueue = Volley.newRequestQueue(context);
    }

    private static Network network;

    public static Network getInstance(Context context) {
        if (network == null)
            network = new Network(context);
        return network;
    }

    private RequestQueue mRequestQueue;

    public void versionUpdate(Handler handler, VersionUpdate versionUpdate, String tag) {
        connection(handler, versionUpdate, "/app/versionUpdate.do", 22, -22, tag);
    }

    public void getVerificationCode(Handler handler, VerificationCode verificationCode, String tag) {
        connection(handler, verificationCode, "/app/getVerificationCode.do", 1, -1, tag);
    }

    public void getVerificationCodeByForGetPsssword(Handler handler, VerificationCode verificationCode, String tag) {
        connection(handler, verificationCode, "/app/getVerificationCodeByForGetPsssword.do", 1, -1,tag);
    }

    public void register(Handler handler, Register register, String tag) {
        connection(handler, register, "/app/register.do", 2, -2,tag);
    }

    public void findResetPassword(Handler handler, FindResetPassword findResetPassword, String tag) {
        connection(handler, findResetPassword, "/app/findResetPassword.do", 20, -20,tag);
    }

    public void changePassword(Handler handler, ChangePassword changePassword, String tag) {
        connection(handler, changePassword, "/app/changePassword.do", 21, -21,tag);
    }

    public void personalInfoSearch(Handler handler, PersonalInfoSearch personalInfoSearch, String tag) {
        connection(handler, personalInfoSearch, "/app/personalInfoSearch.do", 34, -34,tag);
    }

    public void personalInfoVerification(Handler handler, NoticeInfoListPersonal noticeInfoListPersonal, String tag) {
        connection(handler, noticeInfoListPersonal, "/app/personalInfoVerification.do", 33, -33,tag);
    }

    public void companyInfoSearch(Handler handler, NoticeInfoListPersonal noticeInfoListPersonal, String tag) {
        connection(handler, noticeInfoListPersonal, "/app/companyInfoSearch.do", 50, -50,tag);
    }

    public void companyInfo(Handler handler, PersonalInfoSearch personalInfoSearch, String tag) {
        connection(handler, personalInfoSearch, "/app/companyInfo.do", 3, -3,tag);
    }

    public void companyInfo(Handler handler, CompanyInfo companyInfo, String tag) {
        connection(handler, companyInfo, "/app/companyInfo.do", 3, -3,tag);
    }

    public void personalInfo(Handler handler, PersonalInfo personalInfo, String tag) {
        connection(handler, personalInfo, "/app/personalInfo.do", 14, -14,tag);
    }

    public void login(Handler handler, User user, String tag) {
        connection(handler, user, "/app/login.do", 4, -4,tag);
    }

    public void getNoticeInfoListPersonal(Handler handler, NoticeInfoListPersonal noticeInfoListPersonal, String tag) {
        connection(handler, noticeInfoListPersonal, "/site/getNoticeInfoListPersonal.do", 29, -29,tag);
    }

    public void getNoticeInfoDetail(Handler handler, NoticeInfoDetail noticeInfoDetail, String tag) {
        connection(handler, noticeInfoDetail, "/site/getNoticeInfoDetail.do", 31, -31,tag);
    }

    public void getExtensionInfoList(Handler handler, NoticeInfoListPersonal noticeInfoListPersonal, String tag) {
        connection(handler, noticeInfoListPersonal, "/site/getExtensionInfoList.do", 30, -30,tag);
    }

    public void extensionInfoStatistics(Handler handler, ExtensionInfoStatistics extensionInfoStatistics, String tag) {
        connection(handler, extensionInfoStatistics, "/site/extensionInfoStatistics.do", 32, -32,tag);
    }

    public void advertisementList(Handler handler, String tag) {
        connection(handler, null, "/site/advertisementList.do", 5, -5,tag);
    }

    public void goodsAdvertisementList(Handler handler, String tag) {
        connection(handler, null, "/site/goodsAdvertisementList.do", 6, -6,tag);
    }

    public void goodsList(Handler handler, CommodityList commodityList, String tag) {
        connection(handler, commodityList, "/site/goodsList.do", 7, -7,tag);
    }

    public void goodsDetail(Handler handler, GoodsDetail goodsDetail, String tag) {
        connection(handler, goodsDetail, "/site/goodsDetail.do", 8, -8,tag);
    }

    public void goodsSearch(Handler handler, CommodityList commodityList, String tag) {
        connection(handler, commodityList, "/site/goodsSearch.do", 9, -9,tag);
    }

    public void serviceCenterListRefresh(Handler handler, ServiceCenter serviceCenter, String tag) {
        connection(handler, serviceCenter, "/site/serviceCenterList.do", 10, -10,tag);
    }

    public void serviceCenterListLoad(Handler handler, ServiceCenter serviceCenter, String tag) {
        connection(handler, serviceCenter, "/site/serviceCenterList.do", 13, -10,tag);
    }

    public void serviceCenterDetail(Handler handler, ServiceCenterDetail serviceCenterDetail, String tag) {
        connection(handler, serviceCenterDetail, "/site/serviceCenterDetail.do", 11, -11,tag);
    }

    public void serviceCenterSearchRefresh(Handler handler, ServiceCenterSearch serviceCenterSearch, String tag) {
        connection(handler, serviceCenterSearch, "/site/serviceCenterSearch.do", 12, -12,tag);
    }

    public void serviceCenterSearchLoad(Handler handler, ServiceCenterSearch serviceCenterSearch, String tag) {
        connection(handler, serviceCenterSearch, "/site/serviceCenterSearch.do", 25, -12,tag);
    }

    public void placePersonalOrder(Handler handler, PlacePersonalOrder placePersonalOrder, String tag) {
        connection(handler, placePersonalOrder, "/site/placePersonalOrder.do", 15, -15,tag);
    }

    public void placeCompanyOrder(Handler handler, PlaceCompanyOrder placePersonalOrder, String tag) {
        connection(handler, placePersonalOrder, "/site/placeCompanyOrder.do", 15, -15,tag);
    }

    public void personalOrderList(Handler handler, PersonalOrderList personalOrderList, String tag) {
        connection(handler, personalOrderList, "/site/personalOrderList.do", 16, -16,tag);
    }

    public void personalAuthOrderList(Handler handler, PersonalOrderList personalOrderList, String tag) {
        connection(handler, personalOrderList, "/site/personalAuthOrderList.do", 16, -16,tag);
    }

    public void companyOrderList(Handler handler, CompanyOrderList companyOrderList, String tag) {
        connection(handler, companyOrderList, "/site/companyOrderList.do", 45, -45,tag);
    }

    public void companyAuthOrderList(Handler handler, CompanyOrderList companyOrderList, String tag) {
        connection(handler, companyOrderList, "/site/companyAuthOrderList.do", 45, -45,tag);
    }

    public void companyOrderAuthRecordList(Handler handler, CompanyOrderAuthRecordList companyOrderList, String tag) {
        connection(handler, companyOrderList, "/site/companyOrderAuthRecordList.do", 47, -47,tag);
    }

    public void placeCompanyAuthOrder(Handler handler, PlaceCompanyAuthOrder placeCompanyAuthOrder, String tag) {
        connection(handler, placeCompanyAuthOrder, "/site/placeCompanyAuthOrder.do", 46, -46,tag);
    }

    public void personalOrderDetail(Handler handler, PersonalOrderDetail personalOrderDetail, String tag) {
        connection(handler, personalOrderDetail, "/site/personalOrderDetail.do", 17, -17,tag);
    }

    public void companyAuthOrderDetail(Handler handler, PersonalOrderDetail personalOrderDetail, String tag) {
        connection(handler, personalOrderDetail, "/site/companyAuthOrderDetail.do", 17, -17,tag);
    }

    public void personalAuthOrderDetail(Handler handler, PersonalOrderDetail personalOrderDetail, String tag) {
        connection(handler, personalOrderDetail, "/site/personalAuthOrderDetail.do", 17, -17,tag);
    }

    public void companyOrderDetail(Handler handler, PersonalOrderDetail personalOrderDetail, String tag) {
        connection(handler, personalOrderDetail, "/site/companyOrderDetail.do", 17, -17,tag);
    }

    public void personalOrderRefund(Handler handler, PersonalOrderDetail personalOrderDetail, String tag) {
        connection(handler, personalOrderDetail, "/site/personalOrderRefund.do", 23, -18,tag);
    }

    public void companyOrderRefund(Handler handler, PersonalOrderDetail personalOrderDetail, String tag) {
        connection(handler, personalOrderDetail, "/site/companyOrderRefund.do", 23, -18,tag);
    }

    public void companyOrderRefundDetail(Handler handler, PersonalOrderDetail personalOrderDetail, String tag) {
        connection(handler, personalOrderDetail, "/site/companyOrderRefundDetail.do", 48, -48,tag);
    }

    public void personalOrderCancel(Handler handler, PersonalOrderDetail personalOrderDetail, String tag) {
        connection(handler, personalOrderDetail, "/site/personalOrderCancel.do", 18, -18,tag);
    }

    public void companyOrderCancel(Handler handler, PersonalOrderDetail personalOrderDetail, String tag) {
        connection(handler, personalOrderDetail, "/site/companyOrderCancel.do", 18, -18,tag);
    }

    public void companyAuthOrderCannel(Handler handler, PersonalOrderDetail personalOrderDetail, String tag) {
        connection(handler, personalOrderDetail, "/site/companyAuthOrderCannel.do", 18, -18,tag);
    }

    public void personalOrderDelete(Handler handler, PersonalOrderDetail personalOrderDetail, String tag) {
        connection(handler, personalOrderDetail, "/site/personalOrderDelete.do", 24, -18,tag);
    }

    public void companyOrderDelete(Handler handler, PersonalOrderDetail personalOrderDetail, String tag) {
        connection(handler, personalOrderDetail, "/site/companyOrderDelete.do", 24, -18,tag);
    }

    public void companyAuthOrderDelete(Handler handler, PersonalOrderDetail personalOrderDetail, String tag) {
        connection(handler, personalOrderDetail, "/site/authOrderDelete.do", 24, -18,tag);
    }

    public void personalAuthOrderDelete(Handler handler, PersonalOrderDetail personalOrderDetail, String tag) {
        connection(handler, personalOrderDetail, "/site/authOrderDelete.do", 24, -18,tag);
    }

    public void appWxPayController(Handler handler, AppWxPayController appWxPayController, String tag) {
        connection(handler, appWxPayController, "/appWxPayController/wxpay.do", 19, -19,tag);
    }

    public void getPayInFo(Handler handler, AppWxPayController appWxPayController, String tag) {
        connection(handler, appWxPayController, "/site/getPayInFo.do", 57, -57,tag);
    }

    public void pushInformationVerify(Handler handler, PushInformationVerify pushInformationVerify, String tag) {
        connection(handler, pushInformationVerify, "/site/pushInformationVerify.do", 26, -26,tag);
    }

    public void personalOrderTradingConfirm(Handler handler, PushInformationVerify pushInformationVerify, String tag) {
        connection(handler, pushInformationVerify, "/site/personalOrderTradingConfirm.do", 27, -18,tag);
    }

    public void personalAuthOrderTradingConfirm(Handler handler, PushInformationVerify pushInformationVerify, String tag) {
        connection(handler, pushInformationVerify, "/site/personalAuthOrderTradingConfirm.do", 27, -18,tag);
    }

    public void personalOrderTradingCancel(Handler handler, PushInformationVerify pushInformationVerify, String tag) {
        connection(handler, pushInformationVerify, "/site/personalOrderTradingCancel.do", 28, -18,tag);
    }

    public void personalAuthOrderTradingCancel(Handler handler, PushInformationVerify pushInformationVerify, String tag) {
        connection(handler, pushInformationVerify, "/site/personalAuthOrderTradingCancel.do", 28, -18,tag);
    }

    public void codeVerify(Handler handler, CodeVerify codeVerify, String tag) {
        connection(handler, codeVerify, "/site/codeVerify.do", 35, -35,tag);
    }

    public void aboutBusiness(Handler handler, AboutBusiness aboutBusiness, String tag) {
        connection(handler, aboutBusiness, "/site/aboutBusiness.do", 36, -36,tag);
    }

    public void companyGroupUserList(Handler handler, CompanyGroupUserList companyGroupUserList, String tag) {
        connection(handler, companyGroupUserList, "/site/companyGroupUserList.do", 38, -38,tag);
    }

    public void companyGroupList(Handler handler, CompanyAddGroup companyAddGroup, String tag) {
        connection(handler, companyAddGroup, "/site/companyGroupList.do", 49, -49,tag);
    }

    public void companyAddGroup(Handler handler, CompanyAddGroup companyAddGroup, String tag) {
        connection(handler, companyAddGroup, "/site/companyAddGroup.do", 37, -37,tag);
    }

    public void companyGroupDelete(Handler handler, CompanyGroupDelete companyGroupDelete, String tag) {
        connection(handler, companyGroupDelete, "/site/companyGroupDelete.do", 40, -40,tag);
    }

    public void companyGroupReName(Handler handler, CompanyGroupReName companyGroupReName, String tag) {
        connection(handler, companyGroupReName, "/site/companyGroupReName.do", 42, -42,tag);
    }

    public void companySearchUser(Handler handler, CompanySearchUser companySearchUser, String tag) {
        connection(handler, companySearchUser, "/site/companySearchUser.do", 43, -43,tag);
    }

    public void companyGroupAddUser(Handler handler, CompanyGroupAddUser companyGroupAddUser, String tag) {
        connection(handler, companyGroupAddUser, "/site/companyGroupAddUser.do", 44, -44,tag);
    }

    public void companyGroupMoveUser(Handler handler, CompanyGroupMoveUser companyGroupMoveUser, String tag) {
        connection(handler, companyGroupMoveUser, "/site/companyGroupMoveUser.do", 39, -39,tag);
    }

    public void companyGroupDeleteUser(Handler handler, CompanyGroupDeleteUser companyGroupDeleteUser, String tag) {
        connection(handler, companyGroupDeleteUser, "/site/companyGroupDeleteUser.do", 41, -41,tag);
    }

    public void cartAddGoods(Handler handler, CartAddGoods cartAddGoods, String tag) {
        connection(handler, cartAddGoods, "/site/cartAddGoods.do", 51, -8,tag);
    }

    public void cartList(Handler handler, CartList cartList, String tag) {
        connection(handler, cartList, "/site/cartList.do", 51, -51,tag);
    }

    public void cartDeleteGoods(Handler handler, CartList cartList, String tag) {
        connection(handler, cartList, "/site/cartDeleteGoods.do", 52, -51,tag);
    }

    public void cartEditGoods(Handler handler, CartList cartList, String tag) {
        connection(handler, cartList, "/site/cartEditGoods.do", 53, -51,tag);
    }

    public void cartListConfirm(Handler handler, PlacePersonalCartOrder placePersonalCartOrder, String tag) {
        connection(handler, placePersonalCartOrder, "/site/cartListConfirm.do", 54, -51,tag);
    }

    public void placePersonalCartOrder(Handler handler, PlacePersonalCartOrder placePersonalCartOrder, String tag) {
        connection(handler, placePersonalCartOrder, "/site/placePersonalCartOrder.do", 54, -51,tag);
    }

    public void placeCompanyCartOrder(Handler handler, PlacePersonalCartOrder placePersonalCartOrder, String tag) {
        connection(handler, placePersonalCartOrder, "/site/placeCompanyCartOrder.do", 54, -51,tag);
    }

    public void userAccount(Handler handler, ScoreRecord scoreRecord, String tag) {
        connection(handler, scoreRecord, "/site/userAccount.do", 56, -56,tag);
    }

    public void scoreRecord(Handler handler, ScoreRecord scoreRecord, String tag) {
        connection(handler, scoreRecord, "/site/scoreRecord.do", 55, -55,tag);
    }

    public void favourableList(Handler handler, FavourableList favourableList, String tag) {
        connection(handler, favourableList, "/site/favourableList.do", 58, -58,tag);
    }

    public void favourableAction(Handler handler, FavourableAction favourableAction, String tag) {
        connection(handler, favourableAction, "/site/favourableAction.do", 58, -58,tag);
    }

    public void favourableGet(Handler handler, FavourableGet favourableGet, String tag) {
        connection(handler, favourableGet, "/site/favourableGet.do", 59, -59,tag);
    }

    public void devicesData(Handler handler, DevicesData devicesData, String tag) {
        connection(handler, devicesData, "/site/devicesData.do", 60, -60,tag);
    }

    public void imageLoaderCache(String url, ImageView imageView, int maxWidth, int maxHeight, Bitmap.Config decodeConfig) {
        ImageRequest imgRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            public void onResponse(Bitmap arg0) {
                imageView.setImageBitmap(arg0);
            }
        }, maxWidth, maxHeight, decodeConfig, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
            }
        });
        mRequestQueue.add(imgRequest);
    }

    public Object connectByBeanAndUrl(Handler handler, Object object, String url, int requestTag, int requestErrorTag){
        return connection(handler, object, url, requestTag, requestErrorTag);
    }

    public void imageReq(final String url, ImageView imageView) {
        ImageLoader mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache(context));
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, R.drawable.ic_launcher, R.drawable.ic_launcher);
        mImageLoader.get(url, listener);
    }

    public void imageLoader(String url, ImageView imageView, int maxWidth, int maxHeight, Bitmap.Config decodeConfig) {
        ImageRequest imgRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            public void onResponse(Bitmap arg0) {
                imageView.setImageBitmap(arg0);
            }
        }, maxWidth, maxHeight, decodeConfig, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
            }
        });
        mRequestQueue.add(imgRequest);
    }

    public void imageNetworkImageView(String imageUrl, final NetworkImageView mNetworkImageView, int defaultImageResId, int errorImageResId) {
        BitmapCache mBitmapCache = BitmapCache.getInstance(context);
        ImageLoader mImageLoader = new ImageLoader(mRequestQueue, mBitmapCache);
        mNetworkImageView.setDefaultImageResId(defaultImageResId);
        mNetworkImageView.setErrorImageResId(errorImageResId);
        mNetworkImageView.setTag(imageUrl);
        mNetworkImageView.setImageUrl(imageUrl, mImageLoader);
    }

    public void cancel(Object tag){
        mRequestQueue.cancelAll(tag);
    }

    private void connection(Handler handler, Object object, String url, int requestTag, int requestErrorTag, Object tag) {
        final String json = gson.toJson(object);
        final Map<String, String> params = new HashMap<String, String>();
        params.put("param", json);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HOST + url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Backtrack req;
                try {
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(response).getAsJsonObject();
                    JsonArray jsonArray = jsonObject.getAsJsonArray("data");

                    req = new Backtrack(jsonArray,
                            jsonObject.get("state").getAsString(),
                            jsonObject.get("msg").getAsString());
                } catch (RuntimeException e) {
                    // A body that is not the {state,msg,data:[…]} reply is reported like a failed request.
                    Message msg = Message.obtain();
                    msg.what = requestErrorTag;
                    msg.obj = "网络异常，请检查数据连接！";
                    handler.sendMessage(msg);
                    return;
                }

                Message msg = Message.obtain();
                msg.what = requestTag;
                msg.obj = req;
                handler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message msg = Message.obtain();
                msg.what = requestErrorTag;
                msg.obj = "网络异常，请检查数据连接！";
                handler.sendMessage(msg);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("param", json);
                return map;
            }
        };
        stringRequest.setTag(tag);
        mRequestQueue.add(stringRequest);
    }

    private Object connection(Handler handler, Object object, String url, int requestTag, int requestErrorTag) {
        final String json = gson.toJson(object);
        final Map<String, String> params = new HashMap<String, String>();
        params.put("param", json.toString());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HOST + url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Backtrack req;
                try {
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(response.toString()).getAsJsonObject();
                    JsonArray jsonArray = jsonObject.getAsJsonArray("data");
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
                Message message = Message.obtain();
                message.what = requestErrorTag;
                message.obj = "网络异常，请检查数据连接！";
                handler.sendMessage(message);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("param", json.toString());
                return map;
            }
        };
        // A tag of its own, so that the returned value cancels this request alone.
        stringRequest.setTag(new Object());
        mRequestQueue.add(stringRequest);

        return stringRequest.getTag();
    }

    public void onStopAllRequestQueue(Object tag){
        mRequestQueue.cancelAll(tag);
    }
}
