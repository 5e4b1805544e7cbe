package com.quaralia.mobileoa.action;

import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.mobileoa.model.MOASetMessagePushModel;

/**
 * The message push settings, kept in the preferences. Each switch is stored as "1" (on) or "0"
 * (off); an unset switch is on.
 */
public class MOAPushSettings {

	public static final String KEY_NOTIFY = "MOA_KEY_PushNotify";
	public static final String KEY_SOUND = "MOA_KEY_PushSound";
	public static final String KEY_VIBA = "MOA_KEY_PushViba";
	public static final String KEY_MICROBACK = "MOA_KEY_PushMicroBack";

	public static MOASetMessagePushModel getPushModel() {
		MOASetMessagePushModel model = new MOASetMessagePushModel();
		model.notifyEnable = isOn(KEY_NOTIFY);
		model.soundEnable = isOn(KEY_SOUND);
		model.vibaEnable = isOn(KEY_VIBA);
		model.microBackEnable = isOn(KEY_MICROBACK);
		return model;
	}

	private static boolean isOn(String key) {
		// Only an exact "0" turns a switch off. Unset, empty or any other value reads as on.
		return !"0".equals(PrefUtil.getConfigValue(key));
	}
}
