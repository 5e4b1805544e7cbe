package com.quaralia.mobileim.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.mobileim.model.IMChatMsgModel;

import java.util.List;

/**
 * Rows of chat messages: with recent true a recent-chat row, else a search-result row.
 */
public class ChatMsgAdapter extends BaseAdapter {

	private final Activity activity;
	private final List<IMChatMsgModel> list;
	private final boolean recent;

	public ChatMsgAdapter(Activity activity, List<IMChatMsgModel> list, boolean recent) {
		this.activity = activity;
		this.list = list;
		this.recent = recent;
	}

	/** The activity the adapter was made with. */
	public Activity getActivity() {
		return activity;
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
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(activity); // PENDING chat
		row.setText(list.get(position).content); // PENDING chat
		return row; // PENDING chat
	}
}
