package com.quaralia.frame.common;

import android.content.Context;

import com.quaralia.frame.core.task.BaseTask;

/**
 * Refreshes the message counts shown on the main page.
 */
public class MessageUpdater {

	public static void update(Context context, BaseTask.RefreshListener listener) {
		// PENDING oa
	}
}
