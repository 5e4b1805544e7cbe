package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * An app of the app-config list (a plain JSON array at MOABaseInfo.getAppConfigUrl()).
 */
public class MOAAppConfigModel implements Serializable {

	public String AppGuid;
	/**
	 * AppName is the row text in the 应用 tab.
	 */
	public String AppName;
	/**
	 * AppUrl is the page a tap opens in BaseWebLoader.
	 */
	public String AppUrl;
	public String OrderNum;
}
