/*
 * Keeps one Baidu LocationClient per application context and passes each fix it delivers on to the
 * rest of the app. getInstance builds or replaces the shared instance. startMonitor applies a mode
 * and a 5000 ms scan span, then either starts the client or, if it is already running, asks for a
 * fix at once. Fixes arrive in the inner listener, which stores them on YDTApplication before
 * touching any map.
 */
package com.ul.truckman.frame;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ul.truckman.MapFragment;
import com.ul.truckman.YDTApplication;

/**
 * 定位：wraps Baidu's LocationClient for the whole app. Each fix becomes the application's current
 * location (service-centre distances, navigation, the map) and moves the map's own marker when a
 * map is shown. Started by the application, stopped when the home screen goes.
 */
public class LBSLocation {
    /**
     * 定位间隔（毫秒）
     */
    private static final int SCAN_SPAN = 5000;

    /**
     * The one shared instance; getInstance replaces it rather than reusing it when the application
     * context differs.
     */
    private static LBSLocation lbsLocation;
    /**
     * Kept so getInstance can compare it by identity with the caller's application context.
     */
    private final Context appContext;
    private final LocationClient locationClient;
    private final MyLocationListener myListener = new MyLocationListener();

    private LBSLocation(Context appContext) {
        this.appContext = appContext;
        locationClient = new LocationClient(appContext);
        locationClient.registerLocationListener(myListener);
    }

    /**
     * One instance per application object; a new application gets a new client bound to it.
     */
    public static LBSLocation getInstance(Context context) {
        // Falls back to the given context when there is no application context, so the client is
        // never built on null.
        Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (lbsLocation == null || lbsLocation.appContext != appContext) {
            // Stops the replaced client first so it no longer delivers fixes beside the new one.
            if (lbsLocation != null) {
                lbsLocation.stopMonitor();
            }
            lbsLocation = new LBSLocation(appContext);
        }
        return lbsLocation;
    }

    /**
     * 开始定位
     */
    public void startMonitor(LocationClientOption.LocationMode mode) {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(mode);
        // 5000 ms asks for a repeating fix every 5 seconds, not a single one.
        option.setScanSpan(SCAN_SPAN);
        locationClient.setLocOption(option);
        // A second call while running only applies the new option and requests a fix, instead of
        // starting twice.
        if (!locationClient.isStarted()) {
            locationClient.start();
        } else {
            locationClient.requestLocation();
        }
    }

    /**
     * 停止定位
     */
    public void stopMonitor() {
        if (locationClient.isStarted()) {
            locationClient.stop();
        }
    }

    private class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null callback is ignored, so the last stored location stays in place.
            if (location == null) {
                return;
            }
            YDTApplication app = YDTApplication.getInstance();
            app.setCurrlocation(location);
            // Null when no map is shown; the location has already been stored above, so nothing is
            // lost.
            MapFragment fragment = app.getFragment();
            if (fragment != null) {
                fragment.addMyMarker(location);
            }
        }
    }
}
