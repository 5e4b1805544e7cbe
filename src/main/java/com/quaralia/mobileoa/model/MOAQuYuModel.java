package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * An area (portal getProjectSiteInfo, UserArea.PlaceList item); the chosen one is kept in the prefs "placename" / "placecode".
 */
public class MOAQuYuModel implements Serializable {

	/**
	 * Both fields stay null until an area is filled in, so check before use.
	 */
	public String placename;
	public String placecode;
}
