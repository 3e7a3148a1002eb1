/*
 * Part of a small working replacement of the Testin crash SDK, not the real SDK: the configuration in
 * force and the application context, both set by TestinAgent.init.
 */
package com.testin.agent.a;

import android.content.Context;

public class h {
	/** The configuration in force. */
	public static h a;
	/** The application context. */
	public static Context b;

	private final boolean reportOnlyWifi;

	public h(boolean reportOnlyWifi) {
		this.reportOnlyWifi = reportOnlyWifi;
	}

	/**
	 * True when reports may be uploaded on Wi-Fi only; on other networks they are then stored.
	 */
	public boolean isReportOnlyWifi() {
		return reportOnlyWifi;
	}
}
