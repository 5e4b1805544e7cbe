package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * A notice of the home page (portal getInfoList, UserArea.InfoList item).
 */
public class MOATZModel implements Serializable {

	/**
	 * Both fields stay null until filled from an InfoList item, so check before use.
	 */
	public String infoID;
	public String title;
}
