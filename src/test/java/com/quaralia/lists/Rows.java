package com.quaralia.lists;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.core.app.AppUtil;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Small helpers of the list tests: rows of an adapter, their texts and drawables, settings. */
public class Rows {

	public static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	/** Row position of the adapter, bound into convert (null: a new row) under a list view. */
	public static View row(Adapter adapter, int position, View convert) {
		return adapter.getView(position, convert, new ListView(ctx()));
	}

	public static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The drawable resource a drawable was loaded from (0 when none). */
	public static int res(Drawable d) {
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	/**
	 * Makes MOABaseInfo read the settings with the given boolean resources overridden (as another
	 * shipped settings resource would give); null restores the shipped ones.
	 */
	public static void settings(final Map<Integer, Boolean> bools) {
		if (bools == null) {
			AppUtil.init(ctx());
			return;
		}
		final Resources base = ctx().getResources();
		@SuppressWarnings("deprecation")
		final Resources res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public boolean getBoolean(int id) {
				return bools.containsKey(id) ? bools.get(id) : base.getBoolean(id);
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
