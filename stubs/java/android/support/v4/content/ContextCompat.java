/*
 * Stand-in for the support library's ContextCompat, which the served support-v4 r7 jar does not
 * hold (no newer support library is served): only getColor(Context, int), which CalendarAdapter
 * calls.
 */
package android.support.v4.content;

import android.content.Context;

/**
 * Context helpers.
 */
public class ContextCompat {

	private ContextCompat() {
	}

	/**
	 * Returns the colour value of a colour resource, in the context's theme.
	 */
	public static int getColor(Context context, int id) {
		// Unlike the library, there is no fallback below API 23.
		return context.getColor(id);
	}
}
