/*
 * Fetches the application's Network once, when the object is constructed.
 */
package com.ul.truckman.util;

import android.app.Activity;

import com.ul.truckman.YDTApplication;
import com.ul.truckman.frame.Network;

/**
 * Volley access for a screen: the application's Network (one request queue and image cache for
 * the whole app), looked up from the activity it serves.
 */
public class VolleyUtil {
    private final Network network;

    public VolleyUtil(Activity activity) {
        // The cast requires the app's Application to be a YDTApplication; with any other class,
        // construction throws ClassCastException.
        network = ((YDTApplication) activity.getApplication()).getNetwork();
    }
}
