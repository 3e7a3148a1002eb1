package com.testin.agent.a;

import android.content.Context;
import android.text.TextUtils;

import com.testin.agent.TestinUncaughtExceptionHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide crash handler. The constructor captures the previous default handler so a crash can
 * still be passed on to it after reporting.
 */
public class d implements Thread.UncaughtExceptionHandler {
	private static d instance = null;
	Context context;
	volatile boolean finished = false;
	boolean f = false;
	private Thread.UncaughtExceptionHandler previousHandler;
	public static TestinUncaughtExceptionHandler uncaughtHandler;

	private d(Context context) {
		this.context = context;
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * Lazy singleton without synchronization. Only the context from the first call is kept.
	 */
	public static d a(Context context) {
		if (instance == null) {
			instance = new d(context);
		}
		return instance;
	}

	/**
	 * Uploads reCrash together with one stored crash from db. On any non-upload path, reCrash goes
	 * to e.a.a(context, reCrash) instead. Once the try or the else branch is reached, finished is
	 * set, which releases the loop in a(int, String, String).
	 */
	void a(com.testin.agent.b.a reCrash) {
		com.testin.agent.c.m m = new com.testin.agent.c.m();
		com.testin.agent.b.c db = new com.testin.agent.b.c(context);
		com.testin.agent.c.m dbCrash = db.b();
		// Uploads only when e.c.a(context) holds and either g.h() holds or h.a does not restrict
		// reporting to Wi-Fi.
		if (com.testin.agent.e.c.a(context) && (com.testin.agent.e.g.h() || !h.a.isReportOnlyWifi())) {
			// Types other than 10 and 11 leave m unset, but it is still sent.
			switch (Integer.valueOf(reCrash.c())) {
			case 10:
				m.a("submit");
				m.b(com.testin.agent.e.a.a(reCrash));
				break;
			case 11:
				m.a("exception");
				m.b(com.testin.agent.e.a.b(reCrash));
				break;
			default:
				break;
			}
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(m.a());
			if (dbCrash != null)
				jsonArray.put(dbCrash.a());
			try {
				com.testin.agent.e.g.a((Long)null);
				int httpTimeout = com.testin.agent.e.d.j(context);
				String temp = k.a(com.testin.agent.e.c.a("/cpi/crash"), jsonArray.toString(), "submore",
						httpTimeout);
				if (!TextUtils.isEmpty(temp)) {
					JSONObject resJson = new JSONObject(temp);
					int stateCode = resJson.getInt("en");
					// An "en" of 0 means success and clears the stored crash. Any other code keeps
					// reCrash through e.a.a and calls db.b(-1).
					switch (stateCode) {
					case 0:
						if (dbCrash != null) {
							db.a(-1);
						}
						break;
					default:
						com.testin.agent.e.a.a(context, reCrash);
						if (dbCrash != null) {
							db.b(-1);
						}
						break;
					}
				} else {
					com.testin.agent.e.a.a(context, reCrash);
				}
			} catch (Exception ex) {
				com.testin.agent.e.a.a(context, reCrash);
				a(ex);
			} finally {
				// This runs even when the upload throws, so the waiting caller is always released
				// from here.
				finished = true;
			}
		} else {
			com.testin.agent.e.a.a(context, reCrash);
			finished = true;
		}

	}

	/**
	 * Best effort: every error in here is swallowed, so reporting an SDK error can never throw.
	 */
	public static void a(Exception ex) {
		try {
			if (com.testin.agent.e.g.h() || !h.a.isReportOnlyWifi()) {
				JSONObject tempJson = new JSONObject();
				tempJson.put("et", com.testin.agent.e.g.a(ex));
				String jsonString = tempJson.toString();
				if (com.testin.agent.e.c.a(h.b)) {
					k.a(com.testin.agent.e.c.a("/cpi/crash"), jsonString, "sdkcatch", 30000);
				}
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Blocks the caller, polling every 1 ms, until the worker thread sets finished. There is no timeout.
	 */
	public void a(int type, String crash, String info) {
		if (context == null) {
			a(new Exception("mContext is null"));
		} else {
			com.testin.agent.e.g.a((Long)null);
			new e(this, type, crash, info).start();
			// wait until the report thread has finished
			while (!this.finished) {
				try {
					Thread.sleep(1);
				} catch (Exception ex) {
					a(ex);
				}
			}
		}

	}

	/**
	 * Fire and forget, and skipped once f is set.
	 */
	public void b(int type, String crash, String info) {
		if (context != null && !f) {
			com.testin.agent.e.g.a((Long)null);
			new f(this, type, crash, info).start();
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// If a report has already completed, a further crash kills the process at once and nothing
		// below runs.
		if (finished) {
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			a(0, com.testin.agent.e.g.a(ex), "");
		}
		// When uncaughtHandler is registered, waits 2 s and calls it instead of the previous handler.
		// Otherwise the crash is chained to the handler captured in the constructor.
		if (uncaughtHandler != null) {
			try {
				Thread.sleep(2000);
			} catch (Exception sleepException) {
				a(sleepException);
			}
			uncaughtHandler.testinUncaughtException();
		} else {
			if (previousHandler != null) {
				previousHandler.uncaughtException(thread, ex);
			}
		}
	}

}
