package com.quaralia.mobileoa.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A mail's detail (UserArea.MailInfo); attachList is filled from its ATTACHList.
 */
public class MOAEmailDetailModel implements Serializable {

	public String MailGuid;
	public String Subject;
	public String SenderName;
	public String SendDate;
	public String Content;
	/**
	 * Starts as an empty list, so a mail without attachments iterates as zero entries.
	 */
	public List<MOAEmailAttachModel> attachList = new ArrayList<MOAEmailAttachModel>();
}
