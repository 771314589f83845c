/*
 * Fetches a URL's body into memory with one plain HttpURLConnection GET.
 */
package com.skyme.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.util.Log;

public class HttpUtils {

	private static final String TAG = HttpUtils.class.getSimpleName();

	// One GET; the body bytes, or null when the request fails or the status is not 2xx.
	public static byte[] sendHttpRequestByGetBytes(String url) {

		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Ten seconds to connect and twenty to wait on reads; a timeout lands in the catch and
			// gives null.
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			int status = conn.getResponseCode();
			// A 204 passes and yields an empty array, while a 404 or 500 gives null.
			if (status < 200 || status >= 300) {
				Log.d(TAG, "http status:" + status + " url:" + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			Log.w(TAG, e);
			return null;
		} finally {
			// Runs on every return, the null ones included, so the connection is released.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
