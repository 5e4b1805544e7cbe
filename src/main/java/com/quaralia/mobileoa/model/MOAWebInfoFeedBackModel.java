package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * A feedback on a web info (FeedBack).
 */
public class MOAWebInfoFeedBackModel implements Serializable {

	/**
	 * Every field is text and stays null until filled from a FeedBack row.
	 */
	public String UserGuid;
	public String DispName;
	public String FeedBackContent;
	public String BackTime;
}
