package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * A web info category, one row of MOA_Webinfo_Category (CateGoryInfo).
 */
public class MOAWebInfoCateGoryModel implements Serializable {

	public String CategoryGuid;
	public String CategoryName;
	public String ParentCategoryGuid;
	/**
	 * Kept as text like every field here, and null until filled.
	 */
	public String IsTongzhiGongGao;
}
