package com.quaralia.frame.core.task;

import android.os.Handler;
import android.os.Looper;

/**
 * A piece of work that runs off the main thread; its result goes to {@link #callback} on the main
 * thread.
 */
public abstract class BaseTask {

	public interface Callback {
		void refresh(Object result);
	}

	public interface RefreshListener {
		void refresh(int taskId, Object result);
	}

	public Callback callback;

	/** The work itself; runs on a worker thread. */
	public abstract Object execute();

	public void start() {
		// Bound to the main looper, so onResult runs on the main thread whichever thread calls
		// start.
		final Handler handler = new Handler(Looper.getMainLooper());
		// Each call makes a new thread, so starting twice runs execute twice.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object result;
				try {
					result = execute();
				} catch (RuntimeException e) {
					result = null;
				}
				final Object finalResult = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						onResult(finalResult);
					}
				});
			}
		}).start();
	}

	/** Hands the result on, on the main thread. */
	protected void onResult(Object result) {
		if (callback != null) {
			callback.refresh(result);
		}
	}
}
