/*
 * Shows a single web page inside a fragment. onCreate hides the title bar, reuses or creates a
 * tagged WebLoaderFragment, and gives it the URL from the intent before the fragment builds its
 * view. The fragment's onCreateView then stacks an optional navigation row above a WebView and
 * loads that URL; the page title the WebView reports fills the row's title. The row's back button
 * and the activity's back key both step back through the WebView's history before closing the
 * screen, and the WebView is destroyed with the fragment's view.
 */
package com.quaralia.webloader;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.action.DensityUtils;
import com.quaralia.mobileoa.actys.MOABaseActivity;

/**
 * Shows one web page, the URL of the intent extra PAGE_URL. The page lives in {@link #fragment},
 * which has its own navigation row (back, page title, reload) unless fragment.model.showNavigation
 * is turned off before the page's view is built (i.e. in a subclass's onCreate); the screen's
 * title bar is hidden.
 */
public class BaseWebLoader extends MOABaseActivity {

	public static final String PAGE_URL = "PAGE_URL";
	/**
	 * Used to find the fragment again when the activity is recreated, so a restored fragment is
	 * reused instead of a second one being added on top of it.
	 */
	private static final String FRAGMENT_TAG = "web_loader";

	/** The page. */
	public WebLoaderFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getNbBar().hide();
		// After a recreation the fragment manager has already restored the fragment under this
		// tag; added records that, so the add below runs only on a fresh start.
		fragment = (WebLoaderFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
		boolean added = fragment != null;
		if (!added) {
			fragment = new WebLoaderFragment();
		}
		// Set on both paths while the view does not exist yet, because onCreateView reads pageUrl
		// only once; a restored fragment gets the URL here too.
		fragment.model.pageUrl = getIntent().getStringExtra(PAGE_URL);
		if (!added) {
			// The commit runs asynchronously, so the fragment's view is built after this method
			// returns; a subclass that calls super.onCreate first can still set
			// model.showNavigation.
			getFragmentManager().beginTransaction().add(R.id.moa_base_content, fragment, FRAGMENT_TAG).commit();
		}
	}

	@Override
	public void onBackPressed() {
		// fragment or webView is null before the view exists or after onDestroyView, and then the
		// key closes the screen as usual.
		if (fragment != null && fragment.webView != null && fragment.webView.canGoBack()) {
			fragment.webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/** What the page shows. */
	public static class PageModel {
		public String pageUrl;
		/** Whether the page's own navigation row is shown. */
		public boolean showNavigation = true;
	}

	/**
	 * A WebView loading model.pageUrl, under the navigation row when model.showNavigation.
	 */
	public static class WebLoaderFragment extends Fragment {

		/**
		 * Final and created with the fragment, so the activity can fill it before the view is
		 * built.
		 */
		public final PageModel model = new PageModel();
		/**
		 * Null until onCreateView and again after onDestroyView; the back handlers check for that.
		 */
		public WebView webView;
		/**
		 * Exists only when the navigation row is built, so title updates are skipped without it.
		 */
		private TextView titleView;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			Context context = inflater.getContext();
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			// Read only here: changing showNavigation after the view exists has no effect until
			// the view is rebuilt.
			if (model.showNavigation) {
				root.addView(createNavigation(context), new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(44, context)));
			}
			webView = new WebView(context);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			// A plain WebViewClient keeps clicked links inside this WebView instead of handing
			// them to an external browser.
			webView.setWebViewClient(new WebViewClient());
			webView.setWebChromeClient(new WebChromeClient() {

				@Override
				public void onReceivedTitle(WebView view, String title) {
					// A null title leaves the previous text in place.
					if (titleView != null && title != null) {
						titleView.setText(title);
					}
				}
			});
			// Height 0 with weight 1 lets the WebView take all the height the 44 dp row leaves.
			root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
			// An empty or missing URL leaves the WebView blank.
			if (!TextUtils.isEmpty(model.pageUrl)) {
				webView.loadUrl(model.pageUrl);
			}
			return root;
		}

		private View createNavigation(Context context) {
			LinearLayout bar = new LinearLayout(context);
			bar.setOrientation(LinearLayout.HORIZONTAL);
			bar.setGravity(Gravity.CENTER_VERTICAL);
			bar.setBackgroundColor(Color.parseColor("#2D8CF0"));
			int pad = DensityUtils.dpToPx(12, context);

			TextView back = navText(context, "‹ 返回", pad);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// getActivity is null once the fragment is detached, and then the click does
					// nothing.
					if (webView != null && webView.canGoBack()) {
						webView.goBack();
					} else if (getActivity() != null) {
						getActivity().finish();
					}
				}
			});
			bar.addView(back, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			titleView = navText(context, "", pad);
			titleView.setGravity(Gravity.CENTER);
			titleView.setSingleLine(true);
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			// Width 0 with weight 1 gives the title all the space between the two buttons; a long
			// title ends with an ellipsis.
			bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));

			TextView reload = navText(context, "刷新", pad);
			reload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (webView != null) {
						webView.reload();
					}
				}
			});
			bar.addView(reload, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return bar;
		}

		private static TextView navText(Context context, String text, int pad) {
			TextView view = new TextView(context);
			view.setText(text);
			view.setTextColor(Color.WHITE);
			view.setTextSize(16);
			view.setGravity(Gravity.CENTER_VERTICAL);
			view.setPadding(pad, 0, pad, 0);
			return view;
		}

		@Override
		public void onDestroyView() {
			// destroy frees the WebView's native resources; clearing the field makes the back
			// handlers fall through to closing the screen.
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
			// Cleared so a late title callback cannot write into a detached view.
			titleView = null;
			super.onDestroyView();
		}
	}
}
