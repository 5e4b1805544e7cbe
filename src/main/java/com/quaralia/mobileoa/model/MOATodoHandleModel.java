/*
 * Carries one to-do item in four public String fields; being Serializable, it can travel whole in
 * an Intent or Bundle extra.
 */
package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * A to-do item (Handle_GetUnHandleList_V6 / Handle_GetHandleList_YiBan_V6).
 */
public class MOATodoHandleModel implements Serializable {

	public String MessageItemGuid;
	public String Title;
	public String FromDispName;
	public String GenerateDate;
}
