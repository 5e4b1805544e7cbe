package com.quaralia.frame.core.config.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaralia.frame.core.app.AppUtil;

/**
 * The app's settings, in one SharedPreferences file.
 */
public class PrefUtil {

	private static SharedPreferences prefs() {
		// Fetched again on every call. All keys share the "moa_config" file, which is private to
		// the app.
		return AppUtil.getApplicationContext().getSharedPreferences("moa_config", Context.MODE_PRIVATE);
	}

	/** The value stored under the key, or "" when none is. */
	public static String getConfigValue(String key) {
		return prefs().getString(key, "");
	}

	public static void setConfigValue(String key, String value) {
		// commit() writes synchronously, so the value is stored when this returns.
		prefs().edit().putString(key, value).commit();
	}

	public static void removeConfigValue(String key) {
		prefs().edit().remove(key).commit();
	}
}
