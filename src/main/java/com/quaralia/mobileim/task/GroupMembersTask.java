package com.quaralia.mobileim.task;

import com.quaralia.frame.core.task.AlertUtil;

/**
 * Fetches a group's or room's members from the IM server into the local tables; result Boolean.
 */
public class GroupMembersTask extends AlertUtil {
	public String groupId;
	/** 1 group, 2 room. */
	public String type;

	public GroupMembersTask(int taskId, RefreshListener listener) {
		super(taskId, listener);
	}

	@Override
	public Object runTask() {
		return Boolean.FALSE; // PENDING im
	}
}
