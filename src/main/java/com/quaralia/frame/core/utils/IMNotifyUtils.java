package com.quaralia.frame.core.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.quaralia.frame.core.config.prefs.PrefUtil;

/**
 * Notifications of the IM part and the app's version.
 */
public class IMNotifyUtils {

	/** Prefix of the settings key under which {@link #markNewMessage} keeps its flag. */
	public static final String KEY_NEW_MESSAGE = "IM_KEY_NewMessage_";

	/** Removes all of the app's notifications. */
	public static void cancelNotifications(Context context) {
		// cancelAll only removes notifications posted by this app.
		manager(context).cancelAll();
	}

	/** Removes all of the app's notifications. */
	public static void clearAllNotifications(Context context) {
		cancelNotifications(context);
	}

	/**
	 * Removes the notification of one conversation. Its id is made as the message handler makes
	 * it: the numeric user or group id plus the chat type (1 when the id is not numeric).
	 */
	public static void cancelNotification(String sequenceId, String chatType, Context context) {
		// Example: "1005" and "2" give 1007. A non-numeric sequenceId gives 1, and a non-numeric
		// chatType gives 1005.
		int notifyId = 1;
		try {
			notifyId = Integer.parseInt(sequenceId);
			notifyId += Integer.parseInt(chatType);
		} catch (NumberFormatException e) {
			// keeps the id built so far, as the handler does
		}
		manager(context).cancel(notifyId);
	}

	/**
	 * Records whether there is a new message for a category ("1" yes, "0" no) in the settings,
	 * under {@link #KEY_NEW_MESSAGE} + category.
	 */
	public static void markNewMessage(String flag, String category, Context context) {
		// flag is stored as given, without checking for "1" or "0".
		PrefUtil.setConfigValue(KEY_NEW_MESSAGE + category, flag);
	}

	/** The app's version name, "" when unknown. */
	public static String getVersionName(Context context) {
		try {
			// versionName may be missing from the manifest, hence the null check.
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	private static NotificationManager manager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
