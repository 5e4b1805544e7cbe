package com.quaralia.mobileoa.adapter;

import static com.quaralia.lists.Rows.ctx;
import static com.quaralia.lists.Rows.res;
import static com.quaralia.lists.Rows.row;
import static com.quaralia.lists.Rows.text;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.mobileoa.model.MOAMessageInfoModel;
import com.quaralia.mobileoa.model.MOAQuYuModel;
import com.quaralia.mobileoa.model.MOAScheduleCalendarModel;
import com.quaralia.mobileoa.model.MOAScheduleModel;
import com.quaralia.mobileoa.model.MOASortModel;
import com.quaralia.mobileoa.model.MOATZModel;
import com.quaralia.mobileoa.model.MOATodoHandleModel;
import com.quaralia.mobileoa.model.MOAWebInfoCateGoryModel;
import com.quaralia.mobileoa.model.MOAWebInfoModel;
import com.quaralia.mobileoa.utils.RichText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

/** Each list adapter of the first commit shows its models on its own row layout. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

	@Test
	public void areaRowsMarkTheStoredArea() {
		MOAQuYuModel a = new MOAQuYuModel(), b = new MOAQuYuModel();
		a.placename = "东区";
		b.placename = "西区";
		PrefUtil.setConfigValue("placename", "西区");
		AreaAdapter adapter = new AreaAdapter(Arrays.asList(a, b), ctx());
		View first = row(adapter, 0, null);
		assertEquals("东区", text(first, R.id.area_name_tv));
		assertEquals(R.drawable.rectangle_shape, res(first.findViewById(R.id.area_name_tv).getBackground()));
		View second = row(adapter, 1, first); // recycled
		assertEquals("西区", text(second, R.id.area_name_tv));
		assertEquals(R.drawable.rectangle_shape_selected, res(second.findViewById(R.id.area_name_tv).getBackground()));
	}

	@Test
	public void titleRowsOfNoticesTodosAndCategories() {
		MOATZModel tz = new MOATZModel();
		tz.title = "停水通知";
		assertEquals("停水通知", text(row(new TzAdapter(Arrays.asList(tz), ctx()), 0, null), R.id.tz_name_tv));
		MOATodoHandleModel todo = new MOATodoHandleModel();
		todo.Title = "审批";
		todo.FromDispName = "张三";
		todo.GenerateDate = "2024-03-01";
		View r = row(new TodoAdapter(Arrays.asList(todo), ctx()), 0, null);
		assertEquals("审批张三2024-03-01", text(r, R.id.tvTodoAdapterTitle) + text(r, R.id.tvTodoAdapterUser) + text(r, R.id.tvTodoAdapterTime));
		MOAWebInfoCateGoryModel cat = new MOAWebInfoCateGoryModel();
		cat.CategoryName = "公告";
		assertEquals("公告", text(row(new WebInfoCategoryAdapter(ctx(), Arrays.asList(cat)), 0, null), R.id.tvTitle));
	}

	private static MOAScheduleCalendarModel cell(String day, String month, String selected, String today, String schedule) {
		MOAScheduleCalendarModel m = new MOAScheduleCalendarModel();
		m.dayofmonth = day;
		m.chineseDay = "初" + day;
		m.isShowMonth = month;
		m.isSelected = selected;
		m.isToday = today;
		m.hasSchedule = schedule;
		return m;
	}

	@Test
	public void calendarCells() {
		CalendarAdapter adapter = new CalendarAdapter(ctx(), Arrays.asList(
				cell("1", "1", "0", "0", "0"), cell("2", "0", "0", "0", "0"), cell("3", "1", "1", "0", "1"),
				cell("4", "1", "0", "1", "0"), cell("5", "1", "0", "0", "1"), cell("6", "1", "0", "0", "0"),
				cell("7", "1", "0", "0", "0")));
		int grey = ctx().getResources().getColor(R.color.noMonth);
		float sp = ctx().getResources().getDisplayMetrics().scaledDensity;
		// {day colour, lunar colour, background, dot} per cell: weekend column, other month,
		// selected with schedule, today, schedule dot, weekday, weekend column
		int[][] want = { { Color.RED, 0xff888888, 0, 0 }, { grey, grey, 0, 0 },
				{ Color.WHITE, Color.WHITE, R.drawable.moa_schedule_date_bg, R.drawable.moa_circle_white },
				{ Color.RED, Color.RED, 0, 0 }, { Color.BLACK, 0xff888888, 0, R.drawable.moa_circle_grey },
				{ Color.BLACK, 0xff888888, 0, 0 }, { Color.RED, 0xff888888, 0, 0 } };
		View convert = null;
		for (int i = 0; i < want.length; i++) {
			View r = convert = row(adapter, i, i == 5 ? convert : null); // cell 5 reuses the dotted cell
			TextView day = r.findViewById(R.id.tvDay), lunar = r.findViewById(R.id.tvChineseDay);
			String at = "cell " + i;
			assertEquals(at, String.valueOf(i + 1), day.getText().toString());
			assertEquals(at, "初" + (i + 1), lunar.getText().toString());
			assertEquals(at, want[i][0], day.getCurrentTextColor());
			assertEquals(at, want[i][1], lunar.getCurrentTextColor());
			assertEquals(at, want[i][2], res(r.findViewById(R.id.llCal).getBackground()));
			assertEquals(at, want[i][3], res(lunar.getCompoundDrawables()[3]));
			assertEquals(at, (i == 3 ? 15 : 18) * sp, day.getTextSize(), 0.01);
		}
	}

	@Test
	public void emailRowsShowUnreadRepliesAndAttachment() {
		MOAWebInfoModel read = new MOAWebInfoModel(), unread = new MOAWebInfoModel();
		read.txtTitle = "周报";
		read.PostDate = "2024-03-01";
		read.PostUserName = "李四";
		read.IsRead = "1";
		read.FeedBackCount = "0";
		read.HasAttach = "0";
		unread.txtTitle = "会议";
		unread.IsRead = "0";
		unread.FeedBackCount = "3";
		unread.HasAttach = "1";
		EmailAdapter adapter = new EmailAdapter(ctx(), Arrays.asList(unread, read));
		View r = row(adapter, 0, null);
		assertEquals("会议", text(r, R.id.tvTitle));
		assertEquals(Color.RED, ((TextView) r.findViewById(R.id.tvTitle)).getCurrentTextColor());
		assertEquals("3条回复", text(r, R.id.tvSender));
		assertEquals(View.VISIBLE, r.findViewById(R.id.ivAttach).getVisibility());
		r = row(adapter, 1, r);
		assertEquals(Color.BLACK, ((TextView) r.findViewById(R.id.tvTitle)).getCurrentTextColor());
		assertEquals("李四2024-03-01", text(r, R.id.tvSender) + text(r, R.id.tvTime));
		assertEquals(View.GONE, r.findViewById(R.id.ivAttach).getVisibility());
	}

	@Test
	public void messageAlertRowsShowRelativeTimeAndRichText() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		long now = System.currentTimeMillis();
		String old = f.format(new Date(now - 3 * 86400000L));
		String[] times = { f.format(new Date(now - 125000)), f.format(new Date(now - 3 * 3600000)),
				f.format(new Date(now - 30 * 3600000)), old, "2024-03-01" };
		String[] shown = { "2分钟前", "3小时前", "昨天", old, "" };
		ArrayList<MOAMessageInfoModel> items = new ArrayList<>();
		for (String t : times) {
			MOAMessageInfoModel m = new MOAMessageInfoModel();
			m.DisplayName = "王五";
			m.FeedBackTime = t;
			m.Content = "请<b>今天</b>交";
			m.Subject = "报销单";
			items.add(m);
		}
		MessageAlertAdapter adapter = new MessageAlertAdapter(ctx(), items);
		for (int i = 0; i < times.length; i++) {
			View r = row(adapter, i, null);
			assertEquals(shown[i], text(r, R.id.moa_message_alert_adapter_feedDateTime));
			assertEquals("王五", text(r, R.id.moa_message_alert_adapter_userName));
			assertEquals("报销单", text(r, R.id.moa_message_alert_adapter_from));
			RichText content = r.findViewById(R.id.moa_message_alert_adapter_feedContentTv);
			assertEquals("请今天交", content.getText().toString());
			assertEquals(5, content.getMaxLines());
		}
	}

	@Test
	public void scheduleRowsShowTimeSpanAndImportance() {
		ArrayList<MOAScheduleModel> items = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			MOAScheduleModel m = new MOAScheduleModel();
			m.FromDateTime = "2024-03-01 0" + (8 + i) + ":00";
			m.ToDateTime = "2024-03-01 10:30";
			m.Importance = String.valueOf(i);
			m.Subject = "例会" + i;
			m.Location = "三楼";
			items.add(m);
		}
		ScheduleAdapter adapter = new ScheduleAdapter(ctx(), items);
		String[] label = { "低", "无", "高" };
		int[] bg = { R.drawable.moa_schedule_blue, R.drawable.moa_schedule_green, R.drawable.moa_schedule_red };
		View r = null;
		for (int i = 0; i < 3; i++) {
			r = row(adapter, i, r);
			assertEquals("0" + (8 + i) + ":00-10:30", text(r, R.id.tvTime));
			assertEquals(label[i], text(r, R.id.tvImportance));
			assertEquals(bg[i], res(r.findViewById(R.id.tvImportance).getBackground()));
			assertEquals("例会" + i + "三楼", text(r, R.id.tvSubject) + text(r, R.id.tvLocation));
		}
	}

	@Test
	public void sortRowsHeadEachLetterGroup() {
		ArrayList<MOASortModel> items = new ArrayList<>();
		for (String s : new String[] { "A安", "A艾", "B白" }) {
			MOASortModel m = new MOASortModel();
			m.sortLetters = s.substring(0, 1);
			m.name = s.substring(1);
			m.title = "科员";
			items.add(m);
		}
		SortAdapter adapter = new SortAdapter(ctx(), items);
		String[] header = { "A", null, "B" };
		for (int i = 0; i < 3; i++) {
			View r = row(adapter, i, null);
			assertEquals(header[i] == null ? View.GONE : View.VISIBLE, r.findViewById(R.id.catalog).getVisibility());
			if (header[i] != null) assertEquals(header[i], text(r, R.id.catalog));
			assertEquals(items.get(i).name + "科员", text(r, R.id.title) + text(r, R.id.subtitle));
		}
	}

	private static HashMap<String, Object> map(Object... kv) {
		HashMap<String, Object> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	@Test
	public void contactRowsOfUnitsAndPersonsWithCheckStates() {
		ArrayList<HashMap<String, Object>> items = new ArrayList<>(Arrays.asList(
				map("type", "ou", "OUName", "办公室"),
				map("type", "user", "DisplayName", "赵六", "OUName", "办公室", "Title", "主任", "UserGuid", "u1", "check", true),
				map("type", "user", "DisplayName", "钱七", "OUName", "办公室", "check", false),
				map("type", "user", "DisplayName", "孙八", "OUName", "财务科")));
		ContactOuAdapter adapter = new ContactOuAdapter(items, ctx());
		// {title, subtitle, head, arrow, check (0: hidden)} per row, all bound into one recycled row
		Object[][] want = { { "办公室", View.GONE, View.GONE, View.VISIBLE, 0 },
				{ "赵六", "办公室:主任", View.VISIBLE, View.GONE, R.drawable.moa_checked_btn },
				{ "钱七", "办公室", View.VISIBLE, View.GONE, R.drawable.moa_unchecked_btn },
				{ "孙八", "财务科", View.VISIBLE, View.GONE, 0 } };
		View r = null;
		for (int i = 0; i < want.length; i++) {
			r = row(adapter, i, r);
			assertEquals(want[i][0], text(r, R.id.dept_title));
			if (want[i][1] instanceof String) assertEquals(want[i][1], text(r, R.id.dept_subtitle));
			else assertEquals(View.GONE, r.findViewById(R.id.dept_subtitle).getVisibility());
			assertEquals(want[i][2], r.findViewById(R.id.dept_headImageView).getVisibility());
			assertEquals(want[i][3], r.findViewById(R.id.dept_arrow).getVisibility());
			ImageView check = r.findViewById(R.id.dept_check);
			assertEquals(want[i][4].equals(0) ? View.GONE : View.VISIBLE, check.getVisibility());
			if (!want[i][4].equals(0)) assertEquals(want[i][4], res(check.getDrawable()));
		}
		adapter.hideCheckBoxes();
		assertEquals(View.GONE, row(adapter, 1, null).findViewById(R.id.dept_check).getVisibility());
	}
}
