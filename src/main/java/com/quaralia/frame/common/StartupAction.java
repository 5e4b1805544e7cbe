package com.quaralia.frame.common;

/**
 * Work done once the main page has opened.
 */
public class StartupAction {

	public static void run() {
		// PENDING oa
	}
}
