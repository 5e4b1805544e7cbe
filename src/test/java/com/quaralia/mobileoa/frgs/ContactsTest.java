package com.quaralia.mobileoa.frgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.storage.DbHelper;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileim.action.IMChatUtils;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileoa.action.ActionUtils;
import com.quaralia.mobileoa.action.AddressBookAction;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.actys.MOAChoosePersonActivity;
import com.quaralia.mobileoa.actys.MOAContactsDetailActivity;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.mobileoa.adapter.ContactOuAdapter;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The tabbed main screen against the stand-in: the address-book sync (1204 users, two pages) and
 * the contacts tab's tree, search and detail; a failed sync; the person chooser; the address groups.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	private static StandInServer server;

	@BeforeClass
	public static void startServer() {
		server = StandInServer.start(18080);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Signed in as 张三 (u-001, sequence id 1). */
	@Before
	public void signIn() {
		PrefUtil.setConfigValue("MOA_KEY_ISLogin", "1");
		PrefUtil.setConfigValue("MOA_KEY_UserGuid", "u-001");
		PrefUtil.setConfigValue("MOAConfigKeys_SequenceId", "1");
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Opens MOAMainActivity and taps the tab at index; its fragment is shown. */
	static FrmContactsFragment openContacts(MOAMainActivity main) {
		tab(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (FrmContactsFragment) FrmMainTabbarFragment.tabModels[2].fragment;
	}

	static View tab(int index) {
		ViewGroup root = (ViewGroup) FrmMainTabbarFragment.mainTabbarFragment.getView();
		return ((ViewGroup) root.getChildAt(2)).getChildAt(index);
	}

	/** The first view of the class in the tree. */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	static long rows(String table) {
		return DatabaseUtils.queryNumEntries(DbHelper.getInstance().getReadableDatabase(), table);
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			HashMap<?, ?> m = (HashMap<?, ?>) list.getAdapter().getItem(i);
			names.add(String.valueOf("ou".equals(m.get("type")) ? m.get("OUName") : m.get("DisplayName")));
		}
		return names;
	}

	static List<Float> percents() {
		List<Float> p = new ArrayList<Float>();
		Application app = RuntimeEnvironment.getApplication();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("BroadCast_SynPercent_Action".equals(i.getAction())) p.add(i.getFloatExtra("Percent", 0));
		}
		return p;
	}

	@Test
	public void contactsTabSyncsThenShowsTreeSearchAndDetail() throws Exception {
		MOAMainActivity main = Robolectric.buildActivity(MOAMainActivity.class).setup().get();
		FrmContactsFragment contacts = openContacts(main);
		final ListView list = contacts.getRootView().findViewById(R.id.moa_contacts_lv);
		waitFor(() -> list.getAdapter().getCount() > 0);
		// two pages of 1000: 1000/1204, then done
		assertEquals(List.of(1000 / 1204f, 1f), percents());
		assertEquals(FrmMqttService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals(5, rows("MOA_OU"));
		assertEquals(1204, rows("MOA_User"));
		assertEquals(1, rows("MOA_PartTimeJober"));

		assertEquals(List.of("市政府", "教育局"), names(list));
		assertEquals(View.GONE, contacts.getNbBar().nbBack.getVisibility());
		list.performItemClick(null, 0, 0);
		assertEquals("市政府", contacts.getNbBar().nbTitle.getText().toString());
		assertEquals(List.of("办公室", "信息中心"), names(list));
		list.performItemClick(null, 0, 0);
		// users by order number, descending; 王五 holds a part-time post here (order 8)
		assertEquals(List.of("张三", "王五", "李四"), names(list));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("信息中心:工程师", ((TextView) row.findViewById(R.id.dept_subtitle)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.dept_check).getVisibility());
		contacts.getNbBar().nbBack.performClick();
		assertEquals(List.of("办公室", "信息中心"), names(list));
		assertFalse(main.isFinishing());

		EditText box = find(contacts.getRootView(), EditText.class);
		String[][] searches = { { "李四", "李四" }, { "zs", "张三" }, { "13800000003", "王五" }, { "6004", "赵六" },
				{ "通讯员1200", "通讯员1200" } };
		for (String[] s : searches) {
			box.setText(s[0]);
			find(contacts.getRootView(), Button.class).performClick();
			assertEquals(List.of(s[1]), names(list));
		}
		box.setText("");
		assertEquals(List.of("办公室", "信息中心"), names(list));

		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		MOAContactsDetailActivity screen = Robolectric.buildActivity(MOAContactsDetailActivity.class, detail).setup().get();
		String[][] shown = { { "张三" }, { "部门：办公室" }, { "职务：主任" }, { "手机：13800000001" },
				{ "办公电话：0571-88000001" }, { "短号：6001" }, { "邮箱：zhangsan@example.com" } };
		int[] ids = { R.id.moa_contacts_detail_name, R.id.moa_contacts_detail_ou, R.id.moa_contacts_detail_title,
				R.id.moa_contacts_detail_mobile, R.id.moa_contacts_detail_office, R.id.moa_contacts_detail_short,
				R.id.moa_contacts_detail_email };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i][0], ((TextView) screen.findViewById(ids[i])).getText().toString());
		}
	}
}
