/*
 * Stand-in for the Baidu location SDK's LocationClient (not the real SDK; no Baidu location service).
 * It reads the device's position from Android's LocationManager: the last known location of the
 * GPS provider, else of the network provider (tests and the start set it through Robolectric's
 * ShadowLocationManager.setLastKnownLocation). start() and requestLocation() post a report to the
 * main thread; each registered BDLocationListener gets a BDLocation of that fix. When neither
 * provider has a fix (or location permission is missing) nothing is reported. With a scan span of
 * 1000 ms or more the client reports again every span while started.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = readLocation();
            if (location != null) {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        }
    };

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            report.run();
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(scan);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }

    /** Asks for one report now. Returns 0 when the request was taken, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.post(report);
        return 0;
    }

    private BDLocation readLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        String[] providers;
        switch (option.locationMode) {
            case Hight_Accuracy:
            default:
                providers = new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
                break;
        }
        for (String provider : providers) {
            Location fix;
            try {
                fix = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                fix = null;
            } catch (IllegalArgumentException e) {
                fix = null;
            }
            if (fix != null) {
                BDLocation location = new BDLocation();
                location.setLatitude(fix.getLatitude());
                location.setLongitude(fix.getLongitude());
                location.setRadius(fix.getAccuracy());
                return location;
            }
        }
        return null;
    }
}
