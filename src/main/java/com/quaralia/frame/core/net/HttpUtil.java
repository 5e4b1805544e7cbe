package com.quaralia.frame.core.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP requests over HttpURLConnection, UTF-8 text both ways. Each method returns the reply
 * body, or null when the request fails or the server answers with a status other than 2xx.
 * Call them off the main thread.
 */
public class HttpUtil {

	private static final String TAG = "HttpUtil";
	public static final int CONNECT_TIMEOUT = 15000;
	public static final int READ_TIMEOUT = 30000;

	/** GET; the body or null. */
	public static String getString(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setRequestMethod("GET");
			return readBody(conn);
		} catch (IOException | RuntimeException e) {
			Log.w(TAG, "GET " + url + " failed: " + e);
			return null;
		} finally {
			// The connection is released whether or not the body was read.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** POST of a text body; the reply body or null. */
	public static String post(String url, String body) {
		return postWithContentType(url, body, "text/plain");
	}

	/** POST of a text body with the given content type (charset UTF-8); the reply body or null. */
	public static String postWithContentType(String url, String body, String contentType) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
			// A null body is sent as an empty one.
			byte[] data = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
			// The length is the count of UTF-8 bytes, not characters ("é" counts 2). The body is
			// streamed without buffering.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(data);
			} finally {
				// The body must be fully written and closed before readBody asks for the response
				// code.
				out.close();
			}
			return readBody(conn);
		} catch (IOException | RuntimeException e) {
			Log.w(TAG, "POST " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		conn.setRequestProperty("Accept-Charset", "UTF-8");
		return conn;
	}

	private static String readBody(HttpURLConnection conn) throws IOException {
		// This sends the request if it is not sent yet, then waits for the status line.
		int code = conn.getResponseCode();
		// Any non-2xx answer gives null. Its error body is never read.
		if (code < 200 || code >= 300) {
			Log.w(TAG, conn.getURL() + " answered HTTP " + code);
			return null;
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, n);
			}
			// Decoding happens once over all bytes, so a multi-byte character split across two
			// chunks still decodes whole.
			return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
