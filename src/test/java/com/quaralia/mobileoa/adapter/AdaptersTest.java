/*
 * Checks that each list adapter puts its model fields into the views of its row layout, using the
 * static Rows helpers ctx, row, text and res. Several tests pass a previous row back as the
 * convert view, so a second bind has to overwrite every state the first one set: text, colour,
 * background and visibility. Expectations are built as concatenated strings, so one assertEquals
 * compares all the checked fields of a row at once.
 */
package com.quaralia.mobileoa.adapter;

import static com.quaralia.lists.Rows.*;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.*;

import com.quaralia.frame.R;
import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.mobileoa.model.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.*;

/** Each list adapter shows its models on its row layout, also in recycled rows. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

	@Test
	public void areaMarksStoredArea() {
		// The area whose placename equals the stored "placename" preference gets the selected
		// background; every other area gets the plain rectangle.
		MOAQuYuModel x = new MOAQuYuModel(), y = new MOAQuYuModel();
		x.placename = "East";
		y.placename = "West";
		PrefUtil.setConfigValue("placename", "West");
		AreaAdapter a = new AreaAdapter(Arrays.asList(x, y), ctx());
		View r = row(a, 0, null);
		assertEquals("East" + R.drawable.rectangle_shape, text(r, R.id.area_name_tv) + res(r.findViewById(R.id.area_name_tv).getBackground()));
		// Row 0's view is reused for row 1, so the background has to switch from plain to
		// selected.
		r = row(a, 1, r);
		assertEquals("West" + R.drawable.rectangle_shape_selected, text(r, R.id.area_name_tv) + res(r.findViewById(R.id.area_name_tv).getBackground()));
	}

	@Test
	public void noticeTodoCategoryTitles() {
		MOATZModel tz = new MOATZModel();
		tz.title = "Notice";
		assertEquals("Notice", text(row(new TzAdapter(Arrays.asList(tz), ctx()), 0, null), R.id.tz_name_tv));
		MOATodoHandleModel todo = new MOATodoHandleModel();
		todo.Title = "Todo";
		todo.FromDispName = "Ann";
		todo.GenerateDate = "3-01";
		View r = row(new TodoAdapter(Arrays.asList(todo), ctx()), 0, null);
		assertEquals("TodoAnn3-01", text(r, R.id.tvTodoAdapterTitle) + text(r, R.id.tvTodoAdapterUser) + text(r, R.id.tvTodoAdapterTime));
		MOAWebInfoCateGoryModel cat = new MOAWebInfoCateGoryModel();
		cat.CategoryName = "News";
		assertEquals("News", text(row(new WebInfoCategoryAdapter(ctx(), Arrays.asList(cat)), 0, null), R.id.tvTitle));
	}

	@Test
	public void calendarCells() {
		// month shown, selected, today, schedule; day and lunar colour, background, dot
		int grey = ctx().getResources().getColor(R.color.noMonth), g = 0xff888888;
		// For example, cell 3 (index 2) is in the month, selected and has a schedule, so both
		// texts turn white, the cell gets the schedule background and the lunar text gets a white
		// dot. Cell 2 is outside the month, so both texts take the noMonth colour and there is no
		// dot.
		int[][] cells = { { 1, 0, 0, 0, Color.RED, g, 0, 0 }, { 0, 0, 0, 0, grey, grey, 0, 0 },
				{ 1, 1, 0, 1, Color.WHITE, Color.WHITE, R.drawable.moa_schedule_date_bg, R.drawable.moa_circle_white },
				{ 1, 0, 1, 0, Color.RED, Color.RED, 0, 0 }, { 1, 0, 0, 1, Color.BLACK, g, 0, R.drawable.moa_circle_grey },
				{ 1, 0, 0, 0, Color.BLACK, g, 0, 0 }, { 1, 0, 0, 0, Color.RED, g, 0, 0 } };
		List<MOAScheduleCalendarModel> items = new ArrayList<>();
		for (int[] c : cells) {
			MOAScheduleCalendarModel m = new MOAScheduleCalendarModel();
			// Day numbers run 1 to 7 from the list size, and the lunar text is "c" plus that
			// number. The flags are stored on the model as the strings "0" and "1".
			m.dayofmonth = "" + (items.size() + 1);
			m.chineseDay = "c" + m.dayofmonth;
			m.isShowMonth = "" + c[0];
			m.isSelected = "" + c[1];
			m.isToday = "" + c[2];
			m.hasSchedule = "" + c[3];
			items.add(m);
		}
		View r = null;
		for (int i = 0; i < cells.length; i++) {
			// Only cell 6 (index 5) reuses a view, the one from cell 5, which had a schedule dot.
			// Its expected 0 checks that a recycled cell loses the dot.
			r = row(new CalendarAdapter(ctx(), items), i, i == 5 ? r : null);
			TextView day = r.findViewById(R.id.tvDay), lunar = r.findViewById(R.id.tvChineseDay);
			// The text size in sp is the pixel size divided by scaledDensity. It is expected to be
			// 15 for today (index 3) and 18 for every other cell.
			assertEquals(Arrays.toString(Arrays.copyOfRange(cells[i], 4, 8)) + (i + 1) + "c" + (i + 1) + (i == 3 ? 15 : 18),
					Arrays.toString(new int[] { day.getCurrentTextColor(), lunar.getCurrentTextColor(),
							res(r.findViewById(R.id.llCal).getBackground()), res(lunar.getCompoundDrawables()[3]) })
							+ day.getText() + lunar.getText() + Math.round(day.getTextSize() / ctx().getResources().getDisplayMetrics().scaledDensity));
		}
	}

	@Test
	public void emailUnreadRepliesAttachment() {
		// The unread item is bound first and its view is reused for the read one. The red title,
		// the visible attachment icon and the reply-count text must all give way to the read
		// item's values.
		MOAWebInfoModel read = new MOAWebInfoModel(), unread = new MOAWebInfoModel();
		read.txtTitle = "Week";
		read.PostDate = "3-01";
		read.PostUserName = "Bob";
		read.IsRead = "1";
		read.FeedBackCount = read.HasAttach = "0";
		unread.IsRead = "0";
		unread.FeedBackCount = "3";
		unread.HasAttach = "1";
		EmailAdapter a = new EmailAdapter(ctx(), Arrays.asList(unread, read));
		View r = row(a, 0, null);
		// An unread item with feedback shows "3条回复" in tvSender in place of the poster's name.
		assertEquals("3条回复" + Color.RED + View.VISIBLE, text(r, R.id.tvSender) + color(r) + r.findViewById(R.id.ivAttach).getVisibility());
		r = row(a, 1, r);
		assertEquals("WeekBob3-01" + Color.BLACK + View.GONE, text(r, R.id.tvTitle) + text(r, R.id.tvSender) + text(r, R.id.tvTime) + color(r) + r.findViewById(R.id.ivAttach).getVisibility());
	}

	/**
	 * Current text colour of the row's title, which is red for an unread item and black for a read
	 * one.
	 */
	private static int color(View r) {
		return ((TextView) r.findViewById(R.id.tvTitle)).getCurrentTextColor();
	}

	@Test
	public void alertRelativeTimeRichText() {
		// The items are 125 s, 3 h and 30 h old, plus one 3 days old. They are expected to show as
		// "2分钟前", "3小时前", "昨天" and the plain formatted date; 125 s counts as 2 minutes.
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		long now = System.currentTimeMillis();
		String old = f.format(new Date(now - 3 * 86400000L));
		long[] ago = { 125000, 3 * 3600000, 30 * 3600000 };
		String[] shown = { "2分钟前", "3小时前", "昨天", old };
		for (int i = 0; i < 4; i++) {
			MOAMessageInfoModel m = new MOAMessageInfoModel();
			m.DisplayName = "Ann";
			m.FeedBackTime = i < 3 ? f.format(new Date(now - ago[i])) : old;
			m.Content = "a<b>b</b>";
			m.Subject = "Sub";
			View r = row(new MessageAlertAdapter(ctx(), Arrays.asList(m)), 0, null);
			TextView content = r.findViewById(R.id.moa_message_alert_adapter_feedContentTv);
			// The HTML content "a<b>b</b>" displays as "ab", the title line shows the Subject, and
			// the text is capped at 5 lines.
			assertEquals(shown[i] + "AnnSubab5", text(r, R.id.moa_message_alert_adapter_feedDateTime) + text(r, R.id.moa_message_alert_adapter_userName)
					+ text(r, R.id.moa_message_alert_adapter_from) + content.getText() + content.getMaxLines());
			assertEquals("a<b>b</b>", m.Content); // left as it came, for the next bind
		}
	}

	@Test
	public void scheduleTimeSpanImportance() {
		List<MOAScheduleModel> items = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			MOAScheduleModel m = new MOAScheduleModel();
			// The three items start at 07:00, 08:00 and 09:00, all on the same day, and share one
			// end time. A row shows only the hour and minute parts joined by "-", e.g.
			// "07:00-10:30".
			m.FromDateTime = "3-01 0" + (7 + i) + ":00";
			m.ToDateTime = "3-01 10:30";
			m.Importance = "" + i;
			m.Subject = "Meet";
			m.Location = "Hall";
			items.add(m);
		}
		// Importance "0", "1" and "2" map in order to these labels and to blue, green and red
		// backgrounds.
		String[] label = { "低", "无", "高" };
		int[] bg = { R.drawable.moa_schedule_blue, R.drawable.moa_schedule_green, R.drawable.moa_schedule_red };
		View r = null;
		for (int i = 0; i < 3; i++) {
			r = row(new ScheduleAdapter(ctx(), items), i, r);
			assertEquals("0" + (7 + i) + ":00-10:30" + label[i] + bg[i] + "MeetHall", text(r, R.id.tvTime) + text(r, R.id.tvImportance)
					+ res(r.findViewById(R.id.tvImportance).getBackground()) + text(r, R.id.tvSubject) + text(r, R.id.tvLocation));
		}
	}

	@Test
	public void sortHeadsEachLetterGroup() {
		List<MOASortModel> items = new ArrayList<>();
		for (String s : new String[] { "Ann", "Amy", "Bob" }) {
			MOASortModel m = new MOASortModel();
			m.sortLetters = s.substring(0, 1);
			m.name = s;
			m.title = "Clerk";
			items.add(m);
		}
		// Ann opens group A, so her header shows "A" with visibility 0. Amy has the same letter,
		// so her header is GONE (8). Bob opens group B.
		String[] header = { "A0", "8", "B0" }; // letter and visibility
		for (int i = 0; i < 3; i++) {
			View r = row(new SortAdapter(ctx(), items), i, null);
			TextView catalog = r.findViewById(R.id.catalog);
			assertEquals(header[i] + items.get(i).name + "Clerk", (catalog.getVisibility() == 0 ? catalog.getText() : "") + "" + catalog.getVisibility()
					+ text(r, R.id.title) + text(r, R.id.subtitle));
		}
	}

	@Test
	public void contactUnitsPersonsChecks() {
		ArrayList<HashMap<String, Object>> items = new ArrayList<>();
		// type, name, unit, title, check; then title, subtitle, head, arrow and check shown
		Object[][] rows = { { "ou", null, "Ofc", null, null, "Ofc 8 8 0 0" },
				{ "user", "Ann", "Ofc", "Head", true, "Ann Ofc:Head 0 8 " + R.drawable.moa_checked_btn },
				{ "user", "Bob", "Ofc", null, false, "Bob Ofc 0 8 " + R.drawable.moa_unchecked_btn }, { "user", "Cy", "Fin", null, null, "Cy Fin 0 8 0" } };
		for (Object[] o : rows) {
			HashMap<String, Object> m = new HashMap<>();
			for (int k = 0; k < 5; k++) m.put(new String[] { "type", "DisplayName", "OUName", "Title", "check" }[k], o[k]);
			// UserGuid copies the display name, so the unit row's guid is null.
			m.put("UserGuid", o[1]);
			items.add(m);
		}
		ContactOuAdapter a = new ContactOuAdapter(items, ctx());
		View r = null;
		for (int i = 0; i < rows.length; i++) {
			// Each row reuses the view bound before it, so a user bound after the unit must reset
			// the head, arrow and subtitle visibilities the unit set.
			r = row(a, i, r);
			ImageView check = r.findViewById(R.id.dept_check);
			assertEquals(rows[i][5], text(r, R.id.dept_title) + " " + (r.findViewById(R.id.dept_subtitle).getVisibility() == 0 ? text(r, R.id.dept_subtitle) : 8)
					+ " " + r.findViewById(R.id.dept_headImageView).getVisibility() + " " + r.findViewById(R.id.dept_arrow).getVisibility()
					+ " " + (check.getVisibility() == 0 ? res(check.getDrawable()) : 0));
		}
		// After hideCheckBoxes, even the checked user's box is GONE.
		a.hideCheckBoxes();
		assertEquals(View.GONE, row(a, 1, null).findViewById(R.id.dept_check).getVisibility());
	}
}
