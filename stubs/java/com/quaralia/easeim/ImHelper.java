/*
 * Stand-in: a plain stand-in for a cloud IM SDK that cannot be had (the cloud IM mode 2 of the
 * settings). It talks to no service; it only records its state, so callers and tests can see what
 * was asked of it.
 */
package com.quaralia.easeim;

/**
 * The cloud IM's session: signed in or out.
 */
public class ImHelper {

	/** Told how a logout ended. */
	public interface Callback {
		void onSuccess();
	}

	private static ImHelper instance;

	private boolean loggedIn;

	public static synchronized ImHelper getInstance() {
		if (instance == null) {
			instance = new ImHelper();
		}
		return instance;
	}

	/** Recorded by EaseIMAction.connect. */
	void login() {
		loggedIn = true;
	}

	/** Signs out of the cloud IM; unbindDeviceToken stops pushes to this device. */
	public void logout(boolean unbindDeviceToken, Callback callback) {
		loggedIn = false;
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}
}
