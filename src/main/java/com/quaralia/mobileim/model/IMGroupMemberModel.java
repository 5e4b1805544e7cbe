package com.quaralia.mobileim.model;

import java.io.Serializable;

/**
 * A member of a group or room.
 */
public class IMGroupMemberModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The member's sequence id. */
	public String memberid;
	/**
	 * Null when the server's member entry has no name element.
	 */
	public String name;
	/** "1" for the group's manager. */
	public String ismanager;
}
