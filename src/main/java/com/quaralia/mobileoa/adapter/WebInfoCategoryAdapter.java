/*
 * Binds MOAWebInfoCateGoryModel entries to one-line rows showing each CategoryName, reusing rows
 * through a holder kept in the view's tag. The caller's list is kept by reference in the public
 * items field, so changes need notifyDataSetChanged.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOAWebInfoCateGoryModel;

import java.util.List;

/****
 * 分类列表
 ****/

public class WebInfoCategoryAdapter extends BaseAdapter {

	public Context context;
	public List<MOAWebInfoCateGoryModel> items;

	public WebInfoCategoryAdapter(Context context,
			List<MOAWebInfoCateGoryModel> items) {
		super();
		this.context = context;
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	/**
	 * Always null; the category must be read from items by position.
	 */
	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public class WebInfoCategoryViewHolder {
		public TextView nameView;

	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		WebInfoCategoryViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new WebInfoCategoryViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.moa_webinfocategory_adapter, null);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.tvTitle);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (WebInfoCategoryViewHolder) convertView.getTag();
		}
		MOAWebInfoCateGoryModel model = items.get(position);
		viewHolder.nameView.setText(model.CategoryName);
		return convertView;
	}

}
