package com.quaralia.mobileoa.utils;

import android.content.res.Resources;

import com.quaralia.frame.R;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.controls.tab.TabModel;
import com.quaralia.mobileim.frgs.IMChatFragment;
import com.quaralia.mobileoa.frgs.FrmMainTabbarFragment;

/**
 * The app's settings, read from res/values/moa_settings.xml, and the signed-in user's guid.
 */
public class MOABaseInfo {

	/**
	 * Resources are read on every call, so each value matches the current configuration.
	 */
	private static Resources res() {
		return AppUtil.getApplicationContext().getResources();
	}

	/** Base URL of the OA interfaces. */
	public static String getOAInterfaceURL() {
		return res().getString(R.string.moa_oa_interface_url);
	}

	/** Base URL of the Java-frame interfaces. */
	public static String getJavaFrameInterfaceURL() {
		return res().getString(R.string.moa_java_frame_interface_url);
	}

	/** Whether the interfaces are the Java ones (rest paths) rather than the web-service ones. */
	public static boolean isJAVAInterface() {
		return res().getBoolean(R.bool.moa_is_java_interface);
	}

	/** URL of the app-config list. */
	public static String getAppConfigUrl() {
		return res().getString(R.string.moa_app_config_url);
	}

	/** Prefix of the file preview page; the file's URL follows it. */
	public static String getPreFileServer() {
		return res().getString(R.string.moa_pre_file_server);
	}

	/** Whether attachments open in the preview page rather than being downloaded. */
	public static boolean isPreFileEnable() {
		return res().getBoolean(R.bool.moa_pre_file_enable);
	}

	/** IM mode: 0 none, 1 IM over MQTT, 2 the cloud IM stand-in. */
	public static int isWxxEnable() {
		// The mode is an int, not a flag. Test it against 1 or 2.
		return res().getInteger(R.integer.moa_im_mode);
	}

	/** Base URL of the IM server. */
	public static String getIMServerUrl() {
		return res().getString(R.string.moa_im_server_url);
	}

	/** URL of the MQTT broker, e.g. tcp://127.0.0.1:18830. */
	public static String getMqttServerUrl() {
		return res().getString(R.string.moa_mqtt_server_url);
	}

	/** The signed-in user's guid, "" when none. */
	public static String getUserGuid() {
		// Read from the prefs on every call, so the value is the one stored at call time.
		return PrefUtil.getConfigValue("MOA_KEY_UserGuid");
	}

	/**
	 * @return the index of the IM tab (IMChatFragment) in the main tab bar when the IM mode is 1
	 *         and the tab bar lives, else -1
	 */
	public static int needWXX() {
		TabModel[] tabs = FrmMainTabbarFragment.tabModels;
		// Returns -1 unless the IM mode is exactly 1 and the tab bar exists, so mode 2 never
		// yields a tab index.
		if (isWxxEnable() != 1 || FrmMainTabbarFragment.mainTabbarFragment == null || tabs == null) {
			return -1;
		}
		// The first tab whose fragment is an IMChatFragment is returned. Null slots are skipped.
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] != null && tabs[i].fragment instanceof IMChatFragment) {
				return i;
			}
		}
		return -1;
	}
}
