package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * A member of one of the user's own address groups (Frame_MyAddressBookList_V6, UserInfo).
 */
public class MOAMyAddressBookModel implements Serializable {

	/**
	 * Both fields stay null until filled from a UserInfo row, so check before use.
	 */
	public String ObjectGuid;
	public String ObjectName;
}
