package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * One day cell of the schedule calendar; the flags are "1" or "0".
 */
public class MOAScheduleCalendarModel implements Serializable {

	public String dayofmonth;
	public String chineseDay;
	/**
	 * The flags are text, so test them with "1".equals(...), which also copes with null.
	 */
	public String isShowMonth;
	public String isSelected;
	public String isToday;
	public String hasSchedule;
}
