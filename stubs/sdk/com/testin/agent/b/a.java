/*
 * Part of a small working replacement of the Testin crash SDK, not the real SDK: one report, as
 * com.testin.agent.e.a builds it when a crash is caught.
 */
package com.testin.agent.b;

public class a {
	/** Level given by the caller of d.a(int, String, String) (0 for an uncaught crash). */
	public final int level;
	/** 10 = crash (uploaded as "submit"), 11 = exception (uploaded as "exception"). */
	private final int type;
	/** Free label given with the report ("" for an uncaught crash). */
	public final String tag;
	/** Stack-trace text. */
	public final String crash;
	/** Extra text given with the report. */
	public final String info;
	/** When the SDK was handed the crash, in ms since the epoch. */
	public final long time;
	public final String packageName;
	public final String versionName;
	/** Build.MODEL */
	public final String model;
	/** Build.VERSION.RELEASE */
	public final String osVersion;

	public a(int level, int type, String tag, String crash, String info, long time, String packageName,
			String versionName, String model, String osVersion) {
		this.level = level;
		this.type = type;
		this.tag = tag;
		this.crash = crash;
		this.info = info;
		this.time = time;
		this.packageName = packageName;
		this.versionName = versionName;
		this.model = model;
		this.osVersion = osVersion;
	}

	/**
	 * The type code (10 or 11).
	 */
	public int c() {
		return type;
	}
}
