package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * An organisation unit, one row of MOA_OU (OuInfo).
 */
public class MOAOUModel implements Serializable {

	public String OUGuid;
	public String OUName;
	public String ParentOUGuid;
	public String HasChildOu;
	public String HasChildUser;
	/**
	 * Kept as text, so "10" sorts before "9". Parse it to order units by number.
	 */
	public String OrderNum;
	public String NamePYShou;
	public String Mark;
}
