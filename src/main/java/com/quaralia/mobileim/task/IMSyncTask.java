package com.quaralia.mobileim.task;

import com.quaralia.frame.core.task.BaseTask;

/**
 * Fetches the signed-in user's groups and rooms from the IM server into the local tables. On
 * success its result passes MoaApiHelper.checkResponse.
 */
public class IMSyncTask extends BaseTask {

	@Override
	public Object execute() {
		return null; // PENDING im
	}

	/** Fetches one group (type 1) or room (type 2) of the user; true when it is stored. */
	public static boolean fetchGroup(String id, String type) {
		return false; // PENDING im
	}
}
