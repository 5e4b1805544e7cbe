package com.quaralia.frame.core.date;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting.
 */
public class DateFormatUtil {

	/** The date as text in the given SimpleDateFormat pattern, e.g. "yyyy-MM-dd HH:mm:ss". */
	public static String format(Date date, String pattern) {
		// A new formatter on each call, because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}
}
