package com.quaralia.mobileim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.storage.DbHelper;
import com.quaralia.mobileim.action.IMChatUtils;
import com.quaralia.mobileim.action.ImMessageSender;
import com.quaralia.mobileim.actys.IMChatRecordActivity;
import com.quaralia.mobileim.actys.IMChattingActivity;
import com.quaralia.mobileim.actys.IMGroupsActivity;
import com.quaralia.mobileim.actys.IMGroupsMemberActivity;
import com.quaralia.mobileim.data.IMMessageDao;
import com.quaralia.mobileim.frgs.IMChatFragment;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileim.model.IMGroupInfoModel;
import com.quaralia.mobileoa.actys.MOAContactsDetailActivity;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.mobileoa.frgs.FrmMainTabbarFragment;
import com.quaralia.mobileoa.utils.MOABaseInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * The IM screens on messages and groups put in the local store: the 微消息 tab, the conversation,
 * the history, the groups, and the contact detail's 发消息.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

	static final String ME = "1001", B = "1002", C = "1003";

	@Before
	public void signIn() {
		PrefUtil.setConfigValue("MOA_KEY_ISLogin", "1");
		PrefUtil.setConfigValue("MOAConfigKeys_SequenceId", ME);
		PrefUtil.setConfigValue("MOA_KEY_UserGuid", "g-me");
		String[][] users = { { "g-me", ME, "我" }, { "g-b", B, "张三" }, { "g-c", C, "李四" } };
		for (String[] u : users) {
			DbHelper.getInstance().getWritableDatabase().execSQL(
					"insert into MOA_User (UserGuid, SequenceId, DisplayName) values (?, ?, ?)", u);
		}
		group("g1", "1", "项目组");
		group("r1", "2", "讨论一");
	}

	static void group(String id, String type, String name) {
		IMGroupInfoModel g = new IMGroupInfoModel();
		g.groupid = id;
		g.type = type;
		g.groupname = name;
		IMMessageDao.saveGroup(g);
	}

	/** A message stored for the signed-in user, sent at minute i of a day (i < 0: now). */
	static IMChatMsgModel msg(String from, String to, String type, String content, int i, boolean unread) {
		IMChatMsgModel m = IMChatUtils.createMessage(from, to, type);
		m.sendtime = i < 0 ? m.sendtime : String.format("2024-05-01 %02d:%02d:00.000", 8 + i / 60, i % 60);
		m.content = content;
		m.msgtype = "0";
		m.issend = "1";
		m.isshow = unread ? "0" : "1";
		IMMessageDao.saveMessage(m, ME);
		return m;
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Clicks the view showing text in the tree of root. */
	static boolean click(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isClickable()) {
			return root.performClick();
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			if (click(((ViewGroup) root).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	static String text(View row, int id) {
		TextView tv = row.findViewById(id);
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "";
	}

	/** Each row as name|content|unread. */
	static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			sb.append(i > 0 ? " " : "").append(text(row, R.id.im_msg_name)).append('|')
					.append(text(row, R.id.im_msg_content)).append('|').append(text(row, R.id.im_msg_unread));
		}
		return sb.toString();
	}

	static Intent chat(String id, String name, String type) {
		return new Intent().putExtra("fromSequenceId", id).putExtra("fromName", name).putExtra("type", type);
	}

	static void pull(View layout) {
		long t = SystemClock.uptimeMillis();
		float[] ys = { 5, 60, 600, 600 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0));
		}
	}

	static String badge() throws Exception {
		java.lang.reflect.Field f = FrmMainTabbarFragment.class.getDeclaredField("badges");
		f.setAccessible(true);
		TextView b = ((TextView[]) f.get(FrmMainTabbarFragment.mainTabbarFragment))[MOABaseInfo.needWXX()];
		return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "";
	}

	@Test
	public void chatTabListsRecentChatsWithSwipeAndSideMenu() throws Exception {
		msg(B, ME, "0", "你好", 1, true);
		msg(B, ME, "0", "在吗", 2, true);
		msg(ME, C, "0", "收到", 3, false);
		msg(C, "g1", "1", "开会[Msg_Image]/a.png[/Msg_Image]", 4, true);
		MOAMainActivity main = Robolectric.buildActivity(MOAMainActivity.class).setup().get();
		FrmMainTabbarFragment.mainTabbarFragment.select(MOABaseInfo.needWXX());
		shadowOf(Looper.getMainLooper()).idle();
		IMChatFragment tab = (IMChatFragment) FrmMainTabbarFragment.tabModels[MOABaseInfo.needWXX()].fragment;
		ListView lv = tab.getView().findViewById(R.id.im_lv);
		assertEquals("项目组|开会[图片]|1 李四|收到| 张三|在吗|2", rows(lv));

		click(lv.getAdapter().getView(2, null, lv), "标为已读");
		assertEquals("项目组|开会[图片]|1 李四|收到| 张三|在吗|", rows(lv));
		assertEquals("1", badge());
		click(lv.getAdapter().getView(1, null, lv), "删除");
		assertEquals("项目组|开会[图片]|1 张三|在吗|", rows(lv));

		lv.performItemClick(null, 0, 0);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(IMChattingActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("g1|项目组|1", opened.getStringExtra("fromSequenceId") + "|" + opened.getStringExtra("fromName")
				+ "|" + opened.getStringExtra("type"));

		tab.getNbBar().nbRight.performClick();
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "忽略未读");
		assertEquals("项目组|开会[图片]| 张三|在吗|", rows(lv));
		assertEquals("", badge());
		tab.getNbBar().nbRight.performClick();
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "清空列表");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(2, IMMessageDao.getMsgCount(B, "0"));
		tab.getNbBar().nbRight.performClick();
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "清空记录");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, IMMessageDao.getMsgCount(B, "0"));
	}

	@Test
	public void chatScreenLoadsMarksReadPullsEarlierAndSends() throws Exception {
		for (int i = 0; i < 25; i++) {
			msg(B, ME, "0", "第" + i + "条", i, i >= 3);
		}
		ActivityController<IMChattingActivity> ctl = Robolectric.buildActivity(IMChattingActivity.class, chat(B, "张三", "0")).setup();
		IMChattingActivity screen = ctl.get();
		final ListView lv = screen.findViewById(R.id.im_chat_lv);
		waitFor(() -> lv.getAdapter().getCount() > 0);
		assertEquals("张三", screen.getNbBar().nbTitle.getText().toString());
		assertEquals(22, lv.getAdapter().getCount());
		assertEquals("张三|第3条", text(lv.getAdapter().getView(0, null, lv), R.id.im_rec_name) + "|"
				+ text(lv.getAdapter().getView(0, null, lv), R.id.im_rec_content));
		assertEquals(0, IMMessageDao.countUnreadMessages());
		assertEquals(B, PrefUtil.getConfigValue("IMConfigKeys_IsChatTo"));

		lv.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		pull(screen.findViewById(R.id.im_chat_refresh));
		waitFor(() -> lv.getAdapter().getCount() == 25);
		assertEquals("第0条", text(lv.getAdapter().getView(0, null, lv), R.id.im_rec_content));

		screen.findViewById(R.id.im_chat_send).performClick();
		assertEquals(25, lv.getAdapter().getCount());
		((EditText) screen.findViewById(R.id.im_chat_input)).setText("你好");
		screen.findViewById(R.id.im_chat_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View row = lv.getAdapter().getView(25, null, lv);
		assertEquals("|你好|发送失败", text(row, R.id.im_rec_name) + "|" + text(row, R.id.im_rec_content) + "|" + text(row, R.id.im_rec_state));
		assertEquals(26, IMMessageDao.getMsgCount(B, "0"));
		new ImMessageSender(screen).broadcastSendState(B, null, msg(B, ME, "0", "新消息", -1, true).msgid);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("新消息", text(lv.getAdapter().getView(26, null, lv), R.id.im_rec_content));
		assertEquals(0, IMMessageDao.countUnreadMessages());

		screen.getNbBar().nbRightText.performClick();
		Intent history = shadowOf(screen).getNextStartedActivity();
		assertEquals(IMChatRecordActivity.class.getName(), history.getComponent().getClassName());
		assertEquals(B + "张三0", history.getStringExtra("fromSequenceId") + history.getStringExtra("fromName") + history.getStringExtra("type"));
		ctl.pause().stop().destroy();
		assertEquals("", PrefUtil.getConfigValue("IMConfigKeys_IsChatTo"));

		IMChattingActivity group = Robolectric.buildActivity(IMChattingActivity.class, chat("g1", "项目组", "1")).setup().get();
		assertEquals("g1_1", PrefUtil.getConfigValue("IMConfigKeys_IsChatTo"));
		group.getNbBar().nbRight.performClick();
		Intent members = shadowOf(group).getNextStartedActivity();
		assertEquals(IMGroupsMemberActivity.class.getName(), members.getComponent().getClassName());
		assertEquals("g11", members.getStringExtra("groupId") + members.getStringExtra("type"));
	}

	@Test
	public void historyPagesArrowsGoToPageAndSearchJump() throws Exception {
		for (int i = 0; i < 65; i++) {
			msg(i % 2 == 0 ? B : ME, i % 2 == 0 ? ME : B, "0", "第" + i + "条", i, false);
		}
		IMChatRecordActivity screen = Robolectric.buildActivity(IMChatRecordActivity.class, chat(B, "张三", "0")).setup().get();
		ListView lv = screen.findViewById(R.id.lv);
		TextView page = screen.findViewById(R.id.tv_pagenum);
		EditText goTo = screen.findViewById(R.id.et_pagenum);
		assertEquals("3/3|5|第60条", page.getText() + "|" + lv.getAdapter().getCount() + "|" + ((IMChatMsgModel) lv.getAdapter().getItem(0)).content);
		assertFalse(screen.findViewById(R.id.ib_rightArrows).isEnabled());
		screen.findViewById(R.id.ib_leftArrows).performClick();
		assertEquals("2/3|30|第30条", page.getText() + "|" + lv.getAdapter().getCount() + "|" + ((IMChatMsgModel) lv.getAdapter().getItem(0)).content);
		for (String refused : new String[] { "", "4", "0" }) {
			goTo.setText(refused);
			screen.findViewById(R.id.btn_gotopage).performClick();
			assertEquals("2/3", page.getText().toString());
		}
		goTo.setText("1");
		screen.findViewById(R.id.btn_gotopage).performClick();
		assertEquals("1/3|第0条", page.getText() + "|" + ((IMChatMsgModel) lv.getAdapter().getItem(0)).content);
		assertFalse(screen.findViewById(R.id.ib_leftArrows).isEnabled());

		EditText search = (EditText) ((ViewGroup) ((ViewGroup) lv.getParent()).getChildAt(0)).getChildAt(0);
		search.setText("第42条");
		click(screen.getRootView(), "搜索");
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("张三|第42条|", rows(lv));
		lv.performItemClick(null, 0, 0);
		assertEquals("2/3|第42条", page.getText() + "|" + ((IMChatMsgModel) lv.getAdapter().getItem(lv.getSelectedItemPosition())).content);
	}

	@Test
	public void groupsListOpenChatsAndDropDissolvedGroup() throws Exception {
		group("g2", "1", "财务群");
		IMGroupsActivity screen = Robolectric.buildActivity(IMGroupsActivity.class).setup().get();
		ListView groups = screen.findViewById(R.id.im_group_lv);
		ListView rooms = screen.findViewById(R.id.im_room_lv);
		assertEquals("项目组", text(groups.getAdapter().getView(0, null, groups), R.id.tv_title));
		assertEquals(2, groups.getAdapter().getCount());
		groups.performItemClick(null, 1, 1);
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals("g2财务群1", opened.getStringExtra("fromSequenceId") + opened.getStringExtra("fromName") + opened.getStringExtra("type"));

		IMMessageDao.deleteGroup("g1", "1");
		groups.performItemClick(null, 0, 0);
		assertEquals("该群组已被解散!", ShadowToast.getTextOfLatestToast());
		assertEquals("财务群", text(groups.getAdapter().getView(0, null, groups), R.id.tv_title));
		assertEquals(1, groups.getAdapter().getCount());

		click(screen.getNbBar().nbCustom, "讨论组");
		assertEquals(View.VISIBLE, rooms.getVisibility());
		rooms.performItemClick(null, 0, 0);
		opened = shadowOf(screen).getNextStartedActivity();
		assertEquals("r1讨论一2", opened.getStringExtra("fromSequenceId") + opened.getStringExtra("fromName") + opened.getStringExtra("type"));
	}

	@Test
	public void contactDetailSendMessageOpensChatExceptForSelfOrUnknown() throws Exception {
		String[][] cases = { { "g-b", "张三", null }, { "g-me", "我", "您无法与自己聊天!" }, { "g-x", "王五", "数据异常!" } };
		for (String[] c : cases) {
			HashMap<String, Object> user = new HashMap<String, Object>();
			user.put("UserGuid", c[0]);
			user.put("DisplayName", c[1]);
			Activity detail = Robolectric.buildActivity(MOAContactsDetailActivity.class,
					new Intent().putExtra("userMap", user)).setup().get();
			ShadowToast.reset();
			assertTrue(click(detail.getWindow().getDecorView(), "发消息"));
			Intent opened = shadowOf(detail).getNextStartedActivity();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			if (c[2] == null) {
				assertEquals(IMChattingActivity.class.getName(), opened.getComponent().getClassName());
				assertEquals(B + "张三0", opened.getStringExtra("fromSequenceId") + opened.getStringExtra("fromName") + opened.getStringExtra("type"));
			}
		}
	}
}
