package com.quaralia.mobileoa.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A web info's detail (UserArea.SigleInfoRecord); attachList is filled from its AttachFiles.
 */
public class MOAWebInfoDetailModel implements Serializable {

	public String title;
	public String postUserName;
	public String infoDate;
	public String content;
	/**
	 * Starts as an empty list rather than null, so callers can add attachments without a null
	 * check.
	 */
	public List<MOAWebInfoAttachModel> attachList = new ArrayList<MOAWebInfoAttachModel>();
}
