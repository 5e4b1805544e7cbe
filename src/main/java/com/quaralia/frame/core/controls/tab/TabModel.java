package com.quaralia.frame.core.controls.tab;

import android.app.Fragment;

/**
 * One tab of the main tab bar: its title, its icons (normal and picked) and the page it shows.
 */
public class TabModel {

	public String title;
	public int normalIcon;
	public int selectedIcon;
	public Fragment fragment;

	/**
	 * fragment is the page the tab shows; MessageUpdater finds the alerts tab by this page's type.
	 */
	public TabModel(String title, int normalIcon, int selectedIcon, Fragment fragment) {
		this.title = title;
		this.normalIcon = normalIcon;
		this.selectedIcon = selectedIcon;
		this.fragment = fragment;
	}
}
