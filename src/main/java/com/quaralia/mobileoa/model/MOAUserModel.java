package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * A user, one row of MOA_User (UserInfo). Every field is a String: AddressBookAction.mapToUserModel
 * fills the declared fields by name with String values.
 */
public class MOAUserModel implements Serializable {

	/**
	 * Add any new field as a String named exactly like its UserInfo key, because mapToUserModel
	 * matches by name.
	 */
	public String UserGuid;
	public String LoginID;
	public String DisplayName;
	public String OUGuid;
	public String OrderNumber;
	public String Title;
	public String TelephoneOffice;
	public String TelephoneHome;
	public String Mobile;
	public String Email;
	public String Sex;
	public String Fax;
	public String PostalAddress;
	public String PostalCode;
	public String PhotoUrl;
	public String Description;
	public String ShortMobile;
	public String QQNumber;
	public String NTXExtNumber;
	public String NamePYShou;
	public String SequenceId;
	public String Mark;
}
