/*
 * Posts a crash log as a UTF-8 form with a title and a content field. The call blocks the calling
 * thread for up to the connect and read timeouts.
 */
package com.zaldevo.imooc.logic.utils;

import com.zaldevo.base.log.Logger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends a crash log to the server's log address, on the calling thread; the outcome is only
 * logged.
 */
public class LogUploader {

	private static final String TAG = "LogUploader";

	public static void upload(String body, String title) {
		String url = AppUrls.getInstance().crashLogUrl;
		// Stops quietly when the address is unset or is not an http or https URL.
		if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
			return;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(8000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Null title or body is sent as an empty field, and both are URL-encoded so "&" and
			// "=" in the log cannot break the form.
			String form = "title=" + URLEncoder.encode(title == null ? "" : title, "UTF-8")
					+ "&content=" + URLEncoder.encode(body == null ? "" : body, "UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			// getResponseCode() makes the request complete; only the status code is logged.
			Logger.log(TAG, "crash log sent: " + conn.getResponseCode());
		} catch (Exception e) {
			Logger.log(TAG, "crash log not sent: " + e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
