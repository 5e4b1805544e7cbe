package com.quaralia.frame.common;

import android.text.TextUtils;

import com.quaralia.frame.core.config.prefs.PrefUtil;

/**
 * The gesture lock settings, kept in the app's settings: the pattern and whether the lock is on.
 */
public class GestureLockUtil {

	/** The stored pattern (the characters the lock pattern screen compares). */
	public static final String KEY_PATTERN = "MOA_KEY_GestureLock_Pattern";
	/** "1" when the gesture lock is switched on. */
	public static final String KEY_ENABLED = "MOA_KEY_GestureLock_Enabled";

	/** True when the lock is switched on and a pattern is stored. */
	public static boolean isLockEnabled() {
		// A lock switched on with no stored pattern counts as off, so an empty pattern is never
		// reported as an active lock.
		return "1".equals(PrefUtil.getConfigValue(KEY_ENABLED))
				&& !TextUtils.isEmpty(PrefUtil.getConfigValue(KEY_PATTERN));
	}

	/** The stored pattern, "" when none is. */
	public static String getPattern() {
		return PrefUtil.getConfigValue(KEY_PATTERN);
	}
}
