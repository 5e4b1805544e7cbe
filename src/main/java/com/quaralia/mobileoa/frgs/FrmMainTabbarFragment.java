/*
 * Builds the main screen's bottom tab bar in code and switches between the tabs' fragments.
 * onCreate takes the tab models from IMChatUtils and publishes them and this instance in static
 * fields. onCreateView stacks a content frame, a divider and a row of equal-width tabs, and keeps
 * each tab's icon, title and badge in arrays indexed like the models. onActivityCreated selects
 * tab 0 once. select adds a tab's fragment the first time that tab is chosen and afterwards only
 * shows or hides it.
 */
package com.quaralia.mobileoa.frgs;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.frame.core.controls.tab.TabModel;
import com.quaralia.mobileim.action.IMChatUtils;

/**
 * The bottom tab bar of the main screen. Each tab shows its icon (normal or selected), its title
 * and an optional badge; a tap shows that tab's fragment above the bar.
 */
public class FrmMainTabbarFragment extends Fragment {

	/** The tabs of the living bar, or null when no bar lives. */
	public static TabModel[] tabModels;
	/** The living bar, or null when none lives. */
	public static FrmMainTabbarFragment mainTabbarFragment;

	/**
	 * Title colours of an unselected tab and of the selected tab; select swaps them together with
	 * the icons.
	 */
	private static final int COLOR_NORMAL = Color.parseColor("#808080");
	private static final int COLOR_SELECTED = Color.parseColor("#2D8CF0");

	private TabModel[] models;
	private ImageView[] icons;
	private TextView[] titles;
	private TextView[] badges;
	private int contentId;
	/**
	 * -1 means no tab has been selected yet: onActivityCreated selects tab 0 only while it is
	 * negative, and select ignores a tap on the tab already shown.
	 */
	private int currentIndex = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		models = IMChatUtils.createTabModels();
		tabModels = models;
		mainTabbarFragment = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);

		FrameLayout content = new FrameLayout(context);
		// A fresh view id lets select place fragments into this frame through the child fragment
		// manager.
		contentId = View.generateViewId();
		content.setId(contentId);
		// Height 0 with weight 1 gives the content all the height left over by the 1-pixel divider
		// and the 52 dp bar.
		root.addView(content, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		View line = new View(context);
		line.setBackgroundColor(Color.parseColor("#DDDDDD"));
		root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setBackgroundColor(Color.WHITE);
		root.addView(bar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 52)));

		icons = new ImageView[models.length];
		titles = new TextView[models.length];
		badges = new TextView[models.length];
		// The arrays are sized before the loop because createTab fills slot i of each one.
		for (int i = 0; i < models.length; i++) {
			bar.addView(createTab(context, i), new LinearLayout.LayoutParams(
					0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		}
		return root;
	}

	private View createTab(Context context, final int index) {
		FrameLayout tab = new FrameLayout(context);
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		column.setGravity(Gravity.CENTER);

		ImageView icon = new ImageView(context);
		icon.setImageResource(models[index].normalIcon);
		column.addView(icon, new LinearLayout.LayoutParams(dp(context, 26), dp(context, 26)));

		TextView title = new TextView(context);
		title.setText(models[index].title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		title.setTextColor(COLOR_NORMAL);
		title.setGravity(Gravity.CENTER);
		column.addView(title, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tab.addView(column, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		TextView badge = new TextView(context);
		badge.setTextColor(Color.WHITE);
		badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		badge.setGravity(Gravity.CENTER);
		badge.setMinWidth(dp(context, 16));
		badge.setPadding(dp(context, 4), 0, dp(context, 4), 0);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(dp(context, 8));
		badge.setBackground(bg);
		badge.setVisibility(View.GONE);
		FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, dp(context, 16), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		// With centre-horizontal gravity the left margin shifts the badge 22 dp right of the tab's
		// middle, so it sits past the 13 dp half-width of the 26 dp icon, near the icon's upper
		// right.
		badgeParams.leftMargin = dp(context, 22);
		badgeParams.topMargin = dp(context, 2);
		tab.addView(badge, badgeParams);

		tab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				select(index);
			}
		});
		icons[index] = icon;
		titles[index] = title;
		badges[index] = badge;
		return tab;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The length check keeps an empty tab list from selecting a tab that does not exist.
		if (currentIndex < 0 && models.length > 0) {
			select(0);
		}
	}

	/**
	 * Shows the fragment of the tab at index and marks that tab selected.
	 */
	public void select(int index) {
		// An index outside the bar, or the tab already shown, does nothing; this also keeps a
		// second tap from re-adding a fragment or committing an empty transaction.
		if (index < 0 || index >= models.length || index == currentIndex) {
			return;
		}
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		for (int i = 0; i < models.length; i++) {
			Fragment f = models[i].fragment;
			if (i == index) {
				// After its first add, a fragment stays attached and is only hidden and shown, so
				// its views and state survive tab switches.
				if (f.isAdded()) {
					ft.show(f);
				} else {
					ft.add(contentId, f);
				}
			} else if (f.isAdded()) {
				ft.hide(f);
			}
			icons[i].setImageResource(i == index ? models[i].selectedIcon : models[i].normalIcon);
			titles[i].setTextColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
		}
		ft.commit();
		currentIndex = index;
	}

	/**
	 * Shows text as a badge on the tab at index; an empty text or "0" shows none. An index outside
	 * the bar is ignored.
	 */
	public void changeTips(int index, String text) {
		// badges is null until onCreateView has built the bar, so calls that arrive earlier
		// through the static instance do nothing.
		if (badges == null || index < 0 || index >= badges.length) {
			return;
		}
		// Example: " 0 " trims to "0" and hides the badge, while "12" shows as 12.
		if (TextUtils.isEmpty(text) || "0".equals(text.trim())) {
			badges[index].setText("");
			badges[index].setVisibility(View.GONE);
		} else {
			badges[index].setText(text);
			badges[index].setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		// Only the instance still published clears the statics, so a newer bar created before this
		// one is destroyed keeps its own.
		if (mainTabbarFragment == this) {
			mainTabbarFragment = null;
			tabModels = null;
		}
		super.onDestroy();
	}

	private static int dp(Context context, float dp) {
		// Rounds to the nearest pixel: 26 dp at density 2.75 is 71.5, and adding 0.5 then
		// truncating gives 72.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
