/*
 * Wraps a title-less Dialog whose content is built in code: a white vertical column of title,
 * message and a right-aligned button. Title and button start hidden and appear only once setTitle
 * or setPositiveButton is called, so the setters may come in any order before show.
 */
package com.quaralia.frame.core.controls;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message box: title, message and one button. The button closes the dialog after its listener
 * has run; back does not close it.
 */
public class MessageDialog {

	public interface ButtonClickListener {
		void onClick(Button button);
	}

	private final Dialog dialog;
	private final TextView titleView;
	private final TextView messageView;
	private final Button positiveButton;
	private ButtonClickListener positiveListener;

	public MessageDialog(Context context) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Neither back nor a tap outside closes it; without setPositiveButton no button is shown,
		// so the user has nothing to close it with.
		dialog.setCancelable(false);

		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		// Bottom padding is half the rest: 16 dp at density 2 gives 32 px on three sides and 16 px
		// below.
		root.setPadding(pad, pad, pad, pad / 2);

		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setTextColor(Color.BLACK);
		titleView.setVisibility(View.GONE);
		root.addView(titleView);

		messageView = new TextView(context);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		messageView.setTextColor(Color.DKGRAY);
		messageView.setPadding(0, pad / 2, 0, pad / 2);
		root.addView(messageView);

		positiveButton = new Button(context);
		positiveButton.setVisibility(View.GONE);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs first and the dialog closes after it; with no listener the
				// button still closes the dialog.
				if (positiveListener != null) {
					positiveListener.onClick(positiveButton);
				}
				dialog.dismiss();
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.END;
		root.addView(positiveButton, lp);

		dialog.setContentView(root);
	}

	public void setTitle(String title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setPositiveButton(String text, ButtonClickListener listener) {
		positiveButton.setText(text);
		positiveButton.setVisibility(View.VISIBLE);
		// A later call replaces both text and listener, since the click handler reads this field
		// at click time.
		positiveListener = listener;
	}

	public void show() {
		dialog.show();
	}
}
