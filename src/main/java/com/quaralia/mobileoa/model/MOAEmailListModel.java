package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * A mail of a mail list (MailInfo); IsRead / HasAttach are "1" or "0".
 */
public class MOAEmailListModel implements Serializable {

	public String MailGuid;
	public String Subject;
	public String SenderName;
	public String SendDate;
	/**
	 * Both flags are strings and must be compared with "1", not read as booleans.
	 */
	public String IsRead;
	public String HasAttach;
}
