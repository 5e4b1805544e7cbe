/*
 * Static helpers for the list tests. They render one adapter row with a new ListView as its
 * parent, read the text of a view in a row, and get the resource id a drawable was made from. They
 * also point AppUtil at the test application, optionally with one boolean resource forced to true.
 */
package com.quaralia.lists;

import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.*;

import com.quaralia.frame.core.app.AppUtil;

import org.robolectric.RuntimeEnvironment;

/** Helpers of the list tests. */
public class Rows {

	public static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	public static View row(Adapter adapter, int position, View convert) {
		return adapter.getView(position, convert, new ListView(ctx()));
	}

	public static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	public static int res(Drawable d) {
		// A null drawable gives 0, so a test can compare a missing icon with 0 instead of with a
		// resource id.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	/** MOABaseInfo reads this boolean setting as true (0: all as shipped). */
	public static void settings(int on) {
		// AppUtil is first reset to the plain application, so a call with 0 also undoes a setting
		// forced by an earlier call.
		AppUtil.init(ctx());
		if (on == 0) return;
		Resources base = ctx().getResources();
		Resources res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public boolean getBoolean(int id) {
				// Only the id equal to on is forced to true; every other id reads as the real
				// resources do.
				return id == on || base.getBoolean(id);
			}
		};
		AppUtil.init(new ContextWrapper(ctx()) {
			@Override
			public Context getApplicationContext() {
				return this;
			}

			@Override
			public Resources getResources() {
				return res;
			}
		});
	}
}
