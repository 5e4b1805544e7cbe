/*
 * Draws calendar grid cells from MOAScheduleCalendarModel entries whose flags are the strings "0"
 * or "1": isShowMonth, isSelected, isToday and hasSchedule. getView reuses cells through a holder,
 * then applies colours in layers. Out-of-month fading comes first, then either selected or
 * unselected styling, then red for today and weekends, then the schedule dot, and text size last.
 * Positions are read as a grid seven columns wide.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOAScheduleCalendarModel;

import java.util.List;

/**
 * 绘制日历控件adapter
 */
public class CalendarAdapter extends BaseAdapter {

	public Context context;
	public List<MOAScheduleCalendarModel> items;

	public CalendarAdapter(Context context, List<MOAScheduleCalendarModel> items) {
		super();
		this.context = context;
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public class CalendarViewHolder {
		public TextView dayView;
		public TextView chineseDayView;
		public RelativeLayout calendarLayout;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		CalendarViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new CalendarViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.moa_schedule_cal_adapter, null);
			viewHolder.calendarLayout = (RelativeLayout) convertView
					.findViewById(R.id.llCal);
			viewHolder.dayView = (TextView) convertView.findViewById(R.id.tvDay);
			viewHolder.chineseDayView = (TextView) convertView.findViewById(R.id.tvChineseDay);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CalendarViewHolder) convertView.getTag();
		}
		MOAScheduleCalendarModel model=items.get(position);
		// Faded colour for days outside the shown month, resolved once per bind.
		int noMonthColor=ContextCompat.getColor(context, R.color.noMonth);
		viewHolder.dayView.setText(model.dayofmonth);
		// Fades both labels first; the selected branch below may still turn them white.
		if("0".equals(model.isShowMonth)){
			viewHolder.dayView.setTextColor(noMonthColor);
			viewHolder.chineseDayView.setTextColor(noMonthColor);
		}
		viewHolder.chineseDayView.setText(model.chineseDay);
		//日历控件日期的背景区分
		if("1".equals(model.isSelected)){
			viewHolder.calendarLayout.setBackgroundResource(R.drawable.moa_schedule_date_bg);//日历日期选中的背景
			// Opaque white text stands out on the selected background, and it overrides both the
			// fading and the red for today.
			viewHolder.dayView.setTextColor(0xffffffff);
			viewHolder.chineseDayView.setTextColor(0xffffffff);
			if("1".equals(model.hasSchedule)){
				viewHolder.chineseDayView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, context.getResources().getDrawable(R.drawable.moa_circle_white));
				viewHolder.chineseDayView.setCompoundDrawablePadding(1);
			}
		}else{
			// Only the lunar label is re-coloured here for an out-of-month day; the day number
			// keeps the faded colour set above.
			if("0".equals(model.isShowMonth)){
				viewHolder.chineseDayView.setTextColor(noMonthColor);//日历不是当前月份时的颜色
			}else{
				viewHolder.chineseDayView.setTextColor(0xff888888);
				viewHolder.dayView.setTextColor(0xff000000);
			}
			// Clears any selected background left on a reused cell.
			viewHolder.calendarLayout.setBackgroundResource(0);
			// Today in red overrides the grey and black set just above.
			if("1".equals(model.isToday)){
				viewHolder.dayView.setTextColor(0xffff0000);//今日日期显示的颜色
				viewHolder.chineseDayView.setTextColor(0xffff0000);
			}
			// Columns 0 and 6 are weekends: position 13 gives (13+1)%7 == 0 and position 14 gives
			// 14%7 == 0, so both get a red day number.
			if(((position+1)%7 ==0)||(position%7==0)){//周六日的文字颜色变化
				viewHolder.dayView.setTextColor(0xffff0000);
			}
			if("1".equals(model.hasSchedule)){
				viewHolder.chineseDayView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, context.getResources().getDrawable(R.drawable.moa_circle_grey));
				viewHolder.chineseDayView.setCompoundDrawablePadding(2);
			}
		}
		// Removes a dot left over from a reused cell when this day has no schedule.
		if(!"1".equals(model.hasSchedule)){
			viewHolder.chineseDayView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		// Today's number is drawn smaller, at 15 rather than 18, in setTextSize's default sp
		// units.
		if("1".equals(model.isToday)){
			viewHolder.dayView.setTextSize(15.0f);
		}else{
			viewHolder.dayView.setTextSize(18.0f);
		}
		return convertView;
	}

}
