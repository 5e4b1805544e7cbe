/*
 * Stand-in for the swipe-menu list view library, which no registry serves: the adapter wrapper
 * through which SwipeMenuListView puts each row of the app's adapter in a SwipeMenuLayout.
 */
package com.swipemenulistview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Passes every call to the app's adapter and wraps the row views it returns.
 */
class SwipeMenuAdapter implements WrapperListAdapter {

	private final ListAdapter adapter;
	private final SwipeMenuListView listView;

	SwipeMenuAdapter(ListAdapter adapter, SwipeMenuListView listView) {
		this.adapter = adapter;
		this.listView = listView;
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return adapter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SwipeMenuLayout row;
		if (convertView instanceof SwipeMenuLayout) {
			row = (SwipeMenuLayout) convertView;
			row.setContentView(adapter.getView(position, row.getContentView(), parent));
		} else {
			View content = adapter.getView(position, null, parent);
			SwipeMenu menu = new SwipeMenu(listView.getContext());
			listView.getMenuCreator().create(menu);
			row = new SwipeMenuLayout(listView, content, menu);
		}
		listView.bindRow(row, position);
		return row;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return adapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return adapter.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		adapter.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return adapter.isEmpty();
	}
}
