/*
 * Part of a small working replacement of the Testin crash SDK, not the real SDK: the worker of
 * d.b(int, String, String), a variant of e that nobody waits for.
 */
package com.testin.agent.a;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

class f extends Thread {
	final d owner;
	final int level;
	final String crash;
	final String info;

	/**
	 * Marks the owner at once (d.f), so d.b sends one report per process.
	 */
	f(d owner, int level, String crash, String info) {
		this.owner = owner;
		this.level = level;
		this.crash = crash;
		this.info = info;
		owner.f = true;
	}

	/**
	 * Builds the report like e does, then uploads it (mode 0) or stores it (mode 1). The upload is its
	 * own, not d.a(report): that one sets d.e, which would make the next crash end the process without a
	 * report.
	 */
	@Override
	public void run() {
		Context context = owner.d_2;
		com.testin.agent.b.a data = com.testin.agent.e.a.a(context, level, 10, "", crash, info);
		if (com.testin.agent.e.d.b(context) == 0) {
			upload(context, data);
		} else {
			com.testin.agent.e.a.a(context, data);
		}
	}

	/**
	 * Same rules as d.a(report): upload when the network is up and Wi-Fi is not required or present;
	 * a reply other than {"en":0}, an empty reply or an error stores the report instead.
	 */
	private void upload(Context context, com.testin.agent.b.a data) {
		if (com.testin.agent.e.c.a(context)
				&& (com.testin.agent.e.g.h() || !h.a.isReportOnlyWifi())) {
			com.testin.agent.c.m m = new com.testin.agent.c.m();
			m.a("submit");
			m.b(com.testin.agent.e.a.a(data));
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(m.a());
			try {
				String reply = k.a(com.testin.agent.e.c.a("/cpi/crash"), jsonArray.toString(), "submore",
						com.testin.agent.e.d.j(context));
				if (TextUtils.isEmpty(reply) || new JSONObject(reply).getInt("en") != 0) {
					com.testin.agent.e.a.a(context, data);
				}
			} catch (Exception ex) {
				com.testin.agent.e.a.a(context, data);
				d.a(ex);
			}
		} else {
			com.testin.agent.e.a.a(context, data);
		}
	}
}
