package com.quaralia.mobileoa.actys;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

/**
 * Base of the app's fragments, the same frame as MOABaseActivity: a title bar (getNbBar()) above
 * the content that setLayout puts in, and a loading overlay. The frame is built in onCreateView;
 * setLayout is called from onActivityCreated (or later). A call before the view exists is kept and
 * applied in onCreateView.
 */
public class MOABaseFragment extends Fragment {

	private View rootView;
	private NbBar nbBar;
	private ViewGroup contentView;
	private View loadingView;
	private int pendingLayoutId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		rootView = inflater.inflate(R.layout.moa_base_layout, container, false);
		contentView = (ViewGroup) rootView.findViewById(R.id.moa_base_content);
		loadingView = rootView.findViewById(R.id.moa_base_loading);
		nbBar = new NbBar(rootView, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == nbBar.nbBack) {
					onNBBack();
				} else {
					onNBRight();
				}
			}
		});
		// Applies a setLayout call made before the view existed. It is cleared first so it is
		// applied only once.
		if (pendingLayoutId != 0) {
			int layoutId = pendingLayoutId;
			pendingLayoutId = 0;
			setLayout(layoutId);
		}
		return rootView;
	}

	/**
	 * Inflates the layout under the title bar (replacing any earlier one) and injects the
	 * fragment's @InjectView fields.
	 */
	public void setLayout(int layoutId) {
		if (rootView == null) {
			// Only the last call made before the view exists is kept.
			pendingLayoutId = layoutId;
			return;
		}
		contentView.removeAllViews();
		LayoutInflater.from(rootView.getContext()).inflate(layoutId, contentView, true);
		// The fragment is not a view, so injection looks up views in rootView.
		ButterKnife.inject(this, rootView);
	}

	public NbBar getNbBar() {
		return nbBar;
	}

	/** The view holding the content set by setLayout. */
	public View getRootView() {
		return contentView;
	}

	public void showLoading() {
		// The overlay exists only after onCreateView. Earlier calls are dropped, not kept.
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	public void hideLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	/** A tap on the bar's right image or right text. */
	public void onNBRight() {
	}

	/** A tap on the bar's back button: closes the activity holding the fragment. */
	public void onNBBack() {
		// getActivity is null once the fragment is detached, and the tap then does nothing.
		Activity activity = getActivity();
		if (activity != null) {
			activity.finish();
		}
	}
}
