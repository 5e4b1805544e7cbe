/*
 * Shows group models as rows of the im_groups_item_view layout, with each row's tv_title holding
 * the group's name; a recycled row is reused and only its title is replaced.
 */
package com.quaralia.mobileim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileim.model.IMGroupInfoModel;

import java.util.List;

/**
 * Rows of groups or rooms, by name.
 */
public class GroupInfoAdapter extends BaseAdapter {

	private final Context context;
	private final List<IMGroupInfoModel> list;

	public GroupInfoAdapter(Context context, List<IMGroupInfoModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow list order and shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated against parent but not attached; the list view adds it.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.im_groups_item_view, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_title)).setText(list.get(position).groupname);
		return convertView;
	}
}
