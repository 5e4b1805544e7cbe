/*
 * Shows one of several web pages in a single WebView. onCreate reads the URL and title arrays from
 * the intent, builds a tab row only when there is more than one URL, adds the layout to the base
 * activity's root view and shows page 0. showPage is the only method that loads a URL; it updates
 * the title bar, the tab colours and the WebView together. The back key steps back through the
 * WebView's history before closing, and the WebView is destroyed with the activity.
 */
package com.quaralia.webloader;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.mobileoa.action.DensityUtils;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.util.ArrayList;

/**
 * Shows web pages given by the intent extras PAGE_TITLES and PAGE_URLS (String[] or
 * ArrayList&lt;String&gt;, same order): the title bar shows the page's title, a WebView its URL.
 * With several pages a row of their titles above the page switches between them.
 */
public class BaseWebLoaders extends MOABaseActivity {

	public static final String PAGE_TITLES = "PAGE_TITLES";
	public static final String PAGE_URLS = "PAGE_URLS";

	/**
	 * May be shorter than urls or hold nulls; titleOf falls back to an empty string.
	 */
	private String[] titles;
	/**
	 * Never null after onCreate, because stringsExtra returns an empty array when the extra is
	 * missing.
	 */
	private String[] urls;
	/**
	 * One slot per URL; every slot stays null when there is a single URL, since no row is built
	 * then.
	 */
	private TextView[] tabs;
	private WebView webView;
	/**
	 * -1 before the first showPage, so showPage(0) in onCreate is never skipped as a repeat.
	 */
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The URL count decides how many tabs exist; titles only label them.
		urls = stringsExtra(getIntent(), PAGE_URLS);
		titles = stringsExtra(getIntent(), PAGE_TITLES);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		tabs = new TextView[urls.length];
		if (urls.length > 1) {
			LinearLayout row = new LinearLayout(this);
			row.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < urls.length; i++) {
				// Copied into a final local for the click listener; for example, the third tab
				// calls showPage(2).
				final int index = i;
				TextView tab = new TextView(this);
				tab.setText(titleOf(i));
				tab.setGravity(Gravity.CENTER);
				tab.setSingleLine(true);
				tab.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showPage(index);
					}
				});
				tabs[i] = tab;
				// Width 0 with weight 1 shares the row equally, so three tabs get a third each.
				row.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
			}
			root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					DensityUtils.dpToPx(40, this)));
		}
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		((ViewGroup) getRootView()).addView(root, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// No URLs gives an empty WebView and leaves the title bar as it was.
		if (urls.length > 0) {
			showPage(0);
		}
	}

	/** Shows the page at index: its title in the title bar, its URL in the WebView. */
	public void showPage(int index) {
		// Out-of-range indexes and the page already shown are ignored, so tapping the current tab
		// does not reload it.
		if (index < 0 || index >= urls.length || index == current) {
			return;
		}
		current = index;
		getNbBar().setNBTitle(titleOf(index));
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] != null) {
				tabs[i].setTextColor(i == index ? Color.parseColor("#2D8CF0") : Color.parseColor("#808080"));
			}
		}
		// A null URL still switches the title and tab colour but leaves the previous page in the
		// WebView.
		if (urls[index] != null) {
			webView.loadUrl(urls[index]);
		}
	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	private String titleOf(int index) {
		// With titles {"A"} and two URLs, titleOf(1) returns "" instead of failing on the index.
		return index < titles.length && titles[index] != null ? titles[index] : "";
	}

	/**
	 * A String[] extra is used as is, otherwise an ArrayList<String> is copied into an array,
	 * otherwise an empty array is returned.
	 */
	private static String[] stringsExtra(Intent intent, String key) {
		String[] array = intent.getStringArrayExtra(key);
		if (array != null) {
			return array;
		}
		ArrayList<String> list = intent.getStringArrayListExtra(key);
		return list != null ? list.toArray(new String[0]) : new String[0];
	}
}
