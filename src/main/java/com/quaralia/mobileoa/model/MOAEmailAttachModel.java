package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * An attachment of a mail (ATTACHList, SingleFile).
 */
public class MOAEmailAttachModel implements Serializable {

	/**
	 * Serializable, so an attachment can travel in an Intent extra.
	 */
	public String AttachGuid;
	public String AttachFileName;
	public String AttachFileSize;
	public String AttachDownLoadUrl;
}
