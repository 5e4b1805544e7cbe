/*
 * Stand-in for the photo-selection library's shared selection holder, which no registry serves:
 * only the static list the app fills (IMChatUtils.cacheImageList).
 */
package com.selectphotos.util;

import com.selectphotos.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the images currently selected for viewing, shared across screens.
 */
public class ImageSelection {

	/** The selected images, in display order. */
	public static final List<ImageItem> selectedImages = new ArrayList<ImageItem>();

	private ImageSelection() {
	}
}
