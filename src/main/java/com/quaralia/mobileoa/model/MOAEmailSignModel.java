package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * A receiver's sign-off state of a mail (SignInfo).
 */
public class MOAEmailSignModel implements Serializable {

	/**
	 * Serializable, so a sign-off state can travel in an Intent extra.
	 */
	public String UserGuid;
	public String DisplayName;
	public String IsSign;
	public String SignTime;
}
