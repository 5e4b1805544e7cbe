package com.quaralia.mobileim.model;

import java.io.Serializable;

/**
 * One chat message (one-to-one, group or room). Sorts newest first by sendtime.
 */
public class IMChatMsgModel implements Serializable, Comparable<IMChatMsgModel> {
	private static final long serialVersionUID = 1L;

	/** Local row id of the stored message; negative while it is not known. */
	public int rowid = -1;
	public String msgid;
	public String sender_userid;
	/** The receiver's sequence id, or the group or room id. */
	public String receiver_userid;
	public String content;
	/** yyyy-MM-dd HH:mm:ss (optionally with .SSS). */
	public String sendtime;
	/** 0 one-to-one, 1 group, 2 room. */
	public String chattype;
	/** 0 text or image, 1 file or voice. */
	public String msgtype;
	/** Send state: "" sending, 0 failed, 1 sent, 2 upload pending. */
	public String issend;
	/** 0 unread, 1 read. */
	public String isshow;
	/** File state: 1 not downloaded, 2 failed, 3 done, 4 downloading. */
	public String filestate;
	public String filesize;
	/** Length of a voice message. */
	public String duration;
	/** Unread messages of the conversation (recent-chat rows only). */
	public int unreadcount;

	@Override
	public int compareTo(IMChatMsgModel other) {
		String mine = sendtime == null ? "" : sendtime;
		String theirs = other.sendtime == null ? "" : other.sendtime;
		// Operands are reversed so that newer sorts first. String order is time order only because
		// sendtime is fixed-width yyyy-MM-dd HH:mm:ss. A null sendtime counts as "" and sorts
		// last.
		return theirs.compareTo(mine);
	}
}
