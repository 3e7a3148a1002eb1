/*
 * Stand-in for the Baidu map SDK's SDKInitializer (not the real SDK). initialize(Context) keeps the
 * application context; the map stand-ins use it where the SDK has no context of its own
 * (BitmapDescriptorFactory.fromResource decodes the app's resources with it).
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** For the other map stand-ins: the context given to initialize, or null before it ran. */
    public static Context getContext() {
        return appContext;
    }
}
