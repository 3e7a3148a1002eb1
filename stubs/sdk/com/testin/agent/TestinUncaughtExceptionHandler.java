/*
 * Part of a small working replacement of the Testin crash SDK, not the real SDK: the app's own
 * callback after a crash report (com.testin.agent.a.d.uncaughtHandler).
 */
package com.testin.agent;

public interface TestinUncaughtExceptionHandler {

	/**
	 * Called by the crash handler 2 s after a crash was reported, instead of the handler that was
	 * installed before the SDK.
	 */
	void testinUncaughtException();
}
