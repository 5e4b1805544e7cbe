package com.quaralia.mobileim.data;

import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.mobileoa.utils.MOABaseInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The IM server's addresses and the signed-in user's IM identity.
 */
public class IMUserHelper {

	/** The IM server's base URL from the settings, without a trailing "/". */
	public static String getServerUrl() {
		// A null setting gives "", so every built URL is then relative, starting with "/admin/".
		String url = MOABaseInfo.getIMServerUrl();
		if (url == null) {
			return "";
		}
		url = url.trim();
		while (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		return url;
	}

	/**
	 * The URL of an IM server call: {@code <server>/admin/<app>.php?userid=<userId>}. Callers
	 * append further parameters with "&".
	 */
	public static String buildRequestUrl(String app, String userId) {
		return getServerUrl() + "/admin/" + app + ".php?userid=" + encode(userId);
	}

	/** The signed-in user's sequence id ("" when none is stored). */
	public static String getCurrentSequenceId() {
		return PrefUtil.getConfigValue("MOAConfigKeys_SequenceId");
	}

	private static String encode(String value) {
		// A null id is sent as an empty userid parameter.
		if (value == null) {
			return "";
		}
		try {
			// The id goes into the query string, so it is percent-encoded.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
