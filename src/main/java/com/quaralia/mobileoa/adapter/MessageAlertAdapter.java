/*
 * Lists feedback messages (MOAMessageInfoModel), showing name, a relative time, content as rich
 * text of at most five lines, and subject. FeedBackTime is parsed with the shared dateFormat, then
 * formatRelativeTime turns it into seconds, minutes, hours or "昨天". Older times fall back to the
 * raw string. removeItem changes the caller's list in place and refreshes.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOAMessageInfoModel;
import com.quaralia.mobileoa.utils.RichText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageAlertAdapter extends BaseAdapter {
	/**
	 * SimpleDateFormat keeps mutable state, so this shared instance must not be used from several
	 * threads at once.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	// Context
	public Context context;
	// 数据模型
	public List<MOAMessageInfoModel> items;

	public MessageAlertAdapter(Context context,
			List<MOAMessageInfoModel> items) {
		super();
		this.context = context;
		this.items = items;
	}

	/**
	 * Integer division truncates: 59999 ms gives 59 seconds.
	 */
	private long toSeconds(long date) {
		return date / 1000L;
	}

	private long toMinutes(long date) {
		return toSeconds(date) / 60L;
	}

	private long toHours(long date) {
		return toMinutes(date) / 60L;
	}

	/**
	 * A time in the future gives a negative diff, which lands in the first branch and shows "1秒前"
	 * through the n > 0 clamp; a diff of two days or more returns str unchanged.
	 */
	public String formatRelativeTime(Date strDate, String str) {
		long lt = strDate.getTime();
		Date date = new Date();
		long ct = date.getTime();
		long diff = ct - lt;
		// 一分钟 60 * 1000
		long minute = 60000L;
		// 45分钟 60000L * 45
		long minute45 = minute * 45;
		// 一天 86400000L
		long day = minute * 60 * 24;
		// 两天 172800000L
		long days = day * 2;
		if (diff < minute) {
			long n = toSeconds(diff);
			str = (n > 0 ? n : 1) + "秒前";
		} else if (diff < minute45) {
			long n = toMinutes(diff);
			str = (n > 0 ? n : 1) + "分钟前";
		} else if (diff < day) {
			long n = toHours(diff);
			str = (n > 0 ? n : 1) + "小时前";
		} else if (diff < days) {
			str = "昨天";
		}
		return str;
	}

	/**
	 * List.remove(Object) matches by equals and removes only the first match.
	 */
	public void removeItem(Object item) {
		items.remove(item);
		notifyDataSetChanged();

	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public class MessageAlertViewHolder {
		public TextView nameView;
		public RichText contentView;// 富文本
		public TextView timeView;
		public TextView fromView;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so no holder is reused.
		MessageAlertViewHolder viewHolder = new MessageAlertViewHolder();
		convertView = LayoutInflater.from(this.context).inflate(
				R.layout.moa_message_alert_adapter, null);
		viewHolder.nameView = (TextView) convertView
				.findViewById(R.id.moa_message_alert_adapter_userName);
		viewHolder.contentView = (RichText) convertView
				.findViewById(R.id.moa_message_alert_adapter_feedContentTv);
		viewHolder.timeView = (TextView) convertView
				.findViewById(R.id.moa_message_alert_adapter_feedDateTime);
		viewHolder.fromView = (TextView) convertView
				.findViewById(R.id.moa_message_alert_adapter_from);

		MOAMessageInfoModel model = items.get(position);
		viewHolder.nameView.setText(model.DisplayName);

		try {
			// If parsing fails, the stack trace is printed and timeView keeps whatever text the
			// layout gives it.
			Date strDate = dateFormat.parse(model.FeedBackTime);
			viewHolder.timeView.setText(formatRelativeTime(strDate,
					model.FeedBackTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The model is left unchanged, so a row bound again gets one font tag.
		viewHolder.contentView.setRichText("<font color=black>" + model.Content + "</font>");// 设置富文本
		// Caps long content at five lines.
		viewHolder.contentView.setMaxLines(5);// 最多显示5行
		viewHolder.fromView.setText(model.Subject);

		return convertView;
	}

}
