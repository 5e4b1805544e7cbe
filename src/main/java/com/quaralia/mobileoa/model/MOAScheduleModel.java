package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * A schedule entry (Schedule_GetList_V6 / Schedule_Add_V6 / Schedule_Update_V6); times are "yyyy-MM-dd HH:mm", Importance "0" low, "1" none, "2" high.
 */
public class MOAScheduleModel implements Serializable {

	public String ActivityID;
	public String Subject;
	public String Location;
	public String Importance;
	public String ActivityDescription;
	/**
	 * Fixed-width and zero-padded, so comparing these strings gives the same order as comparing
	 * the times.
	 */
	public String FromDateTime;
	public String ToDateTime;
	public String TXMobile;
	public String SendTime;
	public String IFNotice;
}
