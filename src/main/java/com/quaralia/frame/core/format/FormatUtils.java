package com.quaralia.frame.core.format;

import java.util.Locale;

/**
 * Formatting of values for display.
 */
public class FormatUtils {

	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

	/**
	 * A size in bytes as text, e.g. "512B", "1.2KB", "3.5MB". Text that is not a number is returned
	 * as it is ("" for null).
	 */
	public static String formatSize(String bytes) {
		if (bytes == null) {
			return "";
		}
		double size;
		try {
			size = Double.parseDouble(bytes.trim());
		} catch (NumberFormatException e) {
			return bytes;
		}
		int unit = 0;
		// Divides by 1024 until TB, so 1536 gives "1.5KB". Sizes above that stay in TB.
		while (size >= 1024 && unit < UNITS.length - 1) {
			size /= 1024;
			unit++;
		}
		if (unit == 0) {
			// Plain bytes are shown whole, so "512.7" gives "512B".
			return (long) size + UNITS[0];
		}
		return String.format(Locale.US, "%.1f", size) + UNITS[unit];
	}
}
