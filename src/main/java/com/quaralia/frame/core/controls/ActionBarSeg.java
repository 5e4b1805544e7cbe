/*
 * Builds a horizontal row of tappable TextViews, one per title, inside a LinearLayout that callers
 * place through getView. The picked index lives in one field, and every tap goes through select,
 * which restyles all segments before it tells the listener, so the new look is already in place
 * when the listener runs.
 */
package com.quaralia.frame.core.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A segmented control for the title bar: one segment per title, one of them picked. Picking
 * another segment calls {@link SegmentListener#segAction(int)} with its index.
 */
public class ActionBarSeg {

	private static final int COLOR_SELECTED_BG = Color.WHITE;
	private static final int COLOR_SELECTED_TEXT = Color.rgb(0x1E, 0x88, 0xE5);
	private static final int COLOR_NORMAL_TEXT = Color.WHITE;

	private final LinearLayout view;
	private final TextView[] segments;
	/**
	 * May be null; then a pick only changes how the segments look.
	 */
	private final SegmentListener listener;
	/**
	 * Index of the picked segment; an index outside 0..titles.length-1 leaves every segment
	 * unpicked.
	 */
	private int selected;

	/**
	 * @param backgroundRes drawable behind the whole control, 0 for none
	 * @param selectedIndex the segment picked at first
	 */
	public ActionBarSeg(Context context, SegmentListener listener, String[] titles, int backgroundRes,
			int selectedIndex) {
		this.listener = listener;
		view = new LinearLayout(context);
		view.setOrientation(LinearLayout.HORIZONTAL);
		view.setGravity(Gravity.CENTER);
		if (backgroundRes != 0) {
			view.setBackgroundResource(backgroundRes);
		}
		int padH = dp(context, 14);
		int padV = dp(context, 4);
		segments = new TextView[titles.length];
		for (int i = 0; i < titles.length; i++) {
			final int index = i;
			TextView tv = new TextView(context);
			tv.setText(titles[i]);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tv.setPadding(padH, padV, padH, padV);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(index);
				}
			});
			segments[i] = tv;
			view.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		// The first pick is styled but not reported, so the listener hears only of later taps.
		selected = selectedIndex;
		updateStyles();
	}

	public View getView() {
		return view;
	}

	private void select(int index) {
		// Tapping the segment that is already picked neither restyles nor reports anything.
		if (index == selected) {
			return;
		}
		selected = index;
		updateStyles();
		if (listener != null) {
			listener.segAction(index);
		}
	}

	private void updateStyles() {
		for (int i = 0; i < segments.length; i++) {
			boolean on = i == selected;
			segments[i].setSelected(on);
			segments[i].setBackgroundColor(on ? COLOR_SELECTED_BG : Color.TRANSPARENT);
			segments[i].setTextColor(on ? COLOR_SELECTED_TEXT : COLOR_NORMAL_TEXT);
		}
	}

	private static int dp(Context context, int dp) {
		// Converts dp to pixels, rounded to nearest: 14 dp at density 2.75 gives 38.5 + 0.5 = 39
		// px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
