/*
 * Runs on AlertUtil's task. It asks the IM server for one group's or room's members, turns each
 * returned element into a member model, and hands the list to IMMessageDao. Set groupId and type
 * before the task runs.
 */
package com.quaralia.mobileim.task;

import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileim.data.IMMessageDao;
import com.quaralia.mobileim.data.IMUserHelper;
import com.quaralia.mobileim.model.IMGroupMemberModel;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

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
		List<Element> items = IMSyncTask.items(IMUserHelper.buildRequestUrl("getgroupmembers", IMUserHelper.getCurrentSequenceId())
				+ "&groupid=" + IMSyncTask.encode(groupId) + "&type=" + IMSyncTask.encode(type), "members");
		// A missing answer, a nonzero errorcode or an unparsable list gives FALSE, and nothing is
		// saved.
		if (items == null) {
			return Boolean.FALSE;
		}
		List<IMGroupMemberModel> members = new ArrayList<IMGroupMemberModel>();
		for (Element e : items) {
			IMGroupMemberModel model = new IMGroupMemberModel();
			// dom4j's elementText returns null when that child is absent, so a missing field stays
			// null in the model.
			model.memberid = e.elementText("memberid");
			model.name = e.elementText("name");
			model.ismanager = e.elementText("ismanager");
			members.add(model);
		}
		IMMessageDao.saveGroupMembers(groupId, type, members);
		return Boolean.TRUE;
	}
}
