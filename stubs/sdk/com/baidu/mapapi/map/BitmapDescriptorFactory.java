/*
 * Stand-in for the Baidu map SDK's BitmapDescriptorFactory (not the real SDK): fromResource loads a
 * drawable resource of the app with the context given to SDKInitializer.initialize (which must have
 * run, as with the real SDK).
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.baidu.mapapi.SDKInitializer;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        Context context = SDKInitializer.getContext();
        if (context == null) {
            throw new IllegalStateException("SDKInitializer.initialize(Context) has not been called");
        }
        return new BitmapDescriptor(ContextCompat.getDrawable(context, resourceId));
    }
}
