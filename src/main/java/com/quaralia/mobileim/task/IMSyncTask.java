package com.quaralia.mobileim.task;

import android.net.Uri;

import com.quaralia.frame.core.net.HttpUtil;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.xml.XmlUtil;
import com.quaralia.mobileim.data.IMMessageDao;
import com.quaralia.mobileim.data.IMUserHelper;
import com.quaralia.mobileim.model.IMGroupInfoModel;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Fetches the signed-in user's groups and rooms from the IM server into the local tables. On
 * success its result passes MoaApiHelper.checkResponse.
 */
public class IMSyncTask extends BaseTask {

	/** "1" when both lists are stored (a non-JSON result passes checkResponse), null otherwise. */
	@Override
	public Object execute() {
		// Rooms are fetched only after groups succeed, since && short-circuits. If rooms then
		// fail, the new groups stay stored.
		return sync("1") && sync("2") ? "1" : null;
	}

	/** Fetches one group (type 1) or room (type 2) of the user; true when it is stored. */
	public static boolean fetchGroup(String id, String type) {
		// Refreshes the whole list of that type, then checks the local table. The result is true
		// only if id is stored after the refresh.
		return sync(type) && IMMessageDao.isGroupExist(id, type);
	}

	/** Replaces the user's stored groups (type 1) or rooms (type 2) with the IM server's list. */
	private static boolean sync(String type) {
		List<Element> items = items(IMUserHelper.buildRequestUrl("getgroups", IMUserHelper.getCurrentSequenceId())
				+ "&type=" + type, "groups");
		if (items == null) {
			return false;
		}
		List<IMGroupInfoModel> groups = new ArrayList<IMGroupInfoModel>();
		for (Element e : items) {
			IMGroupInfoModel model = new IMGroupInfoModel();
			model.groupid = e.elementText("groupid");
			model.groupname = e.elementText("groupname");
			// type comes from the request, not from the answer.
			model.type = type;
			groups.add(model);
		}
		IMMessageDao.saveGroups(type, groups);
		return true;
	}

	/**
	 * The child elements of the node listName in the IM server's answer at url; null when there is
	 * no answer or its errorcode is not 0.
	 */
	static List<Element> items(String url, String listName) {
		String xml = HttpUtil.getString(url);
		// A null or unreadable answer has no errorcode "0", so it is rejected here before any
		// parsing.
		if (!"0".equals(XmlUtil.getNodeValue(xml, "errorcode"))) {
			return null;
		}
		try {
			// Any parse failure returns null, the same as a failed request.
			return DocumentHelper.parseText(XmlUtil.getNodeXml(xml, listName)).getRootElement().elements();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	static String encode(String value) {
		// Uri.encode percent-encodes all but unreserved characters. Null is sent as an empty
		// value.
		return Uri.encode(value == null ? "" : value);
	}
}
