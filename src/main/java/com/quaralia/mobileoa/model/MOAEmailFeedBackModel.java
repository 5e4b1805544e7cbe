package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * A feedback on a mail (FeedBackInfo).
 */
public class MOAEmailFeedBackModel implements Serializable {

	/**
	 * Serializable, so a feedback can travel in an Intent extra.
	 */
	public String UserGuid;
	public String DisplayName;
	public String FeedBackContent;
	public String FeedBackTime;
}
