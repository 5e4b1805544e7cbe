/*
 * Binds MOAWebInfoModel entries to news-list rows showing title, post date, sender or reply count,
 * and an attachment icon. Flags arrive as strings. IsRead "1" gives a black title and anything
 * else a red one. FeedBackCount "0" shows the poster's name, and any other value such as "3" shows
 * "3条回复". Rows are reused through a holder, and every view is set on each bind.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOAWebInfoModel;

import java.util.List;

/****
 * 新闻公告列表
 ****/

public class EmailAdapter extends BaseAdapter {

	public Context context;
	public List<MOAWebInfoModel> items;

	public EmailAdapter(Context context, List<MOAWebInfoModel> items) {
		super();
		this.context = context;
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	/**
	 * Always null; the row's model must be read from items by position.
	 */
	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public class EmailViewHolder {
		public TextView titleView;
		public TextView timeView;
		public TextView senderView;
		public ImageView attachView;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		EmailViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new EmailViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.moa_email_adapter, null);
			viewHolder.attachView = (ImageView) convertView
					.findViewById(R.id.ivAttach);
			viewHolder.titleView = (TextView) convertView
					.findViewById(R.id.tvTitle);
			viewHolder.senderView = (TextView) convertView
					.findViewById(R.id.tvSender);
			viewHolder.timeView = (TextView) convertView
					.findViewById(R.id.tvTime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (EmailViewHolder) convertView.getTag();
		}
		MOAWebInfoModel model = items.get(position);
		viewHolder.timeView.setText(model.PostDate);
		viewHolder.titleView.setText(model.txtTitle);

		viewHolder.titleView.setTextColor(("1".equals(model.IsRead) ? Color.BLACK
				: Color.RED));

		// Any value other than "0", including a missing one, takes the reply-count branch.
		if ("0".equals(model.FeedBackCount)) {

			viewHolder.senderView.setText(model.PostUserName);
		} else {
			viewHolder.senderView.setText(model.FeedBackCount + "条回复");
		}

		// Both branches set visibility, so a reused row never keeps an earlier row's icon.
		if ("1".equals(model.HasAttach)) {
			viewHolder.attachView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.attachView.setVisibility(View.GONE);
		}

		return convertView;
	}

}
