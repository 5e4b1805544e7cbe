/*
 * Lists one day's MOAScheduleModel entries as rows with a time range, an importance badge, a
 * subject and a location. getSchedule is the one accessor, and getItem and getView both go through
 * it. The time range is built from the part after the first space in FromDateTime and in
 * ToDateTime. Rows are reused through a holder.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOAScheduleModel;

import java.util.List;

/**
 * 加载日历日程的数据
 */
public class ScheduleAdapter extends BaseAdapter{

	public Context context;
	public List<MOAScheduleModel> items;

	public ScheduleAdapter(Context context, List<MOAScheduleModel> items) {
		super();
		this.context = context;
		this.items = items;
	}
	
	/**
	 * List.get throws for positions outside 0..size-1.
	 */
	public MOAScheduleModel getSchedule(int position){
		return	items.get(position);
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return getSchedule(position);
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public class ScheduleViewHolder {
		public TextView timeView;
		public TextView importanceView;
		public TextView subjectView;
		public TextView locationView;
	}

	public View getView(final int position,View convertView, ViewGroup parent) {
		ScheduleViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ScheduleViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.moa_schedule_list_adapter, null);
			viewHolder.timeView=(TextView) convertView.findViewById(R.id.tvTime);
			viewHolder.importanceView=(TextView) convertView.findViewById(R.id.tvImportance);
			viewHolder.subjectView=(TextView) convertView.findViewById(R.id.tvSubject);
			viewHolder.locationView=(TextView) convertView.findViewById(R.id.tvLocation);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ScheduleViewHolder) convertView.getTag();
		}
		MOAScheduleModel model = getSchedule(position);
		// Each value must contain a space: a from value ending " 09:00" and a to value ending "
		// 10:30" give "09:00-10:30". Without a space, index 1 is out of bounds and throws; with
		// more spaces, only the second token is kept.
		String time=model.FromDateTime.split(" ")[1]+"-"+model.ToDateTime.split(" ")[1];
		viewHolder.timeView.setText(time);
		// Importance "0", "1", "2" map to low, none, high; any other value shows no label, as on a
		// new row.
		if("0".equals(model.Importance)){
			viewHolder.importanceView.setText("低");
			viewHolder.importanceView.setBackgroundResource(R.drawable.moa_schedule_blue);
		}else if("1".equals(model.Importance)){
			viewHolder.importanceView.setText("无");
			viewHolder.importanceView.setBackgroundResource(R.drawable.moa_schedule_green);
		}else if("2".equals(model.Importance)){
			viewHolder.importanceView.setText("高");
			viewHolder.importanceView.setBackgroundResource(R.drawable.moa_schedule_red);
		}else{
			viewHolder.importanceView.setText("");
			// Resource 0 removes the background left by a reused badge row.
			viewHolder.importanceView.setBackgroundResource(0);
		}
		viewHolder.subjectView.setText(model.Subject);
		String location= model.Location;
		viewHolder.locationView.setText(location);
		return convertView;
	}

}
