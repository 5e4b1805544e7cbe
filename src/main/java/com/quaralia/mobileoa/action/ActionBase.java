package com.quaralia.mobileoa.action;

import android.util.Log;

import com.quaralia.mobileoa.actys.MOABaseActivity;

/**
 * Base of the actions that work for one screen (AddressBookAction, WpsOpenAction): holds that
 * screen, and writes the interface log.
 */
public class ActionBase {

	private static final String TAG = "MOAAction";

	/** The screen this action works for. */
	protected MOABaseActivity activity;

	public ActionBase(MOABaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * Writes one interface log line: the label, then the text.
	 */
	public static void log(String label, String text) {
		// Label and text are joined without a separator, so the label must carry its own.
		Log.i(TAG, label + text);
	}
}
