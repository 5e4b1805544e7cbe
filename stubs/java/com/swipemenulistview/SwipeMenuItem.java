/*
 * Stand-in for the swipe-menu list view library, which no registry serves: one button of a row's
 * swipe menu, with the setters the app's menu creators call.
 */
package com.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * Title, look and width of one swipe-menu button.
 */
public class SwipeMenuItem {

	private final Context context;
	private String title;
	private Drawable background;
	private int width;
	private int titleSize;
	private int titleColor = Color.BLACK;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public Drawable getBackground() {
		return background;
	}

	/** Width in pixels; 0 or less lets the title decide. */
	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	/** Title size in sp; 0 or less keeps the default size. */
	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public int getTitleSize() {
		return titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public int getTitleColor() {
		return titleColor;
	}
}
