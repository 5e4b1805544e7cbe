package com.quaralia.mobileim.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.mobileim.model.IMChatMsgModel;

import java.util.List;

/**
 * The messages of one conversation, each on the side of its sender.
 */
public class ChatRecordAdapter extends BaseAdapter {

	private final Context context;
	private final List<IMChatMsgModel> list;
	private final String mySequenceId;

	public ChatRecordAdapter(Context context, List<IMChatMsgModel> list, String mySequenceId) {
		this.context = context;
		this.list = list;
		this.mySequenceId = mySequenceId;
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
		row.setText(list.get(position).content); // PENDING chat
		return row; // PENDING chat
	}

	/** Frees what the adapter holds (players, images). */
	public void release() {
		// PENDING chat
	}
}
