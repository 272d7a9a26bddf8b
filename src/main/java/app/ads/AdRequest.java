/*
 * Builds server URLs and makes blocking GETs. url joins the host, the path and the URL-encoded
 * package name. get reads the whole body as UTF-8 text, or returns null. send runs get on a new
 * thread and discards the result.
 */
package app.ads;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Requests to the ad server. The "adserver" setting (host[:port]) replaces the default host.
 */
public class AdRequest {

	private static final String DEFAULT_HOST = "ads.example.com";

	/**
	 * URL of a server path for this app, e.g. "/flip/ad?app=com.example"
	 */
	public static String url(Context context, String path) {
		// An unset or empty property falls back to the default host. The result is the http
		// scheme, the host, the path, then an app parameter holding the encoded package name. For
		// example, the package com.example is unchanged by encoding, while a space would become
		// "+".
		String host = AdLog.getProperty("adserver");
		if (host == null || host.length() == 0)
			host = DEFAULT_HOST;
		return "http://" + host + path + "?app=" + encode(context.getPackageName());
	}

	public static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (IOException e) {
			return value;
		}
	}

	/**
	 * GETs the URL and returns the answer, or null on any failure
	 */
	public static String get(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Three-second connect and read timeouts bound each call; a timeout is an IOException,
			// so the method returns null.
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			// Any status other than 200 is logged with its code and gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				AdLog.log("AdRequest", "HTTP " + conn.getResponseCode() + " : " + url);
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// The body is collected in memory and decoded once at the end, so a multibyte UTF-8
			// character split across two 1024-byte reads still decodes correctly.
			for (int n; (n = is.read(buf)) > 0;)
				answer.write(buf, 0, n);
			is.close();
			return answer.toString("UTF-8");
		} catch (IOException ex) {
			AdLog.log("AdRequest", "Request failed : " + ex);
			return null;
		} finally {
			// The connection is disconnected on every path: success, a non-200 status or an
			// exception.
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * GETs the URL in the background, for reports and commands whose answer is not needed
	 */
	public static void send(final String url) {
		// Each call starts a new thread of its own; get logs any failure, and nothing else is done
		// about it.
		new Thread(new Runnable() {
			public void run() {
				get(url);
			}
		}).start();
	}
}
