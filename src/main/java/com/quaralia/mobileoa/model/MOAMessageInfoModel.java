/*
 * Holds one system alert message as plain public String fields, with no logic of its own.
 */
package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * A system alert message (OnlineMessage_GetSysAlertMessageList_V6).
 */
public class MOAMessageInfoModel implements Serializable {

	public String MessageItemGuid;
	public String Subject;
	public String Content;
	public String DisplayName;
	public String FeedBackTime;
}
