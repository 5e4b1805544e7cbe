/*
 * Stand-in for the swipe-menu list view library, which no registry serves: the row container that
 * SwipeMenuListView puts around each adapter row (the row content, with the menu buttons beyond its
 * right edge; swiping shifts both left so the buttons show).
 */
package com.swipemenulistview;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One list row: the adapter's view plus the row's menu. {@link #setOffset(int)} shifts the row left
 * by up to the menu width, which brings the menu buttons into view.
 */
class SwipeMenuLayout extends ViewGroup {

	private final SwipeMenuListView listView;
	private final SwipeMenu menu;
	private final LinearLayout menuView;
	private View contentView;
	private int position = -1;
	private int offset;

	SwipeMenuLayout(SwipeMenuListView listView, View contentView, SwipeMenu menu) {
		super(listView.getContext());
		this.listView = listView;
		this.menu = menu;
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		menuView = new LinearLayout(getContext());
		menuView.setOrientation(LinearLayout.HORIZONTAL);
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			menuView.addView(createItemView(items.get(i), i));
		}
		setContentView(contentView);
		addView(menuView);
	}

	private View createItemView(SwipeMenuItem item, final int index) {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setText(item.getTitle());
		tv.setTextColor(item.getTitleColor());
		if (item.getTitleSize() > 0) {
			tv.setTextSize(item.getTitleSize());
		}
		if (item.getBackground() != null) {
			tv.setBackground(item.getBackground());
		}
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		tv.setPadding(pad, 0, pad, 0);
		int width = item.getWidth() > 0 ? item.getWidth() : LinearLayout.LayoutParams.WRAP_CONTENT;
		tv.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.onMenuItemTapped(SwipeMenuLayout.this, index);
			}
		});
		return tv;
	}

	/** Puts the adapter's row view in place (a recycled row may get a new one). */
	void setContentView(View view) {
		if (view == contentView) {
			return;
		}
		if (contentView != null) {
			removeView(contentView);
		}
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		contentView = view;
		addView(view, 0);
		view.setTranslationX(-offset);
	}

	View getContentView() {
		return contentView;
	}

	SwipeMenu getMenu() {
		return menu;
	}

	int getPosition() {
		return position;
	}

	void setPosition(int position) {
		this.position = position;
	}

	boolean hasMenu() {
		return menuView.getChildCount() > 0;
	}

	int getMenuWidth() {
		return menuView.getMeasuredWidth();
	}

	int getOffset() {
		return offset;
	}

	boolean isOpen() {
		return offset > 0;
	}

	/** True when x (in this row's coordinates) falls on the shown part of the menu. */
	boolean isOnMenu(float x) {
		return offset > 0 && x >= getWidth() - offset;
	}

	/** Shifts the row left by the given pixels, kept within 0 and the menu width. */
	void setOffset(int px) {
		int o = Math.max(0, Math.min(px, getMenuWidth()));
		if (o == offset) {
			return;
		}
		offset = o;
		contentView.setTranslationX(-o);
		menuView.setTranslationX(-o);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		LayoutParams lp = contentView.getLayoutParams();
		int lpWidth = lp != null ? lp.width : LayoutParams.MATCH_PARENT;
		int lpHeight = lp != null ? lp.height : LayoutParams.WRAP_CONTENT;
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int contentWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
				? getChildMeasureSpec(widthMeasureSpec, 0, lpWidth)
				: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
		contentView.measure(contentWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, lpHeight));
		int width = widthMode == MeasureSpec.UNSPECIFIED ? contentView.getMeasuredWidth()
				: MeasureSpec.getSize(widthMeasureSpec);
		int height = contentView.getMeasuredHeight();
		menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;
		contentView.layout(0, 0, w, h);
		// The menu lies just beyond the right edge; the translation of setOffset brings it in.
		menuView.layout(w, 0, w + menuView.getMeasuredWidth(), h);
		if (offset > getMenuWidth()) {
			setOffset(getMenuWidth());
		}
	}
}
