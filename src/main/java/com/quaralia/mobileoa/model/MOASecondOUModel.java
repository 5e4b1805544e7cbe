package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * A part-time posting of a user in another unit, one row of MOA_PartTimeJober (Info).
 */
public class MOASecondOUModel implements Serializable {

	/**
	 * OrderNumber and User_OrderNumber are text. Parse them before sorting by number.
	 */
	public String OUGuid;
	public String OrderNumber;
	public String Tel;
	public String Title;
	public String UserGuid;
	public String User_OrderNumber;
}
