/*
 * Part of a small working replacement of the Testin crash SDK, not the real SDK: builds a report, turns
 * it into the JSON that is uploaded, and stores it.
 */
package com.testin.agent.e;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class a {

	/**
	 * A report of the crash text and info, with the time recorded by g.a(Long) and the app's and
	 * device's names and versions.
	 */
	public static com.testin.agent.b.a a(Context context, int level, int type, String tag, String crash,
			String info) {
		String versionName = null;
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException ex) {
			com.testin.agent.a.d.a(ex);
		}
		return new com.testin.agent.b.a(level, type, tag, crash, info, g.time, context.getPackageName(),
				versionName, Build.MODEL, Build.VERSION.RELEASE);
	}

	/**
	 * JSON of a crash report (action "submit"): the common fields and the level.
	 */
	public static JSONObject a(com.testin.agent.b.a report) {
		return toJson(report, "level", report.level);
	}

	/**
	 * JSON of an exception report (action "exception"): the common fields and the tag.
	 */
	public static JSONObject b(com.testin.agent.b.a report) {
		return toJson(report, "tag", report.tag);
	}

	/**
	 * Stores the report in the file of com.testin.agent.b.c, under the action and JSON it is to be
	 * uploaded with later. Errors go to d.a(Exception); nothing is thrown.
	 */
	public static void a(Context context, com.testin.agent.b.a report) {
		if (report.c() == 11) {
			new com.testin.agent.b.c(context).a("exception", b(report));
		} else {
			new com.testin.agent.b.c(context).a("submit", a(report));
		}
	}

	private static JSONObject toJson(com.testin.agent.b.a report, String key, Object value) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", report.c());
			json.put("time", report.time);
			json.put("package", report.packageName);
			json.put("versionName", report.versionName);
			json.put("model", report.model);
			json.put("os", report.osVersion);
			json.put("stack", report.crash);
			json.put("info", report.info);
			json.put(key, value);
		} catch (JSONException ignored) {
			// put throws only for a null name or a number that is not finite
		}
		return json;
	}
}
