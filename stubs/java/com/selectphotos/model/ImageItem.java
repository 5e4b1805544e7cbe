/*
 * Stand-in for the photo-selection library's image item, which no registry serves: only the two
 * fields the app fills (IMChatUtils.cacheImageList).
 */
package com.selectphotos.model;

/**
 * One image in a selection: where the file lies and what kind of entry it is.
 */
public class ImageItem {

	/** Local path of the image file. */
	public String imagePath;

	/** Kind of entry; the app sets 1 for an image taken from a chat message. */
	public int type;
}
