/*
 * Part of a small working replacement of the Testin crash SDK, not the real SDK: the time of the current
 * report, stack-trace text and the Wi-Fi check.
 */
package com.testin.agent.e;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.PrintWriter;
import java.io.StringWriter;

public class g {
	/** Set by a(Long); a report built afterwards carries it as its time. */
	static volatile long time;

	/**
	 * Records the time of the event being reported (ms since the epoch); null means now.
	 */
	public static void a(Long eventTime) {
		time = eventTime != null ? eventTime : System.currentTimeMillis();
	}

	/**
	 * The throwable's stack trace with its causes, as printStackTrace writes it.
	 */
	public static String a(Throwable throwable) {
		StringWriter text = new StringWriter();
		PrintWriter writer = new PrintWriter(text);
		throwable.printStackTrace(writer);
		writer.flush();
		return text.toString();
	}

	/**
	 * True when the application's active network is a connected Wi-Fi.
	 */
	public static boolean h() {
		return b(com.testin.agent.a.h.b);
	}

	static boolean b(Context context) {
		NetworkInfo info = c.b(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
