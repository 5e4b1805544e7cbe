package com.quaralia.frame.common;

import android.content.Context;

import com.google.gson.JsonObject;
import com.quaralia.frame.core.controls.tab.TabModel;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.quaralia.mobileoa.frgs.FrmMainTabbarFragment;
import com.quaralia.mobileoa.frgs.FrmMessage2AlertsFragment;
import com.quaralia.mobileoa.request.SysAlertNumRequest;

/**
 * Refreshes the message counts shown on the main page: fetches the unread alert count
 * (UserArea.SysAlertNum), hands the answer to the listener when one is given, and shows the count
 * as the badge of the alerts tab when the tab bar lives.
 */
public class MessageUpdater {

	/**
	 * The id the request is started with; the listener gets it back as taskId in refresh.
	 */
	public static final int SysAlertNum_TaskID = 8;

	public static void update(final Context context, final BaseTask.RefreshListener listener) {
		new SysAlertNumRequest(SysAlertNum_TaskID, new BaseTask.RefreshListener() {

			@Override
			public void refresh(int taskId, Object result) {
				// The caller's listener is told first, with any reply, even one that leaves the
				// badge unchanged below.
				if (listener != null) {
					listener.refresh(taskId, result);
				}
				TabModel[] tabs = FrmMainTabbarFragment.tabModels;
				// The badge is left as it is when the tab bar is not alive or the reply does not
				// pass checkResponse.
				if (FrmMainTabbarFragment.mainTabbarFragment == null || tabs == null
						|| !MoaApiHelper.checkResponse(result, false, context)) {
					return;
				}
				String count = ((JsonObject) result).getAsJsonObject("UserArea").get("SysAlertNum").getAsString();
				// Every tab that shows the alerts page gets the same count.
				for (int i = 0; i < tabs.length; i++) {
					if (tabs[i].fragment instanceof FrmMessage2AlertsFragment) {
						FrmMainTabbarFragment.mainTabbarFragment.changeTips(i, count);
					}
				}
			}
		}).start();
	}
}
