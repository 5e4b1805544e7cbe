/*
 * Stand-in for the swipe-menu list view library, which no registry serves: the callback that fills
 * each row's menu (implemented by IMChatFragment and MOAAttachListActivity).
 */
package com.swipemenulistview;

/**
 * Fills the menu of a row; called once for each row view the list builds.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
