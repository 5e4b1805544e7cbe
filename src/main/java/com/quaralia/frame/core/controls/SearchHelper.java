/*
 * Builds the bar when constructed and inserts it straight into the given view tree, so no further
 * call is needed. The button and the keyboard's search or Enter key go through submit, which hides
 * the keyboard and reports the trimmed text; a text watcher reports "" whenever the box becomes
 * empty.
 */
package com.quaralia.frame.core.controls;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Puts a search bar (text box and "搜索" button) at the top of a screen's content: above the
 * first list when that list sits in a vertical LinearLayout, else as the first child of the root.
 * The button or the keyboard's search key reports the trimmed text; emptying the box reports "".
 */
public class SearchHelper {

	public interface SearchListener {
		void search(String query);
	}

	private final EditText editText;
	private final SearchListener listener;

	public SearchHelper(View rootView, SearchListener listener) {
		this.listener = listener;
		Context context = rootView.getContext();
		int pad = (int) (6 * context.getResources().getDisplayMetrics().density);

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setPadding(pad, pad, pad, pad);

		editText = new EditText(context);
		editText.setHint("搜索");
		editText.setSingleLine(true);
		editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// Zero width with weight 1 lets the text box take whatever width the button leaves.
		bar.addView(editText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		Button button = new Button(context);
		button.setText("搜索");
		bar.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Either the keyboard's search action or an Enter key press counts; only the Enter
				// key's down event is taken, so its up event does not submit a second time.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					submit();
					return true;
				}
				return false;
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Fires on any change that leaves the box empty, such as deleting the last
				// character; "  " is not empty here, though submit would trim it to "".
				if (s.length() == 0 && SearchHelper.this.listener != null) {
					SearchHelper.this.listener.search("");
				}
			}
		});

		attach(rootView, bar);
	}

	private void submit() {
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// When no input manager is returned the keyboard is left as it is, and the text is still
		// reported.
		if (imm != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
		if (listener != null) {
			listener.search(editText.getText().toString().trim());
		}
	}

	private static void attach(View rootView, View bar) {
		ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ListView list = findList(rootView);
		// The bar goes directly above the list only when the list's parent stacks vertically;
		// inserting at the list's own index pushes the list down one place. Otherwise the bar
		// becomes the root's first child, and a root that is not a ViewGroup gets no bar.
		if (list != null && list.getParent() instanceof LinearLayout
				&& ((LinearLayout) list.getParent()).getOrientation() == LinearLayout.VERTICAL) {
			LinearLayout parent = (LinearLayout) list.getParent();
			parent.addView(bar, parent.indexOfChild(list), lp);
		} else if (rootView instanceof ViewGroup) {
			((ViewGroup) rootView).addView(bar, 0, lp);
		}
	}

	private static ListView findList(View view) {
		// Depth-first in child order, so the first ListView met wins: a list nested inside the
		// first child is found before a list that is the second child.
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ListView found = findList(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
