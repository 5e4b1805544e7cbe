package com.quaralia.frame.core.file;

import java.io.File;

/**
 * File and folder helpers.
 */
public class FileUtil {

	/** Creates the folder and any missing parents; true when the folder exists afterwards. */
	public static boolean makeDirs(String path) {
		File dir = new File(path);
		// True without creating anything when the folder already exists.
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * The text made usable as a file name: the characters a file name cannot hold
	 * (\ / : * ? " < > | and control characters) become "_"; null gives "".
	 */
	public static String convertText(String text) {
		if (text == null) {
			return "";
		}
		// For example, "a/b:c?.txt" becomes "a_b_c_.txt". The trim afterwards also drops leading
		// and trailing spaces.
		return text.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
	}
}
