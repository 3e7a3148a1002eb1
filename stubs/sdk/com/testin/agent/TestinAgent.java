/*
 * Part of a small working replacement of the Testin crash SDK, not the real SDK: the entry point.
 * init installs com.testin.agent.a.d as the process's default uncaught-exception handler.
 */
package com.testin.agent;

import android.content.Context;

import com.testin.agent.a.d;
import com.testin.agent.a.h;

public class TestinAgent {

	/**
	 * Keeps the application context and the configuration (init takes none, so the default applies:
	 * reports go out on any network), then makes d the default handler. d keeps the handler that was
	 * installed before it and passes each crash on to that one after reporting.
	 */
	public static void init(Context context) {
		h.b = context.getApplicationContext();
		h.a = new h(false);
		Thread.setDefaultUncaughtExceptionHandler(d.a(h.b));
	}
}
