/*
 * Drives the OA activities under Robolectric and checks what they leave behind: toasts, started
 * activities and services, PrefUtil values, and the server-side JSON read back through the
 * inherited oa(). Each test signs in, either by typing into the login screen or through the
 * inherited signIn helper, then builds a screen with Robolectric.buildActivity and clicks its
 * views. Where a screen answers asynchronously, the test waits on a condition with waitFor before
 * asserting. Preferences written by one step are read by the next, so within a test the sign-in
 * has to come before any screen that needs a user.
 */
package com.quaralia.mobileoa.actys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralia.frame.R;
import com.quaralia.frame.common.GestureLockUtil;
import com.quaralia.frame.common.MessageUpdater;
import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileoa.OaStandIn;
import com.quaralia.mobileoa.action.AppConfigStore;
import com.quaralia.mobileoa.action.DownloadAction;
import com.quaralia.mobileoa.action.ServiceUrlProvider;
import com.quaralia.mobileoa.request.LoginCheckTask;
import com.quaralia.mobileoa.request.WaitHandleDetailRequest;
import com.quaralia.mobileoa.utils.MOABaseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

/** The OA screens against the stand-in: sign-in and sign-out, start-up, badge, feedback, attachments, preview, about. */
@RunWith(RobolectricTestRunner.class)
public class OaScreensTest extends OaStandIn {

	/**
	 * Text of the most recent toast, or null when none has been shown. Tests compare it with each
	 * refusal message they expect.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void signInRefusesBadInputThenStoresUserAndOpensHome() throws Exception {
		// setup() takes the activity through create, start and resume, so its views exist and
		// respond to clicks.
		MOALoginActivity login = Robolectric.buildActivity(MOALoginActivity.class).setup().get();
		EditText password = login.findViewById(R.id.moa_login_password);
		Button submit = login.findViewById(R.id.moa_login_submit);
		((EditText) login.findViewById(R.id.moa_login_loginid)).setText("zhangwei");
		// The login id is filled but the password is empty, so the screen refuses at once. The
		// toast is asserted right away without waiting.
		submit.performClick();
		assertEquals("请输入密码", toast());
		password.setText("wrong");
		submit.performClick();
		// A wrong password is answered asynchronously. The wait also requires the submit button to
		// be enabled again, so the checks run only after the screen has handled the refusal.
		waitFor(() -> "密码错误".equals(toast()) && submit.isEnabled());
		// A refused sign-in must start no activity.
		assertNull(shadowOf(login).getNextStartedActivity());
		password.setText("zw123456");
		submit.performClick();
		// With the correct password the screen finishes itself, and the activity it started must
		// be the home screen.
		waitFor(login::isFinishing);
		assertEquals(MOAJJMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// A successful sign-in stores the user guid, sequence id, unit name and login flag "1" in
		// preferences, where later screens and LoginCheckTask read them.
		assertEquals("u-0001", PrefUtil.getConfigValue("MOA_KEY_UserGuid"));
		assertEquals("1001", PrefUtil.getConfigValue("MOAConfigKeys_SequenceId"));
		assertEquals("办公室", PrefUtil.getConfigValue("MOA_KEY_OUName"));
		assertEquals("1", PrefUtil.getConfigValue("MOA_KEY_ISLogin"));
		// Without arguments the task checks the stored credentials (as MOAJJMainActivity.checkLogin runs it).
		assertTrue(ok(run(new LoginCheckTask())));
		// Changing the stored password makes the same argument-less check fail with "密码错误", so the
		// task compares against the value currently in preferences.
		PrefUtil.setConfigValue("MOA_KEY_PSW", "changed-elsewhere");
		assertRefused(run(new LoginCheckTask()), "密码错误");
	}

	@Test
	public void forgottenPatternSignsOutToLogin() throws Exception {
		// Turning on the gesture lock with a stored pattern makes the init screen start the lock
		// screen first; the test reads that started intent back.
		signIn("zhangwei", "zw123456");
		PrefUtil.setConfigValue(GestureLockUtil.KEY_ENABLED, "1");
		PrefUtil.setConfigValue(GestureLockUtil.KEY_PATTERN, "1235789");
		MOAInitActivity init = Robolectric.buildActivity(MOAInitActivity.class).setup().get();
		// Delivers result code 2 for the lock screen's request. The init screen answers with a
		// dialog whose positive button signs out.
		shadowOf(init).receiveResult(shadowOf(init).getNextStartedActivity(), 2, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper so work posted by the dialog click has run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MOALoginActivity.class.getName(), shadowOf(init).getNextStartedActivity().getComponent().getClassName());
		assertTrue(init.isFinishing());
		// Signing out sets the login flag to "0" and the user guid to an empty string, and the
		// init screen finishes after starting the login screen.
		assertEquals("0", PrefUtil.getConfigValue("MOA_KEY_ISLogin"));
		assertEquals("", PrefUtil.getConfigValue("MOA_KEY_UserGuid"));
	}

	@Test
	public void startupSyncsAppConfigAndStartsImOnlyWhenSignedIn() throws Exception {
		// Before sign-in, the home activity must start no service and must leave the app-config
		// store empty.
		Robolectric.buildActivity(MOAJJMainActivity.class).setup();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertTrue(AppConfigStore.load().isEmpty());
		signIn("zhangwei", "zw123456");
		// After sign-in a second home activity runs the app-config sync. The test waits until both
		// entries are stored, then checks that the MQTT service was started.
		Robolectric.buildActivity(MOAJJMainActivity.class).setup();
		waitFor(() -> AppConfigStore.load().size() == 2);
		assertEquals("会议管理", AppConfigStore.load().get(1).AppName);
		assertEquals(FrmMqttService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void alertCountGoesToListenerAndAlertsTabBadge() throws Exception {
		// A one-element array lets the lambda hand back the answer it receives.
		Object[] answer = new Object[1];
		// While nobody is signed in, the update is refused with the message "用户不存在: ".
		MessageUpdater.update(RuntimeEnvironment.getApplication(), (id, r) -> answer[0] = r);
		waitFor(() -> answer[0] != null);
		assertRefused((JsonObject) answer[0], "用户不存在: ");
		signIn("zhangwei", "zw123456");
		MOAMainActivity main = Robolectric.buildActivity(MOAMainActivity.class).setup().get();
		// Cleared so that the wait below only sees the new answer.
		answer[0] = null;
		MessageUpdater.update(main, (id, r) -> answer[0] = r);
		waitFor(() -> answer[0] != null);
		// The signed-in user's SysAlertNum is "2", and a TextView showing "2" appears in the main
		// screen's view tree as the badge.
		assertEquals("2", ((JsonObject) answer[0]).getAsJsonObject("UserArea").get("SysAlertNum").getAsString());
		assertTrue(textView(main.getWindow().getDecorView(), "2") != null);
	}

	/**
	 * Opens the feedback screen as if it were coming from the given detail screen for item guid,
	 * with the notice toggle shown. It taps tbNotice once when noticeOff is set, types the text
	 * and taps the title-bar send action. It returns without waiting, so each caller waits on its
	 * own outcome.
	 */
	private static MOAFeedBackActivity sendFeedback(Class<?> from, String guid, boolean noticeOff) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MOAFeedBackActivity.class)
				.putExtra("fromClassName", from.getName()).putExtra("guid", guid).putExtra("showNotice", true);
		MOAFeedBackActivity screen = Robolectric.buildActivity(MOAFeedBackActivity.class, intent).setup().get();
		if (noticeOff) {
			screen.findViewById(R.id.tbNotice).performClick();
		}
		((EditText) screen.findViewById(R.id.etFeedback)).setText("已阅，按期办理");
		screen.getNbBar().nbRightText.performClick();
		return screen;
	}

	@Test
	public void feedbackIsKeptForMailAndWebInfo() throws Exception {
		signIn("zhangwei", "zw123456");
		// Sending with no text is refused on the spot with a toast, before any request.
		MOAFeedBackActivity empty = Robolectric.buildActivity(MOAFeedBackActivity.class).setup().get();
		empty.getNbBar().nbRightText.performClick();
		assertEquals("反馈信息不能为空", toast());
		// Mail feedback with notice turned off ends with RESULT_OK. The first mail's FeedBackList
		// then holds the text, IsNotice "0" and the sender's DisplayName.
		MOAFeedBackActivity mail = sendFeedback(MOAMailDetailActivity.class, "ml-0001", true);
		waitFor(mail::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(mail).getResultCode());
		JsonObject kept = oa().getAsJsonArray("mails").get(0).getAsJsonObject().getAsJsonArray("FeedBackList").get(0).getAsJsonObject();
		assertEquals("已阅，按期办理", kept.get("FeedBackContent").getAsString());
		assertEquals("0", kept.get("IsNotice").getAsString());
		assertEquals("张伟", kept.get("DisplayName").getAsString());
		// Web-info feedback is kept under webinfo.infos, and there the sender is stored in
		// DispName instead of DisplayName.
		waitFor(sendFeedback(MOAWebInfoDetailActivity.class, "inf-0001", false)::isFinishing);
		JsonArray infoFeedback = oa().getAsJsonObject("webinfo").getAsJsonArray("infos").get(0).getAsJsonObject().getAsJsonArray("FeedBackList");
		assertEquals("张伟", infoFeedback.get(0).getAsJsonObject().get("DispName").getAsString());
		// An unknown info guid is refused. The server's message is toasted, the send action is
		// enabled again and the screen stays open.
		MOAFeedBackActivity refused = sendFeedback(MOAWebInfoDetailActivity.class, "inf-none", false);
		waitFor(() -> "没有该信息: inf-none".equals(toast()) && refused.getNbBar().nbRightText.isEnabled());
		assertFalse(refused.isFinishing());
	}

	@Test
	public void tapOnTitleBarBackClosesFeedbackUnsent() throws Exception {
		signIn("zhangwei", "zw123456");
		MOAFeedBackActivity screen = Robolectric.buildActivity(MOAFeedBackActivity.class).setup().get();
		// The back view is tapped with real DOWN and UP touch events dispatched through the decor
		// view, not with performClick. The title bar's touch routing therefore has to deliver the
		// tap to it.
		View back = screen.getNbBar().nbBack;
		int[] at = new int[2];
		back.getLocationInWindow(at);
		// The centre of the back view is its window offset plus half its width and height.
		float x = at[0] + back.getWidth() / 2f, y = at[1] + back.getHeight() / 2f;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		// Leaving through back sends nothing, so no toast is shown.
		assertNull(toast());
	}

	@Test
	public void attachmentsAreListedDownloadedAndDeleted() throws Exception {
		signIn("zhangwei", "zw123456");
		// The detail request for item hd-0001 supplies the attachment entries. Each entry becomes
		// a map holding the keys the list screen reads, with its guid under
		// MOAAttachListActivity.AttachGuid.
		WaitHandleDetailRequest detail = new WaitHandleDetailRequest(1, null);
		detail.messageItemGuid = "hd-0001";
		detail.baseUrl = ServiceUrlProvider.getServiceUrl();
		ArrayList<HashMap<String, String>> attachList = new ArrayList<>();
		for (JsonElement e : run(detail).getAsJsonObject("UserArea").getAsJsonArray("AttachList")) {
			HashMap<String, String> map = new HashMap<>();
			for (String key : new String[] {"AttachFileName", "AttachFileSize", "AttachDownLoadUrl"}) {
				map.put(key, e.getAsJsonObject().get(key).getAsString());
			}
			map.put(MOAAttachListActivity.AttachGuid, e.getAsJsonObject().get("AttachGuid").getAsString());
			attachList.add(map);
		}
		// An empty map adds a row with no download address, which the test uses below to check the
		// refusal.
		attachList.add(new HashMap<>());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MOAAttachListActivity.class).putExtra("attachList", attachList)
				.putExtra("type", "30").putExtra("messageitemguid", "hd-0001").putExtra("attachtype", "30");
		MOAAttachListActivity screen = Robolectric.buildActivity(MOAAttachListActivity.class, intent).setup().get();
		ListView list = screen.findViewById(R.id.lv);
		// The two real attachments plus the empty map make three rows. The first row shows its
		// size as "48B".
		assertEquals(3, list.getAdapter().getCount());
		TextView size = list.getAdapter().getView(0, null, list).findViewById(R.id.tvFileLength);
		assertEquals("48B", size.getText().toString());

		// A tap downloads the relative address joined to the interface URL, records it and opens it.
		list.performItemClick(null, 0, 0);
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		File file = new File(DownloadAction.getDownloadDir(), "采购清单.txt");
		assertEquals("办公桌 4 张\n办公椅 4 把\n打印机 1 台\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		assertEquals(Uri.fromFile(file), shadowOf(screen).getNextStartedActivity().getData());
		// The download is recorded under its file name, so getRecordPath returns the absolute path
		// of the saved file.
		assertEquals(file.getAbsolutePath(), new DownloadAction(screen).getRecordPath("采购清单.txt"));
		// A long press offers only 下载 while preview is off.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		assertEquals(1, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> new DownloadAction(screen).getRecordPath("报价单.txt") != null);
		// The third row, the empty map, has no address, so tapping it is refused with a toast
		// instead of starting a download.
		list.performItemClick(null, 2, 2);
		assertEquals("下载地址错误", toast());

		// The delete button in the first row removes that attachment from the list, leaving 2
		// rows, and from handle hd-0001 on the server, which keeps 1.
		textView(list.getAdapter().getView(0, null, list), "删除").performClick();
		waitFor(() -> "删除成功".equals(toast()));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(1, oa().getAsJsonArray("handles").get(0).getAsJsonObject().getAsJsonArray("AttachList").size());
	}

	@Test
	public void filePreviewOpensFileOutsideAndAboutReopensInitPage() throws Exception {
		// The preview page URL is the preview-server prefix followed by the attachment address.
		// The web view must load that whole string.
		String fileUrl = "http://127.0.0.1:18080/oa/OAWebService/ReadAttach_V6?AttachGuid=at-0002";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MOAFilePreActivity.class)
				.putExtra("PAGE_URL", MOABaseInfo.getPreFileServer() + fileUrl);
		MOAFilePreActivity preview = Robolectric.buildActivity(MOAFilePreActivity.class, intent).setup().get();
		assertEquals(MOABaseInfo.getPreFileServer() + fileUrl, shadowOf(preview.fragment.webView).getLastLoadedUrl());
		// The right title-bar action opens only the attachment address, without the prefix, as an
		// outside ACTION_VIEW.
		preview.getNbBar().nbRight.performClick();
		Intent outside = shadowOf(preview).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals(fileUrl, outside.getDataString());

		// The about screen shows the app name, and tapping the version text starts the init screen
		// again.
		MOAAboutActivity about = Robolectric.buildActivity(MOAAboutActivity.class).setup().get();
		assertEquals("移动办公 V1.0", ((TextView) about.findViewById(R.id.tv_appname)).getText().toString());
		about.findViewById(R.id.tv_version).performClick();
		assertEquals(MOAInitActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}
}
