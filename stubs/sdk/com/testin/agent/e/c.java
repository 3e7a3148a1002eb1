/*
 * Part of a small working replacement of the Testin crash SDK, not the real SDK: the network state and
 * the collector's address (the backend replacement; its host maps to this machine in tests).
 */
package com.testin.agent.e;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class c {
	private static final String BASE_URL = "http://app.shop.example:8810";

	/**
	 * True when the active network is connected.
	 */
	public static boolean a(Context context) {
		NetworkInfo info = b(context);
		return info != null && info.isConnected();
	}

	/**
	 * The collector's URL for path (e.g. "/cpi/crash").
	 */
	public static String a(String path) {
		return BASE_URL + path;
	}

	/**
	 * The active network, or null when there is none. The crash handler waits for its worker without a
	 * timeout, so a host app without ACCESS_NETWORK_STATE counts as offline instead of throwing.
	 */
	static NetworkInfo b(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			return manager.getActiveNetworkInfo();
		} catch (SecurityException ex) {
			return null;
		}
	}
}
