package com.zaldevo.base.asyncimage;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** The one Volley request queue of the app. */
public class RequestQueueHolder {
	private static final String DEFAULT_CACHE_DIR = "volley";
	private static RequestQueue requestQueue;

	public static RequestQueue getRequestQueue() {
		return requestQueue;
	}

	/**
	 * @param cacheDirName HTTP cache folder under the cache dir ("" for the default)
	 * @param userAgent User-Agent header of the requests ("" for the platform one)
	 */
	public static synchronized void init(Context context, String cacheDirName, final String userAgent) {
		if (requestQueue != null) {
			return;
		}
		File cacheDir = new File(context.getCacheDir(),
				TextUtils.isEmpty(cacheDirName) ? DEFAULT_CACHE_DIR : cacheDirName);
		HurlStack stack = new HurlStack() {
			@Override
			protected HttpURLConnection createConnection(URL url) throws IOException {
				HttpURLConnection connection = super.createConnection(url);
				if (!TextUtils.isEmpty(userAgent)) {
					connection.setRequestProperty("User-Agent", userAgent);
				}
				return connection;
			}
		};
		requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(stack));
		requestQueue.start();
	}
}
