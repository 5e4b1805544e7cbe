package com.quaralia.frame.core.app;

import android.content.Context;


/**
 * Holds the application context, set once by the Application at start.
 */
public class AppUtil {

	private static Context context;

	public static void init(Context appContext) {
		// The application context is kept, not the caller's, so the static field holds no
		// Activity.
		context = appContext.getApplicationContext();
	}

	public static Context getApplicationContext() {
		return context;
	}

	/** The app's own storage folder. */
	public static String getStoragePath() {
		return context.getFilesDir().getAbsolutePath();
	}
}
