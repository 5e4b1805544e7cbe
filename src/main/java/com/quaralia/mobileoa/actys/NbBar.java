package com.quaralia.mobileoa.actys;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.frame.R;

/**
 * The title bar at the top of every MOABaseActivity and MOABaseFragment (layout moa_base_layout):
 * back button, title, a right image and a right text (both hidden until a screen shows them) and a
 * slot for a custom view in the middle.
 */
public class NbBar {

	/** The bar itself. */
	public final View barView;
	public View nbBack;
	public TextView nbTitle;
	public ImageView nbRight;
	public TextView nbRightText;
	public FrameLayout nbCustom;

	/**
	 * @param baseRoot
	 *            the inflated moa_base_layout holding the bar
	 * @param clicks
	 *            told of taps on back, the right image and the right text
	 */
	public NbBar(View baseRoot, View.OnClickListener clicks) {
		// The layout must hold all these ids, or the listener calls below fail on null.
		barView = baseRoot.findViewById(R.id.moa_nb_bar);
		nbBack = baseRoot.findViewById(R.id.moa_nb_back);
		nbTitle = (TextView) baseRoot.findViewById(R.id.moa_nb_title);
		nbRight = (ImageView) baseRoot.findViewById(R.id.moa_nb_right);
		nbRightText = (TextView) baseRoot.findViewById(R.id.moa_nb_right_text);
		nbCustom = (FrameLayout) baseRoot.findViewById(R.id.moa_nb_custom);
		// One listener receives the taps on back, the right image and the right text.
		nbBack.setOnClickListener(clicks);
		nbRight.setOnClickListener(clicks);
		nbRightText.setOnClickListener(clicks);
	}

	public void hide() {
		barView.setVisibility(View.GONE);
	}

	public void show() {
		barView.setVisibility(View.VISIBLE);
	}

	public void setNBTitle(String title) {
		nbTitle.setText(title);
	}

	/**
	 * Puts the view in the middle of the bar in place of the title.
	 */
	public void addNBCustomView(View view) {
		// A view that still has a parent cannot be added again, so it is detached first.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		nbCustom.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		nbCustom.setVisibility(View.VISIBLE);
		// Nothing in this class shows the title again once a custom view replaces it.
		nbTitle.setVisibility(View.GONE);
	}
}
