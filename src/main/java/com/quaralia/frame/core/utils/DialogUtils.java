package com.quaralia.frame.core.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * Standard dialogs.
 */
public class DialogUtils {

	/**
	 * A dialog with "确定" and "取消"; either listener may be null (the button then only closes the
	 * dialog).
	 */
	public static AlertDialog showConfirmDialog(Context context, String title, String message,
			boolean cancelable, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A null or empty title leaves the dialog without a title area.
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setCancelable(cancelable);
		builder.setPositiveButton("确定", okListener);
		builder.setNegativeButton("取消", cancelListener);
		// Builds and shows the dialog at once. Call it on the main thread with a context that can
		// show windows.
		return builder.show();
	}

	/** A list of items to pick from; the listener gets the picked index. */
	public static AlertDialog showItemsDialog(Context context, String title, boolean cancelable,
			String[] items, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setCancelable(cancelable);
		// A tap closes the dialog. The listener's which is the index into items.
		builder.setItems(items, listener);
		return builder.show();
	}
}
