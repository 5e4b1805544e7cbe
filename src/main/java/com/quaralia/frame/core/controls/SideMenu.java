package com.quaralia.frame.core.controls;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A drop-down menu shown under a view (e.g. the title bar's right button): one row per item,
 * each with its icon. A tap on a row closes the menu and reports the row's position.
 */
public class SideMenu {

	private final View anchor;
	private final PopupWindow popup;

	/**
	 * @param icons drawable ids, one per item (may be shorter than items, or null)
	 */
	public SideMenu(Activity activity, View anchor, String[] items, int[] icons,
			final IconClickListener listener) {
		this.anchor = anchor;
		float density = activity.getResources().getDisplayMetrics().density;
		int padH = (int) (16 * density);
		int padV = (int) (12 * density);

		LinearLayout list = new LinearLayout(activity);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.rgb(0x3A, 0x3A, 0x3A));

		popup = new PopupWindow(list, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popup.setOutsideTouchable(true);
		// A background is set so that a tap outside closes the popup on older platform versions.
		// Being transparent, it leaves the list's own color showing.
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		for (int i = 0; i < items.length; i++) {
			final int position = i;
			TextView row = new TextView(activity);
			row.setText(items[i]);
			row.setTextColor(Color.WHITE);
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(padH, padV, padH * 2, padV);
			// An item past the end of icons, or one with icon id 0, gets no icon.
			if (icons != null && i < icons.length && icons[i] != 0) {
				row.setCompoundDrawablesWithIntrinsicBounds(icons[i], 0, 0, 0);
				row.setCompoundDrawablePadding(padH / 2);
			}
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closed before the listener runs, so the listener starts from a closed menu.
					popup.dismiss();
					if (listener != null) {
						listener.iconClick(position);
					}
				}
			});
			list.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/** Shows the menu under the anchor view (closes it when it is already showing). */
	public void show() {
		// show() toggles: a second call while the menu is showing closes it.
		if (popup.isShowing()) {
			popup.dismiss();
		} else {
			popup.showAsDropDown(anchor);
		}
	}
}
