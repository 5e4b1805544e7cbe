package com.quaralia.mobileoa.actys;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

/**
 * Base of the app's screens: a title bar (getNbBar()) above the content that setLayout puts in,
 * and a loading overlay. A tap on the bar's right image or right text calls onNBRight(), a tap on
 * back calls onNBBack().
 */
public class MOABaseActivity extends Activity {

	private NbBar nbBar;
	private ViewGroup contentView;
	private View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated without a parent, so the layout root's own layout parameters are not applied.
		View root = LayoutInflater.from(this).inflate(R.layout.moa_base_layout, null);
		setContentView(root);
		contentView = (ViewGroup) root.findViewById(R.id.moa_base_content);
		loadingView = root.findViewById(R.id.moa_base_loading);
		// Any click other than back that the bar reports is taken as the right action.
		nbBar = new NbBar(root, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == nbBar.nbBack) {
					onNBBack();
				} else {
					onNBRight();
				}
			}
		});
	}

	/**
	 * Inflates the layout under the title bar (replacing any earlier one) and injects the
	 * screen's @InjectView fields.
	 */
	public void setLayout(int layoutId) {
		// Earlier content is removed first, so calling setLayout again swaps the layout instead of
		// stacking it.
		contentView.removeAllViews();
		LayoutInflater.from(this).inflate(layoutId, contentView, true);
		// Injection runs after inflation so that @InjectView lookups find the new views.
		ButterKnife.inject(this);
	}

	public NbBar getNbBar() {
		return nbBar;
	}

	public MOABaseActivity getActivity() {
		return this;
	}

	public Context getContext() {
		return this;
	}

	/** The view holding the content set by setLayout. */
	public View getRootView() {
		return contentView;
	}

	public void showLoading() {
		// Calls are not counted: a single hideLoading hides the overlay after any number of
		// showLoading calls.
		loadingView.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}

	/** A tap on the bar's right image or right text. */
	public void onNBRight() {
	}

	/** A tap on the bar's back button: closes the screen. */
	public void onNBBack() {
		finish();
	}
}
