/*
 * Stand-in for the swipe-menu list view library, which no registry serves: the menu of one row,
 * filled by a SwipeMenuCreator (IMChatFragment, MOAAttachListActivity).
 */
package com.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The items shown at the end of a row when it is swiped open, in the order they were added
 * (that order is the item index the listener receives).
 */
public class SwipeMenu {

	private final Context context;
	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public void clearMenuItems() {
		items.clear();
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
