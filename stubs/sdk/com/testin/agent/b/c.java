/*
 * Part of a small working replacement of the Testin crash SDK, not the real SDK: the store of reports
 * that could not be uploaded yet. One file, testin_crash.json in the app's files dir, holding a JSON array
 * of {"id": n, "action": "submit"|"exception", "data": {report}}, oldest first.
 */
package com.testin.agent.b;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class c {
	private static final String FILE_NAME = "testin_crash.json";
	/** The crash worker and the fire-and-forget worker may use the file at the same time. */
	private static final Object LOCK = new Object();

	private final File file;
	/** Id of the report handed out by b(), which -1 stands for. */
	private int current = -1;

	public c(Context context) {
		file = new File(context.getFilesDir(), FILE_NAME);
	}

	/**
	 * The oldest stored report as an upload envelope, or null when none is stored (or the file can't be
	 * read).
	 */
	public com.testin.agent.c.m b() {
		synchronized (LOCK) {
			try {
				JSONArray reports = read();
				if (reports.length() == 0) {
					return null;
				}
				JSONObject entry = reports.getJSONObject(0);
				current = entry.getInt("id");
				com.testin.agent.c.m m = new com.testin.agent.c.m();
				m.a(entry.getString("action"));
				m.b(entry.getJSONObject("data"));
				return m;
			} catch (Exception ex) {
				com.testin.agent.a.d.a(ex);
				return null;
			}
		}
	}

	/**
	 * Deletes a stored report after it was uploaded; -1 is the one b() handed out.
	 */
	public void a(int id) {
		synchronized (LOCK) {
			try {
				JSONArray reports = read();
				int index = indexOf(reports, id == -1 ? current : id);
				if (index >= 0) {
					write(without(reports, index));
				}
			} catch (Exception ex) {
				com.testin.agent.a.d.a(ex);
			}
		}
	}

	/**
	 * Keeps a stored report whose upload was refused; it moves behind the others, so the next upload
	 * takes another one first. -1 is the one b() handed out.
	 */
	public void b(int id) {
		synchronized (LOCK) {
			try {
				JSONArray reports = read();
				int index = indexOf(reports, id == -1 ? current : id);
				if (index >= 0) {
					JSONObject entry = reports.getJSONObject(index);
					JSONArray moved = without(reports, index);
					moved.put(entry);
					write(moved);
				}
			} catch (Exception ex) {
				com.testin.agent.a.d.a(ex);
			}
		}
	}

	/**
	 * Stores a report, with the action it is to be uploaded under, behind the others.
	 */
	public void a(String action, JSONObject data) {
		synchronized (LOCK) {
			try {
				JSONArray reports = read();
				int id = 1;
				for (int i = 0; i < reports.length(); i++) {
					id = Math.max(id, reports.getJSONObject(i).getInt("id") + 1);
				}
				JSONObject entry = new JSONObject();
				entry.put("id", id);
				entry.put("action", action);
				entry.put("data", data);
				reports.put(entry);
				write(reports);
			} catch (Exception ex) {
				com.testin.agent.a.d.a(ex);
			}
		}
	}

	private JSONArray read() throws IOException, JSONException {
		if (!file.exists()) {
			return new JSONArray();
		}
		FileInputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				text.write(buffer, 0, count);
			}
			return new JSONArray(text.toString("UTF-8"));
		} finally {
			in.close();
		}
	}

	private void write(JSONArray reports) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(reports.toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	private static int indexOf(JSONArray reports, int id) throws JSONException {
		for (int i = 0; i < reports.length(); i++) {
			if (reports.getJSONObject(i).getInt("id") == id) {
				return i;
			}
		}
		return -1;
	}

	/** JSONArray.remove needs API 19; the app runs from API 15. */
	private static JSONArray without(JSONArray reports, int index) throws JSONException {
		JSONArray rest = new JSONArray();
		for (int i = 0; i < reports.length(); i++) {
			if (i != index) {
				rest.put(reports.get(i));
			}
		}
		return rest;
	}
}
