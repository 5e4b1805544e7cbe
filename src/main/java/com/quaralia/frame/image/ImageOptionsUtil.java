package com.quaralia.frame.image;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Display options for the Universal Image Loader.
 */
public class ImageOptionsUtil {

	/** Options with the placeholder image, cached in memory and on disk, no rounded corners. */
	public static DisplayImageOptions getOptions(int placeholderRes) {
		return getOptions(0, placeholderRes, true, true);
	}

	/**
	 * @param cornerRadius corner radius in pixels, 0 for square corners
	 * @param placeholderRes image shown while loading, for an empty URL and on failure (0 for none)
	 */
	public static DisplayImageOptions getOptions(int cornerRadius, int placeholderRes, boolean cacheInMemory,
			boolean cacheOnDisk) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(cacheInMemory)
				.cacheOnDisk(cacheOnDisk)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
		if (placeholderRes != 0) {
			builder.showImageOnLoading(placeholderRes)
					.showImageForEmptyUri(placeholderRes)
					.showImageOnFail(placeholderRes);
		}
		// A radius of 0 or below means no rounding.
		if (cornerRadius > 0) {
			builder.displayer(new RoundedBitmapDisplayer(cornerRadius));
		}
		return builder.build();
	}
}
