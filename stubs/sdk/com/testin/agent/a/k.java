/*
 * Part of a small working replacement of the Testin crash SDK, not the real SDK: the HTTP POST to the
 * collector.
 */
package com.testin.agent.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

class k {

	/**
	 * Posts body (JSON text, UTF-8) to url with the action as query parameter "action", and returns the
	 * reply's body. Any HTTP status other than 200 is an IOException.
	 */
	static String a(String url, String body, String action, int timeout) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url + "?action="
				+ URLEncoder.encode(action, "UTF-8")).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			byte[] bytes = body.getBytes("UTF-8");
			connection.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int count;
				while ((count = in.read(buffer)) != -1) {
					reply.write(buffer, 0, count);
				}
				return reply.toString("UTF-8");
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
