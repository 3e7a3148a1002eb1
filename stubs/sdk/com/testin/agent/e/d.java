/*
 * Part of a small working replacement of the Testin crash SDK, not the real SDK: how a report goes out.
 */
package com.testin.agent.e;

import android.content.Context;

public class d {

	/**
	 * 0: upload the report now (the network is up), 1: store it for a later upload (no network).
	 */
	public static int b(Context context) {
		return c.a(context) ? 0 : 1;
	}

	/**
	 * Connect and read timeout of an upload in ms: 15 s on Wi-Fi, 30 s on other networks.
	 */
	public static int j(Context context) {
		return g.b(context) ? 15000 : 30000;
	}
}
