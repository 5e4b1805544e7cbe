/*
 * Uses the given context, else the application context, and shows a short toast at once on the
 * main thread or, from any other thread, posts it to the main looper.
 */
package com.quaralia.frame.core.controls;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.quaralia.frame.core.app.AppUtil;

/**
 * Short toasts; callable from any thread (the toast is shown on the main thread).
 */
public class ToastUtil {

	public static void show(Context context, final String message) {
		final Context ctx = context != null ? context : AppUtil.getApplicationContext();
		// With neither context available the message is dropped.
		if (ctx == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
