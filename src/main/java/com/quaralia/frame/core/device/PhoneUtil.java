package com.quaralia.frame.core.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Phone calls and text messages through the system's apps.
 */
public class PhoneUtil {

	/** Calls the number. */
	public static void call(Context context, String number) {
		// ACTION_CALL dials at once, without a confirm step, and needs the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		start(context, intent);
	}

	/** Opens the messaging app with the number and the text filled in. */
	public static void sendSms(Context context, String number, String text) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		intent.putExtra("sms_body", text);
		start(context, intent);
	}

	private static void start(Context context, Intent intent) {
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK, or the platform throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
