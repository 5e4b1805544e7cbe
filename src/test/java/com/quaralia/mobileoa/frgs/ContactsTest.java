/*
 * Exercises the tabbed main screen and the address-book code: the contacts sync that fills MOA_OU,
 * MOA_User and MOA_PartTimeJober, the contacts tree and its search, the contact detail, a sync
 * that fails while the server is stopped, the person chooser, and address groups. Every test
 * starts signed in through the preferences set in signIn. syncedMain builds a main screen, opens
 * tab 2 and waits until its list has rows. The static helpers reach the tabs through the static
 * FrmMainTabbarFragment fields, so they always see the most recently built main screen. Other
 * helpers count database rows and collect sync-progress broadcasts. The user total is read once
 * from the data file, so the expected progress fractions follow the data.
 */
package com.quaralia.mobileoa.frgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.frame.R;
import com.quaralia.frame.common.StartupAction;
import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.storage.DbHelper;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileim.action.IMChatUtils;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileim.task.MOAUserSync;
import com.quaralia.mobileoa.action.ActionUtils;
import com.quaralia.mobileoa.action.AddressBookAction;
import com.quaralia.mobileoa.action.AppConfigStore;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.actys.MOAChoosePersonActivity;
import com.quaralia.mobileoa.actys.MOAContactsDetailActivity;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.mobileoa.adapter.ContactOuAdapter;
import com.quaralia.mobileoa.model.MOAMessageInfoModel;
import com.quaralia.webloader.BaseWebLoader;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.quaralia.mobileoa.OaStandIn;

import standin.StandInServer;

/**
 * The tabbed main screen against the stand-in: the tabs with their alerts, apps and badges; the
 * address-book sync (over 1000 users, two pages) and the contacts tab's tree, search and detail; a
 * failed sync; the person chooser; the address groups.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends OaStandIn {

	/** The stand-in's users: oa.users and the generated ones. */
	private static int users;

	/**
	 * Adds the size of oa.users to org.generatedUsers from the data file. The sync assertions then
	 * need no fixed total.
	 */
	@BeforeClass
	public static void countUsers() throws Exception {
		try (FileReader in = new FileReader(StandInServer.DATA_FILE)) {
			JsonObject data = JsonParser.parseReader(in).getAsJsonObject();
			users = data.getAsJsonObject("oa").getAsJsonArray("users").size()
					+ data.getAsJsonObject("org").get("generatedUsers").getAsInt();
		}
	}

	/** Signed in as 张伟 (u-0001, sequence id 1001). */
	@Before
	public void signIn() {
		// Only the login flag, user guid and sequence id are written. No request is made, so every
		// screen sees a signed-in user straight away.
		PrefUtil.setConfigValue("MOA_KEY_ISLogin", "1");
		PrefUtil.setConfigValue("MOA_KEY_UserGuid", "u-0001");
		PrefUtil.setConfigValue("MOAConfigKeys_SequenceId", "1001");
	}

	/** Taps the 通讯录 tab of the main screen. */
	static FrmContactsFragment openContacts() {
		// Idling lets the fragment transaction started by the tap commit before the fragment is
		// read from tabModels.
		tab(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (FrmContactsFragment) FrmMainTabbarFragment.tabModels[2].fragment;
	}

	/** The main screen, its contacts tab opened and synced. */
	static MOAMainActivity syncedMain() throws InterruptedException {
		MOAMainActivity main = Robolectric.buildActivity(MOAMainActivity.class).setup().get();
		ListView list = openContacts().getRootView().findViewById(R.id.moa_contacts_lv);
		// Waits until the contacts list has rows, which the tests take as the point where the sync
		// has filled the tree.
		waitFor(() -> list.getAdapter().getCount() > 0);
		return main;
	}

	static View tab(int index) {
		// The bar's third child holds the tab views in order, so index 0 to 3 picks a tab. This
		// relies on the layout's child order.
		ViewGroup root = (ViewGroup) FrmMainTabbarFragment.mainTabbarFragment.getView();
		return ((ViewGroup) root.getChildAt(2)).getChildAt(index);
	}

	/** The first view of the class in the tree. */
	static <T extends View> T find(View view, Class<T> type) {
		// Depth-first search that checks the view itself before its children, in child order.
		// Returns null when no view matches.
		if (type.isInstance(view)) return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	static long rows(String table) {
		// Number of rows in the given table of the app database.
		return DatabaseUtils.queryNumEntries(DbHelper.getInstance().getReadableDatabase(), table);
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			HashMap<?, ?> m = (HashMap<?, ?>) list.getAdapter().getItem(i);
			// Unit rows are named by OUName and user rows by DisplayName. A missing value becomes
			// the string "null".
			names.add(String.valueOf("ou".equals(m.get("type")) ? m.get("OUName") : m.get("DisplayName")));
		}
		return names;
	}

	static List<Float> percents() {
		List<Float> p = new ArrayList<Float>();
		Application app = RuntimeEnvironment.getApplication();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			// Collects the Percent extra of every "BroadCast_SynPercent_Action" broadcast sent so
			// far, in send order. An intent without the extra counts as 0.
			if ("BroadCast_SynPercent_Action".equals(i.getAction())) p.add(i.getFloatExtra("Percent", 0));
		}
		return p;
	}

	@Test
	public void contactsTabSyncsThenShowsTreeSearchAndDetail() throws Exception {
		MOAMainActivity main = syncedMain();
		FrmContactsFragment contacts = (FrmContactsFragment) FrmMainTabbarFragment.tabModels[2].fragment;
		ListView list = contacts.getRootView().findViewById(R.id.moa_contacts_lv);
		// two pages of 1000 (1000 of 1203), then done
		assertTrue(users > 1000 && users <= 2000);
		// Progress is the share of users received: 1000 divided by the user count after the first
		// page, then 1 when done. With 1203 users the first value is about 0.83.
		assertEquals(List.of(1000f / users, 1f), percents());
		// A finished sync also starts the MQTT service.
		assertEquals(FrmMqttService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals(5, rows("MOA_OU"));
		assertEquals(users, rows("MOA_User"));
		assertEquals(1, rows("MOA_PartTimeJober"));
		// Once the user table is filled, a login id resolves to its user guid.
		assertEquals("u-0002", new AddressBookAction(main).getUserGuidByLoginId("lina"));

		// The root level lists the two top units, and the title-bar back button is hidden there.
		assertEquals(List.of("市政府", "财政局"), names(list));
		assertEquals(View.GONE, contacts.getNbBar().nbBack.getVisibility());
		// Opening the first unit sets the title to its name and lists its child units. Opening the
		// first child then lists that unit's users.
		list.performItemClick(null, 0, 0);
		assertEquals("市政府", contacts.getNbBar().nbTitle.getText().toString());
		assertEquals(List.of("办公室", "信息中心"), names(list));
		list.performItemClick(null, 0, 0);
		// users by order number, descending; 王强 holds a part-time post here (order 3)
		assertEquals(List.of("王强", "李娜", "张伟"), names(list));
		// A user row's subtitle is "unit:title", and the check box stays hidden outside the
		// chooser.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("财务科:科长", ((TextView) row.findViewById(R.id.dept_subtitle)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.dept_check).getVisibility());
		// Back climbs one level and does not finish the main screen.
		contacts.getNbBar().nbBack.performClick();
		assertEquals(List.of("办公室", "信息中心"), names(list));
		assertFalse(main.isFinishing());

		EditText box = find(contacts.getRootView(), EditText.class);
		// Each query must match exactly one user: by name, by a two-letter query, by mobile
		// number, by short number, and by the name of a generated user.
		String[][] searches = { { "李娜", "李娜" }, { "zw", "张伟" }, { "13800000003", "王强" }, { "6002", "李娜" },
				{ "通讯员1200", "通讯员1200" } };
		for (String[] s : searches) {
			box.setText(s[0]);
			find(contacts.getRootView(), Button.class).performClick();
			assertEquals(List.of(s[1]), names(list));
		}
		// Clearing the box brings back the unit level that was shown before the search.
		box.setText("");
		assertEquals(List.of("办公室", "信息中心"), names(list));

		// Opens the first unit, then its third row, the last user in the descending order. The
		// started intent is used to build the detail activity.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 2, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		MOAContactsDetailActivity screen = Robolectric.buildActivity(MOAContactsDetailActivity.class, detail).setup().get();
		String[] shown = { "张伟", "部门：办公室", "职务：主任", "手机：13800000001", "办公电话：0371-6000001", "短号：6001",
				"邮箱：zhangwei@example.com" };
		int[] ids = { R.id.moa_contacts_detail_name, R.id.moa_contacts_detail_ou, R.id.moa_contacts_detail_title,
				R.id.moa_contacts_detail_mobile, R.id.moa_contacts_detail_office, R.id.moa_contacts_detail_short,
				R.id.moa_contacts_detail_email };
		// Each detail line shows its field label followed by the value.
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], ((TextView) screen.findViewById(ids[i])).getText().toString());
		}
	}

	@Test
	public void contactsTabSyncsOnceWhenImStoredASenderFirst() throws Exception {
		// syncUser stores a single user before any contacts sync. The tab must still run the full
		// sync instead of treating the non-empty user table as synced.
		assertTrue(MOAUserSync.syncUser("1002"));
		assertEquals(1, rows("MOA_User"));
		MOAMainActivity main = syncedMain();
		ListView list = openContacts().getRootView().findViewById(R.id.moa_contacts_lv);
		assertEquals(List.of("市政府", "财政局"), names(list));
		assertEquals(users, rows("MOA_User"));
		// A second main screen, built after finishing the first, finds the data already synced. It
		// adds no rows and sends no new progress broadcasts, so there are still 2.
		main.finish();
		syncedMain();
		assertEquals(users + " 2", rows("MOA_User") + " " + percents().size());

		// the same action syncs again from page 1, its progress counted from 0
		AddressBookAction action = new AddressBookAction(main);
		// Each clearLocalData starts another full sync from page 1. n is the broadcast count once
		// it ends: 4 after the first, 6 after the second.
		for (int sync = 1; sync <= 2; sync++) {
			action.clearLocalData();
			int n = 2 + 2 * sync;
			waitFor(() -> percents().size() >= n);
		}
		assertEquals(List.of(1000f / users, 1f, 1000f / users, 1f, 1000f / users, 1f), percents());
		assertEquals(users, rows("MOA_User"));
		// a part-time post of a user missing from MOA_User is left out of the department
		String ou = DatabaseUtils.stringForQuery(DbHelper.getInstance().getReadableDatabase(), "select OUGuid from MOA_PartTimeJober", null);
		// Inserting a part-time post for a user guid that is not in MOA_User must leave the number
		// of children of its unit unchanged.
		int shown = action.getOuChildren(ou).size();
		DbHelper.getInstance().getWritableDatabase().execSQL("insert into MOA_PartTimeJober (OUGuid, UserGuid) values (?, ?)", new Object[] { ou, "u-none" });
		assertEquals(shown, action.getOuChildren(ou).size());
	}

	@Test
	public void failedSyncBroadcastsMinusOneAndStops() throws Exception {
		// Stops the shared server so the sync requests fail. The finally block starts a new server
		// on port 18080 and stores it in the field for the tests that follow.
		server.stop();
		try {
			Robolectric.buildActivity(MOAMainActivity.class).setup();
			openContacts();
			waitFor(() -> !percents().isEmpty());
			// A further pause and idle give any later broadcast or posted work the chance to
			// appear, so the single -1 shows that the sync stopped.
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(List.of(-1f), percents());
			assertTrue(ShadowToast.showedToast("通讯录同步失败"));
			// Nothing was written to either table, and the MQTT service was not started.
			assertEquals(0, rows("MOA_OU") + rows("MOA_User"));
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		} finally {
			server = StandInServer.start(18080);
		}
	}

	@Test
	public void chooserHandsOnOneUserOrTheCheckedOnes() throws Exception {
		MOAMainActivity main = syncedMain();
		List<Message> sent = new ArrayList<Message>();
		// Each message is copied because the looper recycles the original after handleMessage
		// returns.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				sent.add(Message.obtain(m));
			}
		};
		IMChatMsgModel text = new IMChatMsgModel();
		text.msgtype = "0";
		text.content = "你好";
		// The chooser lists every user. A pick finishes the chooser whether it is refused or
		// accepted.
		for (int pick : new int[] { 0, 1 }) { // oneself (张伟), then 李娜
			IMChatUtils.forwardMessage(main, text, handler);
			MOAChoosePersonActivity single = Robolectric.buildActivity(MOAChoosePersonActivity.class,
					shadowOf(main).getNextStartedActivity()).setup().get();
			ListView list = single.findViewById(R.id.moa_tab_list_lv);
			assertEquals(users, list.getAdapter().getCount());
			list.performItemClick(null, pick, 0);
			assertTrue(single.isFinishing());
		}
		assertTrue(ShadowToast.showedToast("您无法与自己聊天"));
		// Only the second pick reached the handler: one message with what 7, addressed to sequence
		// id 1002 and carrying the forwarded text.
		assertEquals(1, sent.size());
		assertEquals(7, sent.get(0).what);
		assertEquals("1002", ((IMChatMsgModel) sent.get(0).obj).receiver_userid);
		assertEquals("你好", ((IMChatMsgModel) sent.get(0).obj).content);

		// u-0002 starts checked because of this map, and "elsewhere", which is no listed user, is
		// passed through into the result.
		HashMap<String, Object> before = new HashMap<String, Object>();
		before.put("u-0002", "checked before");
		before.put("elsewhere", "kept");
		List<HashMap<String, Object>> got = new ArrayList<HashMap<String, Object>>();
		ActionUtils.openChoosePerson(main, "1", before, got::add);
		MOAChoosePersonActivity multi = Robolectric.buildActivity(MOAChoosePersonActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = multi.findViewById(R.id.moa_tab_list_lv);
		ContactOuAdapter adapter = (ContactOuAdapter) list.getAdapter();
		// Row 1 starts checked. Tapping it unchecks it, and tapping row 2 checks that user and
		// shows its box.
		assertEquals(true, adapter.items.get(1).get("check"));
		list.performItemClick(null, 1, 0);
		list.performItemClick(null, 2, 0);
		assertEquals(false, adapter.items.get(1).get("check"));
		assertEquals(View.VISIBLE, adapter.getView(2, null, list).findViewById(R.id.dept_check).getVisibility());
		multi.getNbBar().nbRightText.performClick();
		// The result holds the passed-through key and only the user now checked, u-0003, whose
		// value is that user's row map.
		assertEquals(java.util.Set.of("elsewhere", "u-0003"), got.get(0).keySet());
		assertEquals("王强", ((HashMap<?, ?>) got.get(0).get("u-0003")).get("DisplayName"));
		assertTrue(multi.isFinishing());
	}

	/** A screen that takes the address-group answers, as requestAddressBook/requestGroupMembers need. */
	public static class GroupsScreen extends MOABaseActivity implements BaseTask.RefreshListener {
		/**
		 * Holds each answer under its task id, so the test can look up 12291 for groups and 12292
		 * for members.
		 */
		final HashMap<Integer, Object> answers = new HashMap<Integer, Object>();

		@Override
		public void refresh(int taskId, Object result) {
			// A later answer with the same task id replaces the earlier one, which is why the test
			// clears the map before each request.
			answers.put(taskId, result);
		}
	}

	@Test
	public void addressGroupsAndTheirMembers() throws Exception {
		GroupsScreen screen = Robolectric.buildActivity(GroupsScreen.class).setup().get();
		AddressBookAction action = new AddressBookAction(screen);
		action.requestAddressBook();
		waitFor(() -> screen.answers.containsKey(12291));
		// The group-list answer is parsed and turned into the same row maps as units, with the
		// group guid under OUGuid.
		HashMap<String, Object> group = action.toAddressMaps(action.parseGroupList((JsonObject) screen.answers.get(12291))).get(0);
		assertEquals(List.of("ou", "项目组", "g-001"), List.of(group.get("type"), group.get("OUName"), group.get("OUGuid")));
		List<String> members = new ArrayList<String>();
		// g-404 is an unknown group: its answer adds no members, and its refusal is the last
		// answer kept.
		for (String guid : new String[] { "g-001", "g-404" }) {
			screen.answers.clear();
			action.requestGroupMembers(guid);
			waitFor(() -> screen.answers.containsKey(12292));
			for (HashMap<String, Object> m : action.toAddressMaps(action.parseUserList((JsonObject) screen.answers.get(12292)))) {
				members.add(m.get("type") + ":" + m.get("DisplayName") + ":" + m.get("UserGuid"));
			}
		}
		assertEquals(List.of("user:李娜:u-0002", "user:王强:u-0003"), members);
		// checkResponse with true toasts the server's message for a refusal and returns false.
		assertFalse(MoaApiHelper.checkResponse(screen.answers.get(12292), true, screen));
		assertEquals("没有该分组: g-404", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tabsShowTheirPagesWithBadgesAlertsAndApps() throws Exception {
		StartupAction.run(); // the app-config sync, as the home page runs it
		waitFor(() -> AppConfigStore.load().size() > 0);
		ActivityController<MOAMainActivity> controller = Robolectric.buildActivity(MOAMainActivity.class).setup();
		MOAMainActivity main = controller.get();
		// The main screen publishes itself in a static field, which destroy clears again.
		assertSame(main, MOAMainActivity.activity);
		int[][] icons = { { R.drawable.moa_tab_remind_normal, R.drawable.moa_tab_remind_selected },
				{ R.drawable.moa_tab_app_normal, R.drawable.moa_tab_app_selected },
				{ R.drawable.moa_tabbar_contacts_normal, R.drawable.moa_tabbar_contacts_selected },
				{ R.drawable.moa_tab_dialog_normal, R.drawable.moa_tab_dialog_selected } };
		// The tab shown is 0, then 1. Only that tab's icon uses the selected drawable, and only
		// its fragment is added and visible.
		for (int shown : new int[] { 0, 1 }) {
			for (int i = 0; i < 4; i++) {
				// Each tab's first child is a column with the icon then the label; the tab's
				// second child is the badge text.
				ViewGroup column = (ViewGroup) ((ViewGroup) tab(i)).getChildAt(0);
				assertEquals(List.of("提醒", "应用", "通讯录", "微消息").get(i), ((TextView) column.getChildAt(1)).getText().toString());
				assertEquals(icons[i][i == shown ? 1 : 0],
						shadowOf(((ImageView) column.getChildAt(0)).getDrawable()).getCreatedFromResId());
				Fragment f = FrmMainTabbarFragment.tabModels[i].fragment;
				assertEquals(i == shown, f.isAdded() && !f.isHidden());
			}
			if (shown == 0) { // the alerts of the signed-in user, and their count as the badge
				ListView alerts = FrmMainTabbarFragment.tabModels[0].fragment.getView().findViewById(R.id.moa_tab_list_lv);
				TextView badge = (TextView) ((ViewGroup) tab(0)).getChildAt(1);
				// Waits until the alerts are listed and the badge is visible. The badge text must
				// equal the number of alerts.
				waitFor(() -> alerts.getAdapter().getCount() > 0 && badge.getVisibility() == View.VISIBLE);
				assertEquals("新邮件：季度报表", ((MOAMessageInfoModel) alerts.getAdapter().getItem(0)).Subject);
				assertEquals(String.valueOf(alerts.getAdapter().getCount()), badge.getText().toString());
				// An empty tip hides the badge.
				FrmMainTabbarFragment.mainTabbarFragment.changeTips(0, "");
				assertEquals(View.GONE, badge.getVisibility());
				tab(1).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		ListView apps = FrmMainTabbarFragment.tabModels[1].fragment.getView().findViewById(R.id.moa_tab_list_lv);
		// The apps tab lists the synced apps by name. Opening the second starts the web loader
		// with that app's URL.
		assertEquals(List.of("公文办理", "会议管理"), List.of(apps.getAdapter().getItem(0), apps.getAdapter().getItem(1)));
		apps.performItemClick(null, 1, 0);
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(BaseWebLoader.class.getName(), page.getComponent().getClassName());
		assertEquals(AppConfigStore.load().get(1).AppUrl, page.getStringExtra(BaseWebLoader.PAGE_URL));
		// Destroying the activity clears both the main screen's and the tab bar's static
		// references.
		controller.destroy();
		assertNull(MOAMainActivity.activity);
		assertNull(FrmMainTabbarFragment.mainTabbarFragment);
	}
}
