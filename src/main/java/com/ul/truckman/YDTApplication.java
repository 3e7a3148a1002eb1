/*
 * Process-wide Application subclass that other code reaches through getInstance or by casting
 * getApplication. onCreate records the singleton, then starts JPush, the activity manager, the
 * shared Network object, the map SDK, high-accuracy location monitoring and TestinAgent. The other
 * fields are state shared between screens through plain getters and setters, which hold whatever
 * was last set.
 */
package com.ul.truckman;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.testin.agent.TestinAgent;
import com.ul.truckman.frame.LBSLocation;
import com.ul.truckman.frame.Network;
import com.ul.truckman.model.dto.PersonCommodity;
import com.ul.truckman.util.BaseActivityManager;

public class YDTApplication extends Application {
    /**
     * Assigned in onCreate, so getInstance returns null until the Application has been created.
     */
    private static YDTApplication application;
    public BDLocation currlocation = null;
    private BaseActivityManager baseActivityManager = null;
    private Network network = null;
    /**
     * TruckMainActivity reads this to switch tabs, so it must be set before any of those taps
     * happen.
     */
    private HomeMainActivity homeMainActivity;
    private MeActivity meActivity;
    private int PayType = 0;
    private MapFragment fragment;
    /**
     * action and conditions start as empty strings, while orderId, personCommodity, fragment and
     * currlocation stay null until their setters run.
     */
    private String action = "";
    private String conditions = "";
    private String orderId;
    private PersonCommodity personCommodity;

    public String getConditions() {
        return conditions;
    }

    public void setConditions(String conditions) {
        this.conditions = conditions;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getPayType() {
        return PayType;
    }

    public void setPayType(int payType) {
        PayType = payType;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public PersonCommodity getPersonCommodity() {
        return personCommodity;
    }

    public void setPersonCommodity(PersonCommodity personCommodity) {
        this.personCommodity = personCommodity;
    }

    public static YDTApplication getInstance() {
        return application;
    }


    public HomeMainActivity getHomeMainActivity() {
        return homeMainActivity;
    }

    public void setHomeMainActivity(HomeMainActivity homeMainActivity) {
        this.homeMainActivity = homeMainActivity;
    }

    public MeActivity getMeActivity() {
        return meActivity;
    }

    public void setMeActivity(MeActivity meActivity) {
        this.meActivity = meActivity;
    }

    public Network getNetwork() {
        return network;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    public BaseActivityManager getBaseActivityManager() {
        return baseActivityManager;
    }

    public void setBaseActivityManager(BaseActivityManager baseActivityManager) {
        this.baseActivityManager = baseActivityManager;
    }

    public BDLocation getCurrlocation() {
        return currlocation;
    }

    public void setCurrlocation(BDLocation currlocation) {
        this.currlocation = currlocation;
    }

    public MapFragment getFragment() {
        return fragment;
    }

    public void setFragment(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the SDKs start, so getInstance already works for anything they trigger
        // during setup.
        application = this;
        JPushInterface.setDebugMode(false);    // 关闭 JPush 调试日志
        JPushInterface.init(this);            // 初始化 JPush
        baseActivityManager = BaseActivityManager.getScreenManager();
        // This single Network object carries TruckMainActivity's advertisement request and its
        // tag-based cancel.
        network = Network.getInstance(getBaseContext());
        SDKInitializer.initialize(this);
        // Starts monitoring but does not fill currlocation; that field stays null until
        // setCurrlocation is called.
        LBSLocation.getInstance(this).startMonitor(
                LocationClientOption.LocationMode.Hight_Accuracy);
        TestinAgent.init(this);
    }

}
