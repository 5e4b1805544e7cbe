package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * An attachment of a web info (AttachFiles, SingleFile).
 */
public class MOAWebInfoAttachModel implements Serializable {

	public String AttachGuid;
	public String AttachFileName;
	/**
	 * The size is kept as text. Parse it before doing any arithmetic on it.
	 */
	public String AttachFileSize;
	public String AttachDownLoadUrl;
}
