package com.quaralia.frame.core.controls;

/**
 * Told which item of a {@link SideMenu} was tapped.
 */
public interface IconClickListener {
	/**
	 * position is the index of the tapped row, the same as its index in the menu's items.
	 */
	void iconClick(int position);
}
