/*
 * Tests of the app's message traffic over MQTT with a local server. The app's user is A, and a
 * second MQTT client owned by the test acts as B. signIn connects B, subscribes it to the client
 * topic, records every payload it receives in got, and publishes B's login, while ActivityManager
 * reports another package in front. Each test starts the app's MQTT service with connectApp as
 * needed. It then exchanges messages or runs the sync tasks, and checks the message store,
 * notifications, toasts and the server's HTTP replies. signOut stops the service, resets
 * IMMessageHandler and closes B's client.
 */
package com.quaralia.mobileim;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.quaralia.easeim.ImHelper;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileim.action.IMChatUtils;
import com.quaralia.mobileim.action.IMMessageHandler;
import com.quaralia.mobileim.action.ImMessageSender;
import com.quaralia.mobileim.actys.IMChattingActivity;
import com.quaralia.mobileim.data.IMMessageDao;
import com.quaralia.mobileim.data.IMUserHelper;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileim.model.IMGroupMemberModel;
import com.quaralia.mobileim.task.GroupMembersTask;
import com.quaralia.mobileim.task.IMSyncTask;
import com.quaralia.mobileim.task.OfflineSyncTask;
import com.quaralia.mobileim.task.ServerTimeSyncer;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.quaralia.mobileoa.actys.MOAJJMainActivity;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.frame.core.net.HttpUtil;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.quaralia.mobileoa.OaStandIn;


/**
 * The IM over MQTT against the stand-in: the app signed in as user A (1001) and a second MQTT
 * client of the test's own as user B (1002, manager of the groups), both per the "im" section of
 * stubs/standin-data.json.
 */
@RunWith(RobolectricTestRunner.class)
public class ImTest extends OaStandIn {
	static final String A = "1001", B = "1002", SERVER_TOPIC = "EpointMsgServerTopic";
	private MqttClient peer;
	/** What B's client got on the client topic. */
	private final List<String> got = new CopyOnWriteArrayList<>();
	private Context app;
	private NotificationManager nm;

	@Before
	public void signIn() throws Exception {
		app = AppUtil.getApplicationContext();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		PrefUtil.setConfigValue("MOAConfigKeys_SequenceId", A);
		PrefUtil.setConfigValue("MOA_KEY_UserGuid", "u-0001");
		// Until a test changes it, the app counts as being in the background, which the
		// notification checks depend on.
		background(true);
		// The nanoTime suffix gives each run a new client id, so the broker never drops B's
		// connection for a duplicate id.
		peer = new MqttClient("tcp://127.0.0.1:18830", "peer" + System.nanoTime(), new MemoryPersistence());
		MqttConnectOptions o = new MqttConnectOptions();
		o.setUserName(B);
		peer.setCallback(new org.eclipse.paho.client.mqttv3.MqttCallback() {
			public void connectionLost(Throwable cause) {
			}

			public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage m) {
				got.add(new String(m.getPayload(), UTF_8));
			}

			public void deliveryComplete(org.eclipse.paho.client.mqttv3.IMqttDeliveryToken t) {
			}
		});
		peer.connect(o);
		peer.subscribe("EpointMsgClientTopic", 1);
		// B subscribes before it logs in, because a non-retained reply published earlier would
		// never reach got. The login with devicetype "2" is what makes B's login status read "1"
		// in the status test.
		publish("users", "login", "userid", B, "devicetype", "2");
	}

	@After
	public void signOut() throws Exception {
		FrmMqttService.stop(app);
		IMMessageHandler.reset();
		peer.disconnect();
		peer.close();
	}

	/** Another app in front (true) or this one. */
	private void background(boolean other) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// "X" is only a class name for the ComponentName and need not exist.
		task.topActivity = new ComponentName(other ? "com.other" : app.getPackageName(), "X");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** Starts the app's MQTT service and waits until its login is confirmed. */
	private void connectApp() throws InterruptedException {
		Robolectric.buildService(FrmMqttService.class).create().startCommand(0, 1);
		waitFor(() -> "1".equals(PrefUtil.getConfigValue("IS_LOGIN_IM")));
	}

	/** B's client publishes {key:{op:{kv...}}} on the server topic; returns the id it sent, if any. */
	private String publish(String key, String op, String... kv) throws Exception {
		// JsonObject escapes the values, so quotes in them are safe; kv must come in key/value
		// pairs.
		JsonObject body = new JsonObject(), mid = new JsonObject(), o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			body.addProperty(kv[i], kv[i + 1]);
		}
		mid.add(op, body);
		o.add(key, mid);
		peer.publish(SERVER_TOPIC, o.toString().getBytes(UTF_8), 1, false);
		// Returns the value of the "id" key, or null when kv has none.
		return body.has("id") ? body.get("id").getAsString() : null;
	}

	private String chat(String content) throws Exception {
		return publish("chat", "sendmessage", "id", UUID.randomUUID().toString(), "content", content, "sender", B, "receiver", A, "sendtime", now());
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	private static String field(String msgid, String column) {
		Object value = IMMessageDao.getMessageInfo(msgid).get(column);
		// A message or column that is not in the store gives null.
		return value == null ? null : value.toString();
	}

	/** A's message, saved and sent as the chat screen does. */
	private IMChatMsgModel send(String to, String type, String content) {
		IMChatMsgModel out = IMChatUtils.createMessage(A, to, type);
		out.msgtype = "0";
		out.content = content;
		// The message is saved before it is sent, so its IsSend flag can be read back from the
		// store.
		IMMessageDao.saveMessage(out, A);
		new ImMessageSender(app).sendChatMessage(out, 0);
		return out;
	}

	private boolean peerGot(String id) {
		for (String m : got) {
			if (m.contains(id)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void oneToOneTextIsRelayedSavedAndNotified() throws Exception {
		connectApp();
		IMChatMsgModel out = send(B, "0", "下午三点开会");
		// Waits both for IsSend "1" in the store and for B to receive the content, sender and
		// receiver in that order.
		waitFor(() -> "1".equals(field(out.msgid, "IsSend")) && peerGot("\"content\":\"下午三点开会\",\"sender\":\"1001\",\"receiver\":\"1002\""));
		IMChatMsgModel quoted = send(B, "0", "他说\"好\"\\");
		waitFor(() -> "1".equals(field(quoted.msgid, "IsSend")) && peerGot(quoted.msgid));
		// A quote and a backslash come through unchanged: the stored content equals the input
		// exactly.
		assertEquals("他说\"好\"\\", field(quoted.msgid, "Content"));
		// an image's echo goes on to the screens, to this app alone
		IMChatMsgModel pic = IMChatUtils.createMessage(A, B, "0");
		pic.msgtype = "0";
		pic.content = "[Msg_Image]/a.png[/Msg_Image]";
		new ImMessageSender(app).sendChatMessage(pic, 1);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		waitFor(() -> sent.stream().anyMatch(i -> i.hasExtra("entity")));
		// Every broadcast that carries "entity" has its package set to this app's package.
		assertTrue(sent.stream().allMatch(i -> !i.hasExtra("entity") || app.getPackageName().equals(i.getPackage())));
		// A's own copy comes back too (A, unknown here, is synced first); the handler notifies at most once a second
		waitFor(() -> !IMMessageDao.getUserGuid(A).isEmpty());
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(nm).size());

		String id = chat("收到");
		// B's message arrives while the app is in the background and gives exactly one
		// notification.
		waitFor(() -> shadowOf(nm).size() == 1);
		assertEquals("0", field(id, "IsShow"));
		assertEquals("1", field(id, "IsSend"));
		// B was unknown here: MOAUserSync fetched the user
		assertEquals("u-0002", IMMessageDao.getUserGuid(B));
		// The notification id, 1002, is the same number as B's sequence id.
		Notification n = shadowOf(nm).getNotification(1002);
		assertEquals("李娜", n.extras.getString(Notification.EXTRA_TITLE));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(IMChattingActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(B, open.getStringExtra("fromSequenceId"));

		// the conversation open on screen gets no notification
		nm.cancelAll();
		PrefUtil.setConfigValue("IMConfigKeys_IsChatTo", B);
		// The wait runs past the once-a-second window, so a missing notification is due to
		// IsChatTo and not to the throttle. The 300 ms after IsSend leave time for a late
		// notification to be posted.
		Thread.sleep(1100);
		String id2 = chat("好的");
		waitFor(() -> "1".equals(field(id2, "IsSend")));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void groupMessageReachesMembersOnly() throws Exception {
		connectApp();
		// A is not a member of group 503, so that message is never stored. The message to 501 is
		// stored with ChatType "1".
		String other = publish("groupchat", "sendmessage", "groupid", "503", "id", UUID.randomUUID().toString(), "content", "A不在此组", "sender", B, "sendtime", now());
		String id = publish("groupchat", "sendmessage", "groupid", "501", "id", UUID.randomUUID().toString(), "content", "周五聚餐", "sender", B, "sendtime", now());
		waitFor(() -> "1".equals(field(id, "ChatType")));
		assertEquals("项目组", IMMessageDao.getSenderOrGroupName("501", "1")); // fetched by IMSyncTask.fetchGroup
		IMChatMsgModel out = send("501", "1", "好");
		waitFor(() -> peerGot(out.msgid) && "1".equals(field(out.msgid, "IsSend")));
		assertTrue(IMMessageDao.getMessageInfo(other).isEmpty());

		Map<String, Object> results = new HashMap<>();
		for (String group : new String[] { "501", "503" }) {
			// Each task hands a Boolean result to its callback, which files it under its group.
			GroupMembersTask task = new GroupMembersTask(1, (taskId, result) -> results.put(group, result));
			task.groupId = group;
			task.type = "1";
			task.start();
		}
		waitFor(() -> results.size() == 2);
		assertEquals(Boolean.TRUE, results.get("501"));
		assertEquals(Boolean.FALSE, results.get("503")); // A is not a member
		List<IMGroupMemberModel> members = IMMessageDao.getGroupMembers("501", "1");
		assertEquals(3, members.size());
		// The first member is B, with ismanager "1".
		assertEquals(B, members.get(0).memberid);
		assertEquals("1", members.get(0).ismanager);
	}

	@Test
	public void homePageFetchesOfflineMessagesOnceWhenConnected() throws Exception {
		String id = chat("离线时发的");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList()); // no task of the app's own
		String url = IMUserHelper.buildRequestUrl("getofflinemessages", A);
		waitFor(() -> String.valueOf(HttpUtil.getString(url)).contains(id)); // kept for A, who is away
		Robolectric.buildActivity(MOAJJMainActivity.class).setup();
		connectApp();
		// OFFMSG_STATE "07" marks the offline fetch as finished.
		waitFor(() -> "07".equals(PrefUtil.getConfigValue("OFFMSG_STATE")));
		assertEquals("离线时发的", field(id, "Content"));
		Notification n = shadowOf(nm).getNotification(1); // fetched while the app is in the background
		assertEquals("您有新的未读消息", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(MOAMainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		waitFor(() -> !HttpUtil.getString(url).contains("<message>")); // reported

		nm.cancelAll();
		// A second OfflineSyncTask is started by hand for the same user and still reports true.
		OfflineSyncTask again = new OfflineSyncTask();
		again.userId = A;
		again.imAction = new ImMessageSender(app);
		Object[] result = new Object[1];
		again.callback = r -> result[0] = r;
		again.start();
		waitFor(() -> result[0] != null);
		assertEquals(true, result[0]);
		assertEquals(0, shadowOf(nm).size()); // nothing fetched twice
	}

	@Test
	public void removalsFromGroupsReachHomePageAsNotices() throws Exception {
		Robolectric.buildActivity(MOAJJMainActivity.class).setup();
		connectApp();
		Object[] result = new Object[1];
		IMSyncTask sync = new IMSyncTask();
		sync.callback = r -> result[0] = r;
		sync.start();
		waitFor(() -> result[0] != null);
		// The sync result passes MoaApiHelper.checkResponse, and the store then holds the type-2
		// group.
		assertTrue(MoaApiHelper.checkResponse(result[0], false, app));
		assertEquals("周会讨论", IMMessageDao.getGroups("2").get(0).groupname);
		// Removing A from group 502 and dissolving room 601 each give a toast and delete the group
		// from the store.
		publish("groups", "removegroupmember", "groupid", "502", "memberid", A);
		waitFor(() -> ("您已被移出群组临时组").equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(IMMessageDao.isGroupExist("502", "1"));
		publish("rooms", "removeroom", "roomid", "601");
		waitFor(() -> ("群组周会讨论已被解散").equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(IMMessageDao.isGroupExist("601", "2"));
		// the stand-in keeps the change: a new sync lists neither
		assertTrue(IMSyncTask.fetchGroup("501", "1"));
		assertFalse(IMSyncTask.fetchGroup("502", "1"));
		assertFalse(IMSyncTask.fetchGroup("601", "2"));
	}

	@Test
	public void voiceMessageIsDownloadedThroughTransferListener() throws Exception {
		connectApp();
		File voice = new File(app.getCacheDir(), "memo.amr");
		Files.write(voice.toPath(), "voice-bytes".getBytes(UTF_8));
		String id = UUID.randomUUID().toString();
		Map<String, String> params = new HashMap<>();
		params.put("sid", id);
		params.put("uid", B);
		params.put("uptype", "1");
		// The upload's sid equals the message id, so the download for that message finds the file.
		assertEquals("0", IMChatUtils.postMultipart(IMUserHelper.getServerUrl() + "/upload/file", params, voice));
		publish("filetrans", "sendfile", "id", id, "filename", "[Msg_Record]memo_7.amr[/Msg_Record]", "filesize", "11", "sender", B, "receiver", A, "sendtime", now());
		String lost = publish("filetrans", "sendfile", "id", UUID.randomUUID().toString(), "filename", "[Msg_Record]lost_3.amr[/Msg_Record]", "filesize", "5", "sender", B, "receiver", A, "sendtime", now());
		// FileState "3" marks the downloaded file, and "2" the one that was never uploaded.
		waitFor(() -> "3".equals(field(id, "FileState")) && "2".equals(field(lost, "FileState")));
		// The "_7" suffix of the tagged name becomes Duration "7", and the file is saved as
		// memo.amr.
		assertEquals("7", field(id, "Duration"));
		assertEquals("voice-bytes", new String(Files.readAllBytes(new File(IMChatUtils.getImCachePath(), "memo.amr").toPath()), UTF_8));
	}

	@Test
	public void serverTimeAndLoginStatusComeFromStandIn() throws Exception {
		ServerTimeSyncer.syncServerTime();
		waitFor(() -> !PrefUtil.getConfigValue("ServerDate").isEmpty());
		// The stored server time must lie within 60 seconds of the local clock.
		assertTrue(Math.abs(Long.parseLong(PrefUtil.getConfigValue("ServerDate")) - System.currentTimeMillis()) < 60000);
		Map<String, Object> status = new HashMap<>();
		IMChatUtils.sendHttpRequest(1, B, (taskId, r) -> status.put(B, r));
		IMChatUtils.sendHttpRequest(2, "1003", (taskId, r) -> status.put("1003", r));
		waitFor(() -> status.size() == 2);
		// B logged in during signIn and reads "1"; user 1003 never did and reads "0".
		assertEquals("1", status.get(B));
		assertEquals("0", status.get("1003"));
	}

	/** IM mode 2: the home page signs in to the cloud IM stand-in, and logout signs out of it. */
	@Test
	public void cloudImModeSignsInAndOut() {
		final Resources base = app.getResources();
		final Resources mode2 = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public int getInteger(int id) {
				// Only moa_im_mode is overridden, to 2; every other integer resource is read from
				// the real resources.
				return id == com.quaralia.frame.R.integer.moa_im_mode ? 2 : base.getInteger(id);
			}
		};
		AppUtil.init(new ContextWrapper(app) {
			@Override
			public Context getApplicationContext() {
				// Returning the wrapper itself keeps callers that ask for the application context
				// on the overridden Resources.
				return this;
			}

			@Override
			public Resources getResources() {
				return mode2;
			}
		});
		try {
			MOAJJMainActivity home = Robolectric.buildActivity(MOAJJMainActivity.class).setup().get();
			assertTrue(ImHelper.getInstance().isLoggedIn());
			MoaApiHelper.logout(home);
			assertFalse(ImHelper.getInstance().isLoggedIn());
		} finally {
			// The real application is restored even when an assertion fails, so later tests do not
			// run in mode 2.
			AppUtil.init(app);
		}
	}
}
