package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * One of the user's own address groups (Frame_MyAddressGroupList_V6, GroupInfo).
 */
public class MOAMyAddressGroupModel implements Serializable {

	/**
	 * Both fields stay null until filled from a GroupInfo row, so check before use.
	 */
	public String GroupGuid;
	public String GroupName;
}
