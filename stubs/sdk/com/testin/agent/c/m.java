/*
 * Part of a small working replacement of the Testin crash SDK, not the real SDK: the envelope of one
 * report in an upload, {"action": ..., "data": {...}}.
 */
package com.testin.agent.c;

import org.json.JSONException;
import org.json.JSONObject;

public class m {
	private String action;
	private JSONObject data;

	/**
	 * "submit" for a crash, "exception" for an exception.
	 */
	public void a(String action) {
		this.action = action;
	}

	/**
	 * The report's JSON.
	 */
	public void b(JSONObject data) {
		this.data = data;
	}

	/**
	 * The envelope as JSON; a part that was never set is left out.
	 */
	public JSONObject a() {
		JSONObject json = new JSONObject();
		try {
			json.put("action", action);
			json.put("data", data);
		} catch (JSONException ignored) {
			// put throws only for a null name or a number that is not finite
		}
		return json;
	}
}
