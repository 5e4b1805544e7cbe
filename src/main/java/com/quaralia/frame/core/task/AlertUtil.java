package com.quaralia.frame.core.task;

/**
 * A task with an id whose result goes to {@link RefreshListener#refresh(int, Object)} on the main
 * thread.
 */
public abstract class AlertUtil extends BaseTask {

	protected final int taskId;
	protected final RefreshListener listener;

	public AlertUtil(int taskId, RefreshListener listener) {
		this.taskId = taskId;
		this.listener = listener;
	}

	/** The work itself; runs on a worker thread. */
	public abstract Object runTask();

	@Override
	public Object execute() {
		return runTask();
	}

	@Override
	protected void onResult(Object result) {
		// The listener gets the id and the result first, then super hands the result to callback
		// too, if one is set.
		if (listener != null) {
			listener.refresh(taskId, result);
		}
		super.onResult(result);
	}
}
