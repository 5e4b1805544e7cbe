package com.quaralia.mobileim.model;

import java.io.Serializable;

/**
 * A group (type 1) or a room / discussion group (type 2) the user belongs to.
 */
public class IMGroupInfoModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Lookups pair groupid with type, as IMMessageDao.isGroupExist does.
	 */
	public String groupid;
	public String groupname;
	/** 1 group, 2 room. */
	public String type;
}
