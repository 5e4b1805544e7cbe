/*
 * Robolectric tests of the chat screens: the recent-chat tab, the chat screen, the history pages,
 * the group and member lists, and the contact detail, all run against a local MQTT and HTTP
 * server. signIn seeds three users and two groups in the app database for each test. A test then
 * either stores messages directly through msg or has user 1002 push them through a peer MQTT
 * client that is opened on first use. rows reads the screens back as joined strings, and extras
 * does the same for started activities. signOut stops the app's MQTT service, resets
 * IMMessageHandler and closes the peer client.
 */
package com.quaralia.mobileim;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.net.HttpUtil;
import com.quaralia.frame.core.storage.DbHelper;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileim.action.GroupListController;
import com.quaralia.mobileim.action.IMChatUtils;
import com.quaralia.mobileim.action.IMMessageHandler;
import com.quaralia.mobileim.action.ImMessageSender;
import com.quaralia.mobileim.actys.IMChatRecordActivity;
import com.quaralia.mobileim.actys.IMChattingActivity;
import com.quaralia.mobileim.actys.IMGroupsActivity;
import com.quaralia.mobileim.actys.IMGroupsMemberActivity;
import com.quaralia.mobileim.adapter.GroupInfoAdapter;
import com.quaralia.mobileim.data.IMMessageDao;
import com.quaralia.mobileim.data.IMUserHelper;
import com.quaralia.mobileim.frgs.IMChatFragment;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileim.model.IMGroupInfoModel;
import com.quaralia.mobileoa.actys.MOAChoosePersonActivity;
import com.quaralia.mobileoa.actys.MOAContactsDetailActivity;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.mobileoa.frgs.FrmMainTabbarFragment;
import com.quaralia.mobileoa.utils.MOABaseInfo;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.quaralia.mobileoa.OaStandIn;


/**
 * The IM screens, signed in as the stand-in's user 1001, with messages put in the local store or
 * sent through the stand-in by a second MQTT client signed in as 1002.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest extends OaStandIn {

	/**
	 * ME is the signed-in user, and B and C are the other two seeded users; B is also the MQTT
	 * user name of the peer client.
	 */
	static final String ME = "1001", B = "1002", C = "1003";
	/**
	 * Opened by the first call to peer and closed in signOut, so a test that never publishes opens
	 * no second connection.
	 */
	MqttClient peer;

	@Before
	public void signIn() {
		// These two settings make sequence id 1001, guid u-0001, the current user. Each row
		// inserted below holds a guid, a sequence id and a display name; later tests rely on C's
		// row and delete B's.
		PrefUtil.setConfigValue("MOAConfigKeys_SequenceId", ME);
		PrefUtil.setConfigValue("MOA_KEY_UserGuid", "u-0001");
		String[][] users = { { "u-0001", ME, "张伟" }, { "u-0002", B, "李娜" }, { "u-0003", C, "王强" } };
		for (String[] u : users) {
			sql("insert into MOA_User (UserGuid, SequenceId, DisplayName, OUGuid) values (?, ?, ?, 'ou')", u);
		}
		// Group 501 is type 1 and 601 is type 2; the groups test finds them in separate lists.
		group("501", "1", "项目组");
		group("601", "2", "周会讨论");
		// The field is static, so it is cleared here to keep a notifier set by an earlier test
		// from carrying over.
		IMChatUtils.messageNotifier = null;
		Context app = AppUtil.getApplicationContext();
		ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
		front.topActivity = new ComponentName(app, MOAMainActivity.class);
		// ActivityManager now reports a single task whose top activity is this package's
		// MOAMainActivity, so the app counts as being in front.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(front));
	}

	@After
	public void signOut() throws Exception {
		FrmMqttService.stop(AppUtil.getApplicationContext());
		IMMessageHandler.reset();
		// peer is still null when the test never published.
		if (peer != null) {
			peer.disconnect();
			peer.close();
		}
	}

	static void sql(String sql, Object... args) {
		DbHelper.getInstance().getWritableDatabase().execSQL(sql, args);
	}

	static void group(String id, String type, String name) {
		sql("insert into IM_Group (Owner, GroupId, GroupName, Type) values (?, ?, ?, ?)", ME, id, name, type);
	}

	/** A message stored for the signed-in user, sent at minute i of a day (i < 0: now). */
	static IMChatMsgModel msg(String from, String to, String type, String content, int i, boolean unread) {
		// createMessage supplies the id and the two parties, and the lines below overwrite only
		// the time, the text and the flags.
		IMChatMsgModel m = IMChatUtils.createMessage(from, to, type);
		// Example: i = 65 gives hour 8 + 65 / 60 = 9 and minute 65 % 60 = 5, so the time reads
		// 09:05:00.000. An i up to 959 stays within hour 23 of the same day.
		m.sendtime = i < 0 ? m.sendtime : String.format("2024-05-01 %02d:%02d:00.000", 8 + i / 60, i % 60);
		m.content = content;
		m.msgtype = "0";
		m.issend = "1";
		// isshow "0" stores the message as unread and "1" as read, while issend "1" stores it as
		// already sent.
		m.isshow = unread ? "0" : "1";
		IMMessageDao.saveMessage(m, ME);
		return m;
	}

	/** The app's MQTT service, connected as 1001. */
	static void connectApp() throws InterruptedException {
		// waitFor holds the test until the started service has set IS_LOGIN_IM to "1".
		Robolectric.buildService(FrmMqttService.class).create().startCommand(0, 1);
		waitFor(() -> "1".equals(PrefUtil.getConfigValue("IS_LOGIN_IM")));
	}

	/** 1002's client publishes {key:{op:{kv...}}} on the server topic. */
	void peer(String key, String op, String... kv) throws Exception {
		if (peer == null) {
			// The nanoTime suffix gives every client a new id, because the MQTT broker drops an
			// older connection that uses the same client id.
			peer = new MqttClient("tcp://127.0.0.1:18830", "peer" + System.nanoTime(), new MemoryPersistence());
			MqttConnectOptions o = new MqttConnectOptions();
			o.setUserName(B);
			peer.connect(o);
		}
		StringBuilder body = new StringBuilder();
		// kv is read in key/value pairs, and the values are put between quotes unescaped, so they
		// must not contain quotes or backslashes. Example: ("id", "x", "content", "y") gives
		// "id":"x","content":"y".
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i > 0 ? "," : "").append('"').append(kv[i]).append("\":\"").append(kv[i + 1]).append('"');
		}
		// The message is sent with QoS 1 and is not retained. Example payload:
		// {"chat":{"sendmessage":{"id":"x"}}}.
		peer.publish("EpointMsgServerTopic", ("{\"" + key + "\":{\"" + op + "\":{" + body + "}}}").getBytes(UTF_8), 1, false);
	}

	/** Clicks the clickable view showing text in the tree of root. */
	static boolean click(View root, String text) {
		// The search is depth-first and the first match in child order wins. A matching view that
		// is not clickable is passed over, and the search goes on.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isClickable()) {
			// performClick returns true only when a click listener ran, so the caller learns
			// whether the click did anything.
			return root.performClick();
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			if (click(((ViewGroup) root).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** The texts shown by the views ids of each row, "|" between views, " " between rows. */
	static String rows(ListView lv, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row is built anew with a null convert view, so it shows the adapter's current
			// data rather than a recycled view. An id that is missing from the row makes tv null
			// and fails the test.
			View row = lv.getAdapter().getView(i, null, lv);
			for (int j = 0; j < ids.length; j++) {
				TextView tv = row.findViewById(ids[j]);
				// Nothing goes before the very first value, " " goes before the first view of each
				// later row, and "|" goes between the views of one row. A view that is not VISIBLE
				// adds "". Example: 2 rows with 3 ids give "a|b|c d|e|f", and a hidden last view
				// gives "a|b|".
				sb.append(i + j > 0 ? j > 0 ? "|" : " " : "").append(tv.getVisibility() == View.VISIBLE ? tv.getText() : "");
			}
		}
		return sb.toString();
	}

	static String recent(ListView lv) {
		// For each conversation: the name, the last content and the unread count.
		return rows(lv, R.id.im_msg_name, R.id.im_msg_content, R.id.im_msg_unread);
	}

	static String messages(ListView lv) {
		// For each message: the sender name, the content and the send or download state.
		return rows(lv, R.id.im_rec_name, R.id.im_rec_content, R.id.im_rec_state);
	}

	static Intent chat(String id, String name, String type) {
		return new Intent().putExtra("fromSequenceId", id).putExtra("fromName", name).putExtra("type", type);
	}

	static String extras(Intent i, String... keys) {
		String name = i.getComponent().getClassName();
		// The substring from the last dot keeps the dot, as in ".IMChattingActivity". An extra
		// that is absent is appended as "null".
		StringBuilder sb = new StringBuilder(name.substring(name.lastIndexOf('.')));
		for (String key : keys) {
			sb.append('|').append(i.getStringExtra(key));
		}
		return sb.toString();
	}

	static void pull(View layout) {
		long t = SystemClock.uptimeMillis();
		// One down event at y 5, moves to 60 and 600, and an up event at 600, all at x 50 and 50
		// ms apart. This makes a 595-pixel drag downward, and the callers then wait for the data a
		// refresh brings.
		float[] ys = { 5, 60, 600, 600 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0));
		}
	}

	static void sideMenu(IMChatFragment tab, String item, boolean confirm) {
		// nbRight opens the menu, and the item is looked up in the content view of the latest
		// PopupWindow.
		tab.getNbBar().nbRight.performClick();
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item);
		if (confirm) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// After the positive button of the latest AlertDialog is pressed, the main looper is
			// idled so that work posted by the click runs before the caller asserts.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static String badge() throws Exception {
		// badges is a private array. It is read by reflection from the static mainTabbarFragment,
		// at the index needWXX() that also selects the chat tab.
		java.lang.reflect.Field f = FrmMainTabbarFragment.class.getDeclaredField("badges");
		f.setAccessible(true);
		TextView b = ((TextView[]) f.get(FrmMainTabbarFragment.mainTabbarFragment))[MOABaseInfo.needWXX()];
		// A hidden badge reads as "", so no unread messages gives "".
		return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "";
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void chatTabPullsOfflineMessagesAndHasSwipeAndSideMenus() throws Exception {
		// A read message to C at minute 3 and an unread group message at minute 4; the group row
		// is newer, so it comes first.
		msg(ME, C, "0", "收到", 3, false);
		msg(C, "501", "1", "开会[Msg_Image]/a.png[/Msg_Image]", 4, true);
		String away = UUID.randomUUID().toString();
		// B sends before the app has an MQTT connection, so the message waits on the server until
		// the offline-message URL lists its id.
		peer("chat", "sendmessage", "id", away, "content", "在吗", "sender", B, "receiver", ME, "sendtime", "2024-05-01 09:00:00");
		waitFor(() -> HttpUtil.getString(IMUserHelper.buildRequestUrl("getofflinemessages", ME)).contains(away));
		MOAMainActivity main = Robolectric.buildActivity(MOAMainActivity.class).setup().get();
		FrmMainTabbarFragment.mainTabbarFragment.select(MOABaseInfo.needWXX());
		shadowOf(Looper.getMainLooper()).idle();
		IMChatFragment tab = (IMChatFragment) FrmMainTabbarFragment.tabModels[MOABaseInfo.needWXX()].fragment;
		ListView lv = tab.getView().findViewById(R.id.im_lv);
		// Before the pull only stored messages show. The image tag reads as "[图片]", and the
		// group's unread count is 1.
		assertEquals("项目组|开会[图片]|1 王强|收到|", recent(lv));
		pull(tab.getView().findViewById(R.id.swipeRefreshLayout));
		waitFor(() -> lv.getAdapter().getCount() == 3);
		// B's offline message has the latest sendtime of the three, so it heads the list once the
		// pull has fetched it.
		assertEquals("李娜|在吗|1 项目组|开会[图片]|1 王强|收到|", recent(lv));
		// Two unread messages in total: one from B and one in the group.
		assertEquals("2", badge());

		// Clicking the "标为已读" view of B's row clears its unread count, and the badge drops to 1.
		click(lv.getAdapter().getView(0, null, lv), "标为已读");
		assertEquals("李娜|在吗| 项目组|开会[图片]|1 王强|收到|", recent(lv));
		assertEquals("1", badge());
		// Deleting the row of the chat with C removes only the list entry; the stored message is
		// still counted as 1 further on.
		click(lv.getAdapter().getView(2, null, lv), "删除");
		assertEquals("李娜|在吗| 项目组|开会[图片]|1", recent(lv));
		// Position 1 is now the group row, so the chat opens with the group's id, its name and
		// type 1.
		lv.performItemClick(null, 1, 1);
		assertEquals(".IMChattingActivity|501|项目组|1", extras(shadowOf(main).getNextStartedActivity(), "fromSequenceId", "fromName", "type"));

		sideMenu(tab, "忽略未读", false);
		assertEquals("李娜|在吗| 项目组|开会[图片]|", recent(lv));
		assertEquals("", badge());
		// "清空列表" empties the list but keeps C's message in the store; "清空记录" then deletes the
		// stored messages.
		sideMenu(tab, "清空列表", true);
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(1, IMMessageDao.getMsgCount(C, "0"));
		sideMenu(tab, "清空记录", true);
		assertEquals(0, IMMessageDao.getMsgCount(C, "0"));
	}

	@Test
	public void chatScreenLoadsMarksReadPullsEarlierAndSends() throws Exception {
		// Messages 0 to 2 are stored as read and messages 3 to 24 as unread, all from B, at
		// minutes 0 to 24.
		for (int i = 0; i < 25; i++) {
			msg(B, ME, "0", "第" + i + "条", i, i >= 3);
		}
		ActivityController<IMChattingActivity> ctl = Robolectric.buildActivity(IMChattingActivity.class, chat(B, "李娜", "0")).setup();
		IMChattingActivity screen = ctl.get();
		ListView lv = screen.findViewById(R.id.im_chat_lv);
		// The screen first loads the 22 messages from the first unread one, number 3, onward.
		waitFor(() -> lv.getAdapter().getCount() == 22);
		assertEquals("李娜", screen.getNbBar().nbTitle.getText().toString());
		assertTrue(messages(lv).startsWith("李娜|第3条| 李娜|第4条|"));
		// Opening the chat marks everything read, and IMConfigKeys_IsChatTo holds the partner's id
		// while the chat is open.
		assertEquals(0, IMMessageDao.countUnreadMessages());
		assertEquals(B, PrefUtil.getConfigValue("IMConfigKeys_IsChatTo"));
		// The list is scrolled to the top before the pull, which then loads the 3 earlier
		// messages: 22 + 3 = 25.
		lv.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		pull(screen.findViewById(R.id.im_chat_refresh));
		waitFor(() -> lv.getAdapter().getCount() == 25);
		assertTrue(messages(lv).startsWith("李娜|第0条|"));

		EditText input = screen.findViewById(R.id.im_chat_input);
		// A blank text is sent before the app is connected and adds no message. The count of 27
		// further on is 25 stored, plus the sent text, plus the pushed message.
		input.setText(" ");
		screen.findViewById(R.id.im_chat_send).performClick();
		connectApp();
		input.setText("你好");
		screen.findViewById(R.id.im_chat_send).performClick();
		// The user's own messages show no name. The state reads "发送中" right after the click and is
		// empty once the message is sent.
		assertTrue(messages(lv).endsWith(" |你好|发送中"));
		waitFor(() -> messages(lv).endsWith(" |你好|"));
		// A sendtime later than every stored one places the pushed message last.
		peer("chat", "sendmessage", "id", "m-new", "content", "新消息", "sender", B, "receiver", ME, "sendtime", "2099-01-01 00:00:00");
		waitFor(() -> messages(lv).endsWith(" |你好| 李娜|新消息|"));
		assertEquals(27, IMMessageDao.getMsgCount(B, "0"));
		// A message that arrives while its chat is open is stored as read.
		assertEquals(0, IMMessageDao.countUnreadMessages());

		screen.getNbBar().nbRightText.performClick();
		assertEquals(".IMChatRecordActivity|1002|李娜|0", extras(shadowOf(screen).getNextStartedActivity(), "fromSequenceId", "fromName", "type"));
		ctl.pause().stop().destroy();
		// Destroying the screen clears IsChatTo; a group chat stores its id and type joined by
		// "_", so group 501 gives "501_1".
		assertEquals("", PrefUtil.getConfigValue("IMConfigKeys_IsChatTo"));
		IMChattingActivity group = Robolectric.buildActivity(IMChattingActivity.class, chat("501", "项目组", "1")).setup().get();
		assertEquals("501_1", PrefUtil.getConfigValue("IMConfigKeys_IsChatTo"));
		group.getNbBar().nbRight.performClick();
		assertEquals(".IMGroupsMemberActivity|501|1", extras(shadowOf(group).getNextStartedActivity(), "groupId", "type"));
	}

	@Test
	public void fileMessagesUploadDownloadAndForward() throws Exception {
		// The app is connected before the screen opens, so the upload of the picked file can
		// complete.
		connectApp();
		IMChattingActivity screen = Robolectric.buildActivity(IMChattingActivity.class, chat(B, "李娜", "0")).setup().get();
		ListView lv = screen.findViewById(R.id.im_chat_lv);
		File report = new File(AppUtil.getApplicationContext().getCacheDir(), "report.txt");
		Files.write(report.toPath(), "季度报告".getBytes(UTF_8));
		// Each pass picks a file through the attach button and returns its file URI as the
		// picker's result; the second file does not exist.
		for (File f : new File[] { report, new File("/nowhere/lost.txt") }) {
			screen.findViewById(R.id.im_chat_file).performClick();
			Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
			shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		}
		assertEquals("您上传的文件不存在", toast());
		// Both files get a message row: the missing file is marked "发送失败", and the uploaded one
		// shows no state.
		waitFor(() -> messages(lv).equals("|[文件] report.txt| |[文件] lost.txt|发送失败"));
		String sent = ((IMChatMsgModel) lv.getAdapter().getItem(0)).msgid;
		// Downloading by the sent message's id returns the written text, which shows that the
		// upload reached the server.
		assertEquals("季度报告", HttpUtil.getString(IMUserHelper.getServerUrl() + "/download/file/" + ME + "/" + sent + "/report.txt"));

		Map<String, String> params = Map.of("sid", "f-plan", "uid", B, "uptype", "1");
		File plan = new File(report.getParent(), "plan.txt");
		Files.write(plan.toPath(), "计划".getBytes(UTF_8));
		// B uploads plan.txt under the id f-plan, and the reply is "0".
		assertEquals("0", IMChatUtils.postMultipart(IMUserHelper.getServerUrl() + "/upload/file", params, plan));
		peer("filetrans", "sendfile", "id", "f-plan", "filename", "[Msg_File]plan.txt[/Msg_File]", "filesize", "6", "sender", B, "receiver", ME, "sendtime", "2099-01-01 00:00:00");
		waitFor(() -> messages(lv).endsWith(" 李娜|[文件] plan.txt|\u3000未下载"));
		lv.performItemClick(null, 2, 2);
		waitFor(() -> messages(lv).endsWith(" 李娜|[文件] plan.txt|下载成功"));
		assertEquals("计划", new String(Files.readAllBytes(new File(IMChatUtils.getImCachePath(), "plan.txt").toPath()), UTF_8));

		// A long press followed by the first dialog item starts MOAChoosePersonActivity, and the
		// same intent is opened once for each name.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent choose = shadowOf(screen).getNextStartedActivity();
		for (String name : new String[] { "张伟", "王强" }) {
			ListView users = Robolectric.buildActivity(MOAChoosePersonActivity.class, choose).setup().get().findViewById(R.id.moa_tab_list_lv);
			for (int i = 0; i < users.getAdapter().getCount(); i++) {
				if (name.equals(((HashMap<?, ?>) users.getAdapter().getItem(i)).get("DisplayName"))) {
					users.performItemClick(null, i, i);
				}
			}
		}
		// Choosing the user's own name is refused with a toast; choosing user 1003 forwards the
		// file.
		assertEquals("您无法与自己聊天", toast());
		// The forwarded copy to 1003 keeps the file-tag content and gets its own msgid, under
		// which the server also serves the file.
		IMChatMsgModel forwarded = IMMessageDao.getMsgsByPage(C, 30, 1, "0").get(0);
		assertEquals("[Msg_File]plan.txt[/Msg_File]", forwarded.content);
		waitFor(() -> "1".equals(IMMessageDao.getMessageInfo(forwarded.msgid).get("IsSend")));
		assertEquals("计划", HttpUtil.getString(IMUserHelper.getServerUrl() + "/download/file/" + ME + "/" + forwarded.msgid + "/plan.txt"));
	}

	@Test
	public void historyPagesArrowsGoToPageAndSearchJump() throws Exception {
		// Even-numbered messages go from B to ME and odd-numbered ones the other way, at minutes 0
		// to 64.
		for (int i = 0; i < 65; i++) {
			msg(i % 2 == 0 ? B : ME, i % 2 == 0 ? ME : B, "0", "第" + i + "条", i, false);
		}
		IMChatRecordActivity screen = Robolectric.buildActivity(IMChatRecordActivity.class, chat(B, "李娜", "0")).setup().get();
		ListView lv = screen.findViewById(R.id.lv);
		TextView page = screen.findViewById(R.id.tv_pagenum);
		EditText goTo = screen.findViewById(R.id.et_pagenum);
		// At 30 per page, 65 messages give pages 0–29, 30–59 and 60–64. The screen opens on the
		// last page, and its first 8 characters are B's name, "|第60条|".
		assertEquals("3/3 李娜|第60条|", page.getText() + " " + messages(lv).substring(0, 8));
		assertEquals(5, lv.getAdapter().getCount());
		assertFalse(screen.findViewById(R.id.ib_rightArrows).isEnabled());
		screen.findViewById(R.id.ib_leftArrows).performClick();
		assertEquals("2/3 30 第30条", page.getText() + " " + lv.getAdapter().getCount() + " " + ((IMChatMsgModel) lv.getAdapter().getItem(0)).content);
		// An empty entry, a page past the last one and page 0 are all refused, and the page stays
		// at 2/3.
		for (String refused : new String[] { "", "4", "0" }) {
			goTo.setText(refused);
			screen.findViewById(R.id.btn_gotopage).performClick();
			assertEquals("2/3", page.getText().toString());
		}
		goTo.setText("1");
		screen.findViewById(R.id.btn_gotopage).performClick();
		assertEquals("1/3 第0条", page.getText() + " " + ((IMChatMsgModel) lv.getAdapter().getItem(0)).content);
		assertFalse(screen.findViewById(R.id.ib_leftArrows).isEnabled());

		// a cleared query restores the last page, and a tap on its rows leaves it as it is
		EditText query = (EditText) ((ViewGroup) ((ViewGroup) lv.getParent()).getChildAt(0)).getChildAt(0);
		// query is the first child of the first child of the list's parent.
		query.setText("第42条");
		click(screen.getRootView(), "搜索");
		waitFor(() -> lv.getAdapter().getCount() == 1);
		query.setText("");
		lv.performItemClick(null, 3, 3);
		assertEquals("3/3 5", page.getText() + " " + lv.getAdapter().getCount());

		// a tap on a row of the page a jump opened leaves it as it is; a second search still jumps
		for (String[] search : new String[][] { { "第42条", "2/3" }, { "第12条", "1/3" } }) {
			String text = search[0];
			query.setText(text);
			click(screen.getRootView(), "搜索");
			waitFor(() -> lv.getAdapter().getCount() == 1);
			// Search results are drawn with the im_msg_* ids, not with the message row ids.
			assertEquals("李娜|" + text, rows(lv, R.id.im_msg_name, R.id.im_msg_content));
			lv.performItemClick(null, 0, 0);
			String jumped = page.getText() + " " + ((IMChatMsgModel) lv.getAdapter().getItem(lv.getSelectedItemPosition())).content;
			assertEquals(search[1] + " " + text, jumped);
			lv.performItemClick(null, 3, 3);
			assertEquals(jumped, page.getText() + " " + ((IMChatMsgModel) lv.getAdapter().getItem(lv.getSelectedItemPosition())).content);
		}
	}

	@Test
	public void groupsRefreshFromStandInOpenChatsAndDropDissolved() throws Exception {
		// Group 599 exists only locally. The refresh below replaces the local type-1 list with the
		// server's list, which drops 599 and adds 502.
		group("599", "1", "旧群");
		IMGroupsActivity screen = Robolectric.buildActivity(IMGroupsActivity.class).setup().get();
		ListView groups = screen.findViewById(R.id.im_group_lv);
		ListView rooms = screen.findViewById(R.id.im_room_lv);
		// Only type-1 groups are listed here; the type-2 group 601 is left out.
		assertEquals("项目组 旧群", rows(groups, R.id.tv_title));
		screen.getNbBar().nbRight.performClick();
		waitFor(() -> rows(groups, R.id.tv_title).equals("项目组 临时组"));
		groups.performItemClick(null, 1, 1);
		assertEquals(".IMChattingActivity|502|临时组|1", extras(shadowOf(screen).getNextStartedActivity(), "fromSequenceId", "fromName", "type"));

		MOAMainActivity main = Robolectric.buildActivity(MOAMainActivity.class).setup().get();
		FrmMainTabbarFragment.mainTabbarFragment.select(3);
		shadowOf(Looper.getMainLooper()).idle();
		List<IMGroupInfoModel> list = new ArrayList<>();
		GroupInfoAdapter adapter = new GroupInfoAdapter(main, list);
		SwipeRefreshLayout layout = new SwipeRefreshLayout(main);
		layout.addView(new ListView(main));
		// The controller gets its own list, its own adapter and a SwipeRefreshLayout around a
		// plain ListView, so a pull on that layout drives its refresh.
		GroupListController controller = new GroupListController((IMChatFragment) FrmMainTabbarFragment.tabModels[3].fragment, layout, list, adapter);
		pull(layout);
		// Three groups come back, and position 2 is 601, type 2.
		waitFor(() -> adapter.getCount() == 3);
		controller.onGroupClick(2);
		assertEquals(".IMChattingActivity|601|周会讨论|2", extras(shadowOf(main).getNextStartedActivity(), "fromSequenceId", "fromName", "type"));

		connectApp();
		// Removing room 601 on the server deletes it locally, but the rooms list still shows it
		// until it is clicked.
		peer("rooms", "removeroom", "roomid", "601");
		waitFor(() -> !IMMessageDao.isGroupExist("601", "2"));
		click(screen.getNbBar().nbCustom, "讨论组");
		assertEquals(View.VISIBLE, rooms.getVisibility());
		// Clicking the dissolved room shows a toast and drops it from the list. The controller
		// does the same with a toast that has no "!", and its adapter shrinks to 2.
		rooms.performItemClick(null, 0, 0);
		assertEquals("该群组已被解散!", toast());
		assertEquals(0, rooms.getAdapter().getCount());
		controller.onGroupClick(2);
		assertEquals("该群组已被解散", toast());
		assertEquals(2, adapter.getCount());
	}

	@Test
	public void groupMembersFromStandInRefreshedByPullAndOpenSyncedUsers() throws Exception {
		IMGroupsMemberActivity screen = Robolectric.buildActivity(IMGroupsMemberActivity.class,
				new Intent().putExtra("groupId", "501").putExtra("type", "1")).setup().get();
		ListView lv = screen.findViewById(R.id.im_lv);
		assertEquals("群成员", screen.getNbBar().nbTitle.getText().toString());
		// B is listed first with the "(管理员)" suffix.
		waitFor(() -> rows(lv, R.id.tv_title).equals("李娜(管理员) 张伟 王强"));
		peer("groups", "removegroupmember", "groupid", "501", "memberid", C);
		waitFor(() -> {
			// Each check pulls again, so the list is reloaded until the removal shows.
			pull(screen.findViewById(R.id.swipeRefreshLayout));
			return rows(lv, R.id.tv_title).equals("李娜(管理员) 张伟");
		});
		// With B's user row deleted, clicking B's member row shows a toast instead of opening the
		// detail.
		sql("delete from MOA_User where SequenceId = ?", B);
		lv.performItemClick(null, 0, 0);
		assertEquals("个人信息异常,请先同步数据!", toast());
		lv.performItemClick(null, 1, 1);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(MOAContactsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("张伟", ((HashMap<?, ?>) detail.getSerializableExtra("userMap")).get("DisplayName"));
	}

	@Test
	public void contactDetailSendMessageOpensChatExceptForSelfOrUnknown() throws Exception {
		// Each case is a guid, a display name and the expected toast; null means that no toast
		// appears and the chat opens.
		String[][] cases = { { "u-0002", "李娜", null }, { "u-0001", "张伟", "您无法与自己聊天!" }, { "u-0999", "无", "数据异常!" } };
		for (String[] c : cases) {
			HashMap<String, Object> user = new HashMap<String, Object>();
			user.put("UserGuid", c[0]);
			user.put("DisplayName", c[1]);
			Activity detail = Robolectric.buildActivity(MOAContactsDetailActivity.class, new Intent().putExtra("userMap", user)).setup().get();
			// The reset comes after setup, so toast() returns null unless the click itself shows
			// one.
			ShadowToast.reset();
			assertTrue(click(detail.getWindow().getDecorView(), "发消息"));
			assertEquals(c[2], toast());
			if (c[2] == null) {
				assertEquals(".IMChattingActivity|1002|李娜|0", extras(shadowOf(detail).getNextStartedActivity(), "fromSequenceId", "fromName", "type"));
			}
		}
	}
}
