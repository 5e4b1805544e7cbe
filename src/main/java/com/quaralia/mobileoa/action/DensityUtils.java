package com.quaralia.mobileoa.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quaralia.frame.R;

/**
 * dp to pixel conversion, and the icon shown for a file.
 */
public class DensityUtils {

	private final Context context;

	public DensityUtils(Context context) {
		this.context = context;
	}

	/**
	 * @return dp in pixels of the context's screen, rounded
	 */
	public static int dpToPx(float dp, Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3dp at density
		// 1.5 is 4.5 + 0.5 = 5px.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * The drawable of a file's icon, by its type (the extension of the name, or the type itself).
	 * The app ships one file icon (the attachment clip), so every type gets moa_attach_icon.
	 */
	public static int getFileIconRes(String fileType) {
		// fileType is not read, so null is accepted.
		return R.drawable.moa_attach_icon;
	}

	/**
	 * @param fileName
	 *            the file's name or type
	 * @return the file's icon
	 */
	public Bitmap getFileIcon(String fileName) {
		// Decodes a new bitmap on every call.
		return BitmapFactory.decodeResource(context.getResources(), getFileIconRes(fileName));
	}
}
