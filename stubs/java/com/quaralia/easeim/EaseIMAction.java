/*
 * Stand-in: a plain stand-in for a cloud IM SDK that cannot be had (the cloud IM mode 2 of the
 * settings). It talks to no service; it only records its state, so callers and tests can see what
 * was asked of it.
 */
package com.quaralia.easeim;

import android.app.Activity;
import android.os.Bundle;

/**
 * The home page's handle on the cloud IM: follows the page's life cycle and connects.
 */
public class EaseIMAction {

	/** The life-cycle states the stand-in records, in the order a page goes through them. */
	public enum State { NEW, CREATED, RESUMED, STOPPED, DESTROYED }

	private State state = State.NEW;
	private boolean connected;

	public EaseIMAction(Activity activity) {
		// the SDK would bind to the page here
	}

	public void onCreate(Bundle savedInstanceState) {
		state = State.CREATED;
	}

	/** Signs the current user in to the cloud IM. */
	public void connect() {
		connected = true;
		ImHelper.getInstance().login();
	}

	public void onResume() {
		state = State.RESUMED;
	}

	public void onStop() {
		state = State.STOPPED;
	}

	public void onDestroy() {
		state = State.DESTROYED;
		connected = false;
	}

	public State getState() {
		return state;
	}

	public boolean isConnected() {
		return connected;
	}
}
