/*
 * A horizontal, centred row holding a small progress spinner followed by a loading label, padded
 * 10 dp on every side.
 */
package com.quaralia.frame.core.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The "loading more" row put at the foot of a paged list.
 */
public class ListFootLoadView extends LinearLayout {

	public ListFootLoadView(Context context) {
		this(context, null);
	}

	public ListFootLoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// The dp value is truncated, not rounded: density 1.5 gives 15 px, density 2.75 gives 27
		// px.
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(progressBar);
		TextView textView = new TextView(context);
		textView.setText("正在加载...");
		// Left padding only, to space the label from the spinner.
		textView.setPadding(pad, 0, 0, 0);
		addView(textView);
	}
}
