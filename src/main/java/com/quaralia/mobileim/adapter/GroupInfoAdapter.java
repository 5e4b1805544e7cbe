package com.quaralia.mobileim.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context); // PENDING chat
		row.setText(list.get(position).groupname); // PENDING chat
		return row; // PENDING chat
	}
}
