package com.quaralia.frame.common;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.quaralia.mobileoa.request.AppConfigSyncTask;
import com.quaralia.mobileoa.utils.MOABaseInfo;

/**
 * Work done once the main page has opened: when signed in, the app-config list is synced into
 * AppConfigStore, and in IM mode 1 the MQTT service starts.
 */
public class StartupAction {

	/**
	 * The id this sync task is started with. It is given no listener.
	 */
	public static final int AppConfigSync_TaskID = 9;

	public static void run() {
		// When signed out, neither the config sync nor the MQTT service starts.
		if (!MoaApiHelper.isLoggedIn()) {
			return;
		}
		new AppConfigSyncTask(AppConfigSync_TaskID, null).start();
		// The MQTT service starts only when isWxxEnable returns 1.
		if (MOABaseInfo.isWxxEnable() == 1) {
			FrmMqttService.startService(AppUtil.getApplicationContext());
		}
	}
}
