package com.quaralia.mobileim.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quaralia.frame.core.storage.DbHelper;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileim.model.IMGroupInfoModel;
import com.quaralia.mobileim.model.IMGroupMemberModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The local IM store, over the IM tables of {@link DbHelper}:
 * <ul>
 * <li>IM_Message: every message of the user {@code Owner}; {@code SessionId} is the other side of
 * a one-to-one chat, or the group or room id.</li>
 * <li>IM_RecentChat: the conversations shown in the recent-chat list.</li>
 * <li>IM_Group / IM_GroupMember: the user's groups (Type 1) and rooms (Type 2) and their
 * members.</li>
 * </ul>
 * Methods without a user argument work on the signed-in user ({@link IMUserHelper#getCurrentSequenceId()}).
 */
public class IMMessageDao {

	/** Messages loaded at once by the chat screen (and per pull-down). */
	public static final int PAGE_SIZE = 20;

	private static SQLiteDatabase db() {
		return DbHelper.getInstance().getWritableDatabase();
	}

	private static String me() {
		return IMUserHelper.getCurrentSequenceId();
	}

	/**
	 * Nulls are stored and bound as "", so every query argument is a string and a null id matches
	 * rows stored from null.
	 */
	private static String s(String value) {
		return value == null ? "" : value;
	}

	/**
	 * An empty or null chat type counts as "0", a one-to-one chat.
	 */
	private static String chatType(String type) {
		return TextUtils.isEmpty(type) ? "0" : type;
	}

	/** The conversation a message belongs to, seen from owner. */
	private static String sessionOf(IMChatMsgModel model, String owner, String type) {
		// One-to-one: the session is whichever side is not owner, so both directions of a chat
		// share one SessionId. Any other type belongs to the receiver, the group or room.
		if ("0".equals(type)) {
			return s(owner).equals(model.sender_userid) ? s(model.receiver_userid) : s(model.sender_userid);
		}
		return s(model.receiver_userid);
	}

	// ------------------------------------------------------------------ messages

	/**
	 * Stores a message for userId (once per msgid) and puts its conversation in the recent-chat
	 * list. Sets model.rowid and returns it (-1 when nothing could be stored).
	 */
	public static int saveMessage(IMChatMsgModel model, String userId) {
		SQLiteDatabase db = db();
		// The message and its recent-chat row are written together or not at all.
		db.beginTransaction();
		try {
			int id = insertMessage(db, model, s(userId));
			db.setTransactionSuccessful();
			return id;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Stores a list of messages for userId in one transaction (each msgid once). Returns how many
	 * of them are stored now.
	 */
	public static int saveMessages(List<IMChatMsgModel> list, String userId) {
		int count = 0;
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			// One transaction for the whole list. If one insert throws, none are kept. Messages
			// already stored count too.
			for (IMChatMsgModel model : list) {
				if (insertMessage(db, model, s(userId)) >= 0) {
					count++;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return count;
	}

	private static int insertMessage(SQLiteDatabase db, IMChatMsgModel model, String owner) {
		String type = chatType(model.chattype);
		String session = sessionOf(model, owner, type);
		// A msgid the owner already has is not inserted again. Its row id is reused, so a repeat
		// still sets model.rowid and lists the conversation.
		int id = queryInt(db, "select Id from IM_Message where Owner = ? and MsgId = ?",
				new String[] { owner, s(model.msgid) }, -1);
		if (id < 0) {
			ContentValues cv = new ContentValues();
			cv.put("Owner", owner);
			cv.put("SessionId", session);
			cv.put("MsgId", s(model.msgid));
			cv.put("Sender", s(model.sender_userid));
			cv.put("Receiver", s(model.receiver_userid));
			cv.put("Content", s(model.content));
			cv.put("SendTime", s(model.sendtime));
			cv.put("ChatType", type);
			cv.put("MsgType", TextUtils.isEmpty(model.msgtype) ? "0" : model.msgtype);
			cv.put("IsSend", s(model.issend));
			cv.put("IsShow", TextUtils.isEmpty(model.isshow) ? "1" : model.isshow);
			cv.put("FileState", s(model.filestate));
			cv.put("FileSize", s(model.filesize));
			cv.put("Duration", s(model.duration));
			// insert returns -1 when the row cannot be written. The recent-chat step below is then
			// skipped.
			id = (int) db.insert("IM_Message", null, cv);
		}
		if (id >= 0) {
			model.rowid = id;
			ContentValues recent = new ContentValues();
			recent.put("Owner", owner);
			recent.put("SessionId", session);
			recent.put("ChatType", type);
			// A conflicting insert is ignored, not an error, so an already listed conversation
			// stays as it is.
			db.insertWithOnConflict("IM_RecentChat", null, recent, SQLiteDatabase.CONFLICT_IGNORE);
		}
		return id;
	}

	/** Sets the send state of a message; returns the rows changed. */
	public static int updateSendState(String issend, String msgid) {
		ContentValues cv = new ContentValues();
		cv.put("IsSend", s(issend));
		// Matches the msgid for every owner, not only the signed-in user.
		return db().update("IM_Message", cv, "MsgId = ?", new String[] { s(msgid) });
	}

	/** Sets the file state of the message with the row id; returns the rows changed. */
	public static int updateFileStateById(String id, String filestate) {
		ContentValues cv = new ContentValues();
		cv.put("FileState", s(filestate));
		return db().update("IM_Message", cv, "Id = ?", new String[] { s(id) });
	}

	/** Sets the file state of the message with the msgid; returns its row id, or -1. */
	public static int updateFileStateByMsgId(String msgid, String filestate) {
		int id = findMessageId(msgid, null);
		if (id >= 0) {
			updateFileStateById(id + "", filestate);
		}
		return id;
	}

	/**
	 * The row id of the signed-in user's message with the msgid, else of one with the content;
	 * -1 when there is none.
	 */
	public static int findMessageId(String msgid, String content) {
		SQLiteDatabase db = db();
		int id = queryInt(db, "select Id from IM_Message where Owner = ? and MsgId = ?",
				new String[] { me(), s(msgid) }, -1);
		if (id < 0 && !TextUtils.isEmpty(content)) {
			// The content fallback takes the newest matching row.
			id = queryInt(db, "select Id from IM_Message where Owner = ? and Content = ? order by Id desc",
					new String[] { me(), content }, -1);
		}
		return id;
	}

	/** The stored columns (Id, MsgId, Content, IsSend, ChatType, MsgType, ...) of a message; empty when unknown. */
	public static Map<String, Object> getMessageInfo(String msgid) {
		Map<String, Object> info = new HashMap<String, Object>();
		Cursor c = db().rawQuery("select * from IM_Message where Owner = ? and MsgId = ?",
				new String[] { me(), s(msgid) });
		try {
			if (c.moveToFirst()) {
				for (int i = 0; i < c.getColumnCount(); i++) {
					// Every column value is given as a string, with NULL as "".
					info.put(c.getColumnName(i), s(c.getString(i)));
				}
			}
		} finally {
			c.close();
		}
		return info;
	}

	// ------------------------------------------------------------------ recent chats, unread

	/** The recent conversations, each as its last message with the conversation's unread count. */
	public static List<IMChatMsgModel> getRecentChats() {
		List<IMChatMsgModel> list = new ArrayList<IMChatMsgModel>();
		SQLiteDatabase db = db();
		String owner = me();
		Cursor c = db.rawQuery("select SessionId, ChatType from IM_RecentChat where Owner = ?",
				new String[] { owner });
		try {
			while (c.moveToNext()) {
				String session = c.getString(0);
				String type = c.getString(1);
				// The conversation's newest message by SendTime, with Id breaking ties. A listed
				// conversation with no messages is left out.
				List<IMChatMsgModel> last = queryMessages(db,
						"select * from IM_Message where Owner = ? and ChatType = ? and SessionId = ? order by SendTime desc, Id desc limit 1",
						new String[] { owner, type, session });
				if (!last.isEmpty()) {
					IMChatMsgModel model = last.get(0);
					model.unreadcount = queryInt(db,
							"select count(*) from IM_Message where Owner = ? and ChatType = ? and SessionId = ? and IsShow = '0'",
							new String[] { owner, type, session }, 0);
					list.add(model);
				}
			}
		} finally {
			c.close();
		}
		// Ordered as IMChatMsgModel compares.
		Collections.sort(list);
		return list;
	}

	/** Unread messages of the signed-in user. */
	public static int countUnreadMessages() {
		return queryInt(db(), "select count(*) from IM_Message where Owner = ? and IsShow = '0'",
				new String[] { me() }, 0);
	}

	/** Unread messages of one conversation of the signed-in user. */
	public static int countUnreadMessages(String sessionId, String chatType) {
		return queryInt(db(), "select count(*) from IM_Message where Owner = ? and ChatType = ? and SessionId = ? and IsShow = '0'",
				new String[] { me(), chatType(chatType), s(sessionId) }, 0);
	}

	/** Marks a conversation read. */
	public static int markMessagesRead(String chatType, String sessionId) {
		ContentValues cv = new ContentValues();
		cv.put("IsShow", "1");
		return db().update("IM_Message", cv, "Owner = ? and ChatType = ? and SessionId = ? and IsShow = '0'",
				new String[] { me(), chatType(chatType), s(sessionId) });
	}

	/** Marks every message of the signed-in user read. */
	public static int markAllRead() {
		ContentValues cv = new ContentValues();
		cv.put("IsShow", "1");
		return db().update("IM_Message", cv, "Owner = ? and IsShow = '0'", new String[] { me() });
	}

	/**
	 * Takes a conversation off the recent-chat list (both null: every conversation) and marks it
	 * read; its messages stay. Returns the conversations taken off.
	 */
	public static int deleteFriend(String sessionId, String chatType) {
		SQLiteDatabase db = db();
		// Only both null clears the whole list. A single null is taken as "" or chat type "0".
		if (sessionId == null && chatType == null) {
			markAllRead();
			return db.delete("IM_RecentChat", "Owner = ?", new String[] { me() });
		}
		markMessagesRead(chatType, sessionId);
		return db.delete("IM_RecentChat", "Owner = ? and SessionId = ? and ChatType = ?",
				new String[] { me(), s(sessionId), chatType(chatType) });
	}

	/** Deletes every message and recent conversation of the signed-in user. */
	public static int clearAll() {
		SQLiteDatabase db = db();
		db.delete("IM_RecentChat", "Owner = ?", new String[] { me() });
		// Only the number of messages deleted is returned. The two deletes are not one
		// transaction.
		return db.delete("IM_Message", "Owner = ?", new String[] { me() });
	}

	// ------------------------------------------------------------------ a conversation's messages

	/**
	 * The messages the chat screen opens with: the conversation's last messages, all its unread
	 * ones and at least {@link #PAGE_SIZE}, oldest first.
	 */
	public static List<IMChatMsgModel> fetchUnreadMessages(String userId, String receiverId, int chatType) {
		SQLiteDatabase db = db();
		// The int chat type is bound as its decimal string, matching the stored "0", "1" and so
		// on.
		String[] args = new String[] { s(userId), chatType + "", s(receiverId) };
		int unread = queryInt(db,
				"select count(*) from IM_Message where Owner = ? and ChatType = ? and SessionId = ? and IsShow = '0'",
				args, 0);
		// 5 unread gives the last 20 messages, and 35 unread gives the last 35, so every unread
		// one is loaded.
		int limit = Math.max(unread, PAGE_SIZE);
		List<IMChatMsgModel> list = queryMessages(db,
				"select * from IM_Message where Owner = ? and ChatType = ? and SessionId = ? order by SendTime desc, Id desc limit ?",
				new String[] { args[0], args[1], args[2], limit + "" });
		// Queried newest first so the limit keeps the latest, then reversed to oldest first.
		Collections.reverse(list);
		return list;
	}

	/** Up to {@link #PAGE_SIZE} messages of the anchor's conversation before the anchor, oldest first. */
	public static List<IMChatMsgModel> loadMessagesBefore(IMChatMsgModel anchor, String userId, int chatType) {
		String type = chatType + "";
		// The anchor's conversation as seen from userId, the same rule used when it was stored.
		String session = sessionOf(anchor, s(userId), type);
		return messagesBeside(s(userId), session, type, anchor, PAGE_SIZE, false);
	}

	/** Number of stored messages of a conversation. */
	public static int getMsgCount(String sessionId, String chatType) {
		return queryInt(db(), "select count(*) from IM_Message where Owner = ? and ChatType = ? and SessionId = ?",
				new String[] { me(), chatType(chatType), s(sessionId) }, 0);
	}

	/**
	 * Page pageNum (1 = the oldest) of a conversation's messages, pageSize a page, oldest first.
	 */
	public static List<IMChatMsgModel> getMsgsByPage(String sessionId, int pageSize, int pageNum, String chatType) {
		// A page number or size below 1 gives an empty list. Page 3 of size 20 skips 40 rows.
		if (pageNum < 1 || pageSize < 1) {
			return new ArrayList<IMChatMsgModel>();
		}
		return queryMessages(db(),
				"select * from IM_Message where Owner = ? and ChatType = ? and SessionId = ? order by SendTime, Id limit ? offset ?",
				new String[] { me(), chatType(chatType), s(sessionId), pageSize + "", ((pageNum - 1) * pageSize) + "" });
	}

	/**
	 * Up to count messages of a conversation next to the message msgId: flag 0 the older ones,
	 * flag 1 the newer ones; oldest first.
	 */
	public static List<IMChatMsgModel> getMsgsByMsgId(String sessionId, int count, String msgId, int flag, String chatType) {
		IMChatMsgModel anchor = new IMChatMsgModel();
		anchor.msgid = msgId;
		return messagesBeside(me(), s(sessionId), chatType(chatType), anchor, count, flag == 1);
	}

	/** Number of a conversation's messages sent before sendtime (the index of a message sent then). */
	public static int getMsgPosition(String sessionId, String sendtime, String chatType) {
		// Messages with exactly this SendTime are not counted. SendTime compares as text, so this
		// follows time order only while all times share one format.
		return queryInt(db(),
				"select count(*) from IM_Message where Owner = ? and ChatType = ? and SessionId = ? and SendTime < ?",
				new String[] { me(), chatType(chatType), s(sessionId), s(sendtime) }, 0);
	}

	/** A conversation's messages whose text holds keyword, oldest first. */
	public static List<IMChatMsgModel> searchMessages(String keyword, String sessionId, String chatType) {
		// Backslash is escaped first so the escapes added for % and _ are not doubled. "50%"
		// becomes "%50\%%".
		String pattern = "%" + s(keyword).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
		return queryMessages(db(),
				"select * from IM_Message where Owner = ? and ChatType = ? and SessionId = ? and Content like ? escape '\\' order by SendTime, Id",
				new String[] { me(), chatType(chatType), s(sessionId), pattern });
	}

	/** Messages of a conversation beside an anchor (found by rowid, else msgid), oldest first. */
	private static List<IMChatMsgModel> messagesBeside(String owner, String session, String type,
			IMChatMsgModel anchor, int count, boolean newer) {
		SQLiteDatabase db = db();
		String time = null;
		int id = -1;
		// A non-negative rowid finds the anchor by row alone, with no owner check. Otherwise it is
		// found by owner and msgid.
		Cursor c = anchor.rowid >= 0
				? db.rawQuery("select SendTime, Id from IM_Message where Id = ?", new String[] { anchor.rowid + "" })
				: db.rawQuery("select SendTime, Id from IM_Message where Owner = ? and MsgId = ?",
						new String[] { owner, s(anchor.msgid) });
		try {
			if (c.moveToFirst()) {
				time = c.getString(0);
				id = c.getInt(1);
			}
		} finally {
			c.close();
		}
		// An unknown anchor or a count below 1 gives an empty list.
		if (time == null || count < 1) {
			return new ArrayList<IMChatMsgModel>();
		}
		// Rows are ordered by (SendTime, Id). Messages sharing the anchor's time are split by Id,
		// so none is skipped or repeated across pages.
		String[] args = new String[] { owner, type, session, time, time, id + "", count + "" };
		List<IMChatMsgModel> list;
		if (newer) {
			list = queryMessages(db,
					"select * from IM_Message where Owner = ? and ChatType = ? and SessionId = ? and (SendTime > ? or (SendTime = ? and Id > ?)) order by SendTime, Id limit ?",
					args);
		} else {
			// The nearest older rows come newest first so the limit keeps those next to the
			// anchor, then are reversed.
			list = queryMessages(db,
					"select * from IM_Message where Owner = ? and ChatType = ? and SessionId = ? and (SendTime < ? or (SendTime = ? and Id < ?)) order by SendTime desc, Id desc limit ?",
					args);
			Collections.reverse(list);
		}
		return list;
	}

	// ------------------------------------------------------------------ names and ids

	/** The user's name (type 0) or the group's or room's name; the id itself when unknown. */
	public static String getSenderOrGroupName(String id, String type) {
		String name;
		if ("0".equals(chatType(type))) {
			name = queryString(db(), "select DisplayName from MOA_User where SequenceId = ?", new String[] { s(id) });
		} else {
			// "Owner = ?" sorts true first, so the signed-in user's own row for the group is
			// preferred.
			name = queryString(db(), "select GroupName from IM_Group where GroupId = ? and Type = ? order by Owner = ? desc",
					new String[] { s(id), type, me() });
		}
		return TextUtils.isEmpty(name) ? s(id) : name;
	}

	/** The sequence id of the user with the GUID ("" when unknown). */
	public static String getSequenceId(String userGuid) {
		return queryString(db(), "select SequenceId from MOA_User where UserGuid = ?", new String[] { s(userGuid) });
	}

	/** The GUID of the user with the sequence id ("" when unknown). */
	public static String getUserGuid(String sequenceId) {
		return queryString(db(), "select UserGuid from MOA_User where SequenceId = ?", new String[] { s(sequenceId) });
	}

	// ------------------------------------------------------------------ groups and rooms

	/** The signed-in user's groups (type 1) or rooms (type 2). */
	public static List<IMGroupInfoModel> getGroups(String type) {
		List<IMGroupInfoModel> list = new ArrayList<IMGroupInfoModel>();
		// In insertion order.
		Cursor c = db().rawQuery("select GroupId, GroupName, Type from IM_Group where Owner = ? and Type = ? order by rowid",
				new String[] { me(), s(type) });
		try {
			while (c.moveToNext()) {
				IMGroupInfoModel model = new IMGroupInfoModel();
				model.groupid = c.getString(0);
				model.groupname = c.getString(1);
				model.type = c.getString(2);
				list.add(model);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public static boolean isGroupExist(String groupId, String type) {
		return queryInt(db(), "select count(*) from IM_Group where Owner = ? and GroupId = ? and Type = ?",
				new String[] { me(), s(groupId), s(type) }, 0) > 0;
	}

	/** Replaces the signed-in user's groups of a type with the list. */
	public static void saveGroups(String type, List<IMGroupInfoModel> groups) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			// Delete and reinserts share one transaction, so a failure keeps the old list.
			db.delete("IM_Group", "Owner = ? and Type = ?", new String[] { me(), s(type) });
			for (IMGroupInfoModel model : groups) {
				ContentValues cv = new ContentValues();
				cv.put("Owner", me());
				cv.put("GroupId", s(model.groupid));
				cv.put("GroupName", s(model.groupname));
				cv.put("Type", s(type));
				// On a conflict the later row replaces the earlier, so a duplicate in the list is
				// stored once.
				db.insertWithOnConflict("IM_Group", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Deletes a group of the signed-in user and its members. */
	public static void deleteGroup(String groupId, String type) {
		SQLiteDatabase db = db();
		db.delete("IM_Group", "Owner = ? and GroupId = ? and Type = ?", new String[] { me(), s(groupId), s(type) });
		// Members are not kept per owner: this removes them for every owner's copy of the group.
		db.delete("IM_GroupMember", "GroupId = ? and Type = ?", new String[] { s(groupId), s(type) });
	}

	/** A group's members, the manager first. */
	public static List<IMGroupMemberModel> getGroupMembers(String groupId, String type) {
		List<IMGroupMemberModel> list = new ArrayList<IMGroupMemberModel>();
		Cursor c = db().rawQuery(
				"select MemberId, Name, IsManager from IM_GroupMember where GroupId = ? and Type = ? order by IsManager = '1' desc, rowid",
				new String[] { s(groupId), s(type) });
		try {
			while (c.moveToNext()) {
				IMGroupMemberModel model = new IMGroupMemberModel();
				model.memberid = c.getString(0);
				model.name = c.getString(1);
				model.ismanager = c.getString(2);
				list.add(model);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Replaces a group's members with the list. */
	public static void saveGroupMembers(String groupId, String type, List<IMGroupMemberModel> members) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			db.delete("IM_GroupMember", "GroupId = ? and Type = ?", new String[] { s(groupId), s(type) });
			for (IMGroupMemberModel model : members) {
				ContentValues cv = new ContentValues();
				cv.put("GroupId", s(groupId));
				cv.put("Type", s(type));
				cv.put("MemberId", s(model.memberid));
				cv.put("Name", s(model.name));
				cv.put("IsManager", s(model.ismanager));
				db.insertWithOnConflict("IM_GroupMember", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public static int removeGroupMember(String groupId, String memberId, String type) {
		return db().delete("IM_GroupMember", "GroupId = ? and MemberId = ? and Type = ?",
				new String[] { s(groupId), s(memberId), s(type) });
	}

	// ------------------------------------------------------------------ helpers

	private static List<IMChatMsgModel> queryMessages(SQLiteDatabase db, String sql, String[] args) {
		List<IMChatMsgModel> list = new ArrayList<IMChatMsgModel>();
		Cursor c = db.rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				list.add(toModel(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static IMChatMsgModel toModel(Cursor c) {
		IMChatMsgModel m = new IMChatMsgModel();
		// getColumnIndexOrThrow needs every one of these columns, so callers select *.
		m.rowid = c.getInt(c.getColumnIndexOrThrow("Id"));
		m.msgid = c.getString(c.getColumnIndexOrThrow("MsgId"));
		m.sender_userid = c.getString(c.getColumnIndexOrThrow("Sender"));
		m.receiver_userid = c.getString(c.getColumnIndexOrThrow("Receiver"));
		m.content = c.getString(c.getColumnIndexOrThrow("Content"));
		m.sendtime = c.getString(c.getColumnIndexOrThrow("SendTime"));
		m.chattype = c.getString(c.getColumnIndexOrThrow("ChatType"));
		m.msgtype = c.getString(c.getColumnIndexOrThrow("MsgType"));
		m.issend = c.getString(c.getColumnIndexOrThrow("IsSend"));
		m.isshow = c.getString(c.getColumnIndexOrThrow("IsShow"));
		m.filestate = c.getString(c.getColumnIndexOrThrow("FileState"));
		m.filesize = c.getString(c.getColumnIndexOrThrow("FileSize"));
		m.duration = c.getString(c.getColumnIndexOrThrow("Duration"));
		return m;
	}

	private static int queryInt(SQLiteDatabase db, String sql, String[] args, int absent) {
		Cursor c = db.rawQuery(sql, args);
		try {
			// No row or a NULL value gives absent. A count(*) always yields a row.
			return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : absent;
		} finally {
			c.close();
		}
	}

	private static String queryString(SQLiteDatabase db, String sql, String[] args) {
		Cursor c = db.rawQuery(sql, args);
		try {
			// No row or a NULL value gives "".
			return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : "";
		} finally {
			c.close();
		}
	}
}
