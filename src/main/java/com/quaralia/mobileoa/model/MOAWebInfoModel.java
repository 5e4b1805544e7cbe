package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * A web info of a list (Info); IsRead / HasAttach are "1" or "0".
 */
public class MOAWebInfoModel implements Serializable {

	public String InfoGuid;
	public String txtTitle;
	public String PostUserName;
	public String PostDate;
	/**
	 * These are "1" or "0" as text. Compare with "1".equals(...) so a null value counts as "0".
	 */
	public String IsRead;
	public String HasAttach;
	public String FeedBackCount;
}
