/*
 * Checks the OA helpers one by one: JSON answer parsers, person-choice filtering, link handling in
 * a web view, mail HTML building, category caching, answer checking with its toasts, validation
 * data, list refresh and paging, interface URL builders and the intent that opens a document in an
 * external viewer. Answers are written as lenient JSON through json. Data is put straight into the
 * local database and preferences. Started activities, dialogs and toasts are read back through
 * Robolectric shadows.
 */
package com.quaralia.mobileoa.action;

import static com.quaralia.lists.Rows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.quaralia.mobileoa.action.ActionUtils.*;
import static com.quaralia.mobileoa.action.MoaApiHelper.*;
import static com.quaralia.mobileoa.action.WebInfoHelper.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.*;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.*;

import com.quaralia.frame.R;
import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.controls.ListFootLoadView;
import com.quaralia.frame.core.security.EncryptUtil;
import com.quaralia.frame.core.storage.DbHelper;
import com.quaralia.mobileoa.actys.*;
import com.quaralia.mobileoa.model.*;
import com.quaralia.mobileoa.request.WebInfoCategoryTreeRequest;
import com.quaralia.mobileoa.utils.*;
import com.quaralia.webloader.BaseWebLoader;
import com.google.gson.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.*;

/** ActionUtils, WebInfoHelper, MoaApiHelper and WpsOpenAction. */
@RunWith(RobolectricTestRunner.class)
public class OaHelpersTest {

	/**
	 * JsonParser.parseString parses leniently, so the tests can use unquoted keys and values and
	 * single quotes.
	 */
	private static JsonObject json(String s) {
		return JsonParser.parseString(s).getAsJsonObject();
	}

	@Test
	public void mailParsers() {
		// Lists sit under UserArea, and each entry is wrapped in its own key. An empty string in
		// place of the array gives an empty list.
		assertEquals("m1", parseMailList(json("{UserArea:{MailList:[{MailInfo:{MailGuid:m1}}]}}")).get(0).MailGuid);
		assertTrue(parseMailList(json("{UserArea:{MailList:''}}")).isEmpty());
		MOAEmailDetailModel d = parseMailDetail(json("{UserArea:{MailInfo:{Subject:'Week',"
				+ "ATTACHList:[{SingleFile:{AttachFileName:a}},{SingleFile:{AttachFileName:b}}]}}}"));
		assertEquals("Weekab", d.Subject + d.attachList.get(0).AttachFileName + d.attachList.get(1).AttachFileName);
		assertEquals("ok", ActionUtils.parseFeedBackList(json("{UserArea:{FeedBackList:[{FeedBackInfo:{FeedBackContent:ok}}]}}")).get(0).FeedBackContent);
		assertEquals("1", parseSignList(json("{UserArea:{SignList:[{SignInfo:{IsSign:1}}]}}")).get(0).IsSign);
	}

	@Test
	public void personChoice() {
		Activity act = Robolectric.setupActivity(Activity.class);
		EpointEditTextView view = new EpointEditTextView(act);
		HashMap<String, Object> chosen = new HashMap<>();
		chosen.put("u1", "A");
		chosen.put("u2", "B");
		view.setPersons(chosen);
		chosen = new HashMap<>();
		for (String g : new String[] { "u1", "u2", "u3" }) chosen.put(g, g);
		// Only chosen guids that the view already holds as persons are kept, so u3 drops out. The
		// TreeSet fixes the order for the comparison.
		assertEquals("[u1, u2]", new TreeSet<>(filterByGuidList(view, chosen).keySet()) + "");
		MOAChoosePersonActivity.CheckCallBack callBack = m -> { };
		openChoosePerson(act, "1", chosen, callBack);
		Intent i = shadowOf(act).getNextStartedActivity();
		// The chooser receives tag "1" and the chosen map as extras. The expected text is the
		// class name, the tag and the map's string form, joined.
		assertEquals(MOAChoosePersonActivity.class.getName() + 1 + chosen, i.getComponent().getClassName() + i.getStringExtra("CheckTag") + i.getSerializableExtra("CheckObjct"));
	}

	@Test
	public void linkClicks() {
		Activity act = Robolectric.setupActivity(Activity.class);
		WebView web = new WebView(act);
		handleLinkClick(web, "tel:12");
		handleLinkClick(web, "sms:12");
		// The intents come back latest first, so j is the sms intent and i the tel one. sms: is
		// rewritten to smsto:.
		Intent j = shadowOf(act).getNextStartedActivity(), i = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + "tel:12" + Intent.ACTION_SENDTO + "smsto:12", i.getAction() + i.getData() + j.getAction() + j.getData());
		String url = "http://h/a";
		assertFalse(MOABaseInfo.isPreFileEnable()); // as shipped: in-app loader or browser
		// Item 0 opens the in-app loader with the link as PAGE_URL. Item 1 hands the link to the
		// system with ACTION_VIEW.
		for (int item = 0; item < 2; item++) {
			handleLinkClick(web, url);
			ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals("内部EJS容器打开外部浏览器打开", "" + dialog.getItems()[0] + dialog.getItems()[1]);
			dialog.clickOnItem(item);
			i = shadowOf(act).getNextStartedActivity();
			assertEquals(item == 0 ? BaseWebLoader.class.getName() + url : Intent.ACTION_VIEW + url,
					item == 0 ? i.getComponent().getClassName() + i.getStringExtra("PAGE_URL") : i.getAction() + i.getData());
		}
		settings(R.bool.moa_pre_file_enable);
		// After settings(R.bool.moa_pre_file_enable), the click is expected to skip the dialog and
		// open the preview page, with the preview server prefixed to the link.
		handleLinkClick(web, url);
		i = shadowOf(act).getNextStartedActivity();
		assertEquals(MOAFilePreActivity.class.getName() + MOABaseInfo.getPreFileServer() + url, i.getComponent().getClassName() + i.getStringExtra("PAGE_URL"));
	}

	@Test
	public void webInfoAndMailHtml() {
		assertEquals("i1", parseInfoList(json("{UserArea:{InfoList:[{Info:{InfoGuid:'i1'}}]}}")).get(0).InfoGuid);
		List<MOAWebInfoFeedBackModel> fb = WebInfoHelper.parseFeedBackList(json("{UserArea:{FeedBackList:"
				+ "[{FeedBack:{UserGuid:'u1',DispName:'A&B',FeedBackContent:'<p>ok</p>',BackTime:'10:00'}}]}}"));
		MOAWebInfoDetailModel d = parseDetail(json("{UserArea:{SigleInfoRecord:{title:'<N>',"
				+ "postUserName:'Ofc',infoDate:'3-01',content:'1\\n2',AttachFiles:[{SingleFile:{AttachFileName:'f.pdf'}}]}}}"));
		assertEquals("f.pdf", d.attachList.get(0).AttachFileName);
		DbHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO MOA_OU (OUGuid, OUName) VALUES ('o1', 'Fin')");
		// This row links u1 to unit o1 so that getOuName can join them; an unknown user adds
		// nothing to the result.
		DbHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO MOA_User (UserGuid, OUGuid) VALUES ('u1', 'o1')");
		assertEquals("Fin", getOuName("u1") + getOuName("u9"));
		// The outer template's six slots take the style sheet, the escaped title, the poster, the
		// date, the content with newlines as <br> and the filled reply block. Each reply fills in
		// the picture URL, the escaped name, the unit name, the content with its <p> given class
		// reply-con, and the time. A last argument of "1" selects mail2.css and "0" selects
		// mail.css.
		assertEquals("mail2.css#&lt;N&gt;#Ofc#3-01#1<br>2#[" + getUserPictureUrl("u1")
				+ "|A&amp;B|Fin|<p class=\"reply-con\">ok</p>|10:00]", buildMailHtml(fb, d, "[%s|%s|%s|%s|%s]", "%s#%s#%s#%s#%s#%s", "1"));
		assertTrue(buildMailHtml(null, d, "", "%s%s%s%s%s%s", "0").startsWith("mail.css"));
	}

	private static String names(Object categories) {
		String s = "";
		for (Object c : (List<?>) categories) s += ((MOAWebInfoCateGoryModel) c).CategoryName + " ";
		return s;
	}

	@Test
	public void categoriesCachedAndNot() {
		saveCategories(json("{UserArea:{CateGoryList:[{CateGoryInfo:{CategoryGuid:'c1',CategoryName:'News',ParentCategoryGuid:''}},"
				+ "{CateGoryInfo:{CategoryGuid:'c2',CategoryName:'Memo',ParentCategoryGuid:'c1'}},"
				+ "{CateGoryInfo:{CategoryGuid:'c3',CategoryName:'Brief',ParentCategoryGuid:'c1'}}]}}"));
		// Loading with an empty parent returns only the top-level category.
		assertEquals("News ", names(loadCategories("")));
		// A known child gives its parent, an unknown guid adds nothing, and an empty guid gives
		// null.
		assertEquals("c1", getParentCategoryGuid("c2") + getParentCategoryGuid("c9"));
		assertNull(getParentCategoryGuid(""));
		WebInfoCategoryTreeRequest request = new WebInfoCategoryTreeRequest(1, null);
		request.cateGuid = "c1";
		// While the cache is allowed, the request answers from the saved tree: the children of c1,
		// in saved order.
		assertEquals("Memo Brief ", names(request.runTask()));
		request.useCache = false; // no server: null, tree kept
		assertNull(request.runTask());
		assertEquals("Memo Brief ", names(loadCategories("c1")));
	}

	@Test
	public void checkResponseShapes() {
		// answer (R: ReturnInfo, B: BusinessInfo), result, toast
		String[][] cases = { { null, "false", "网络异常" }, { "{R:{Code:0,Description:bad}}", "false", "bad" }, { "{R:{Code:0,Description:''}}", "false", null },
				{ "{R:{Code:1},B:{Code:0,Description:no}}", "false", "no" }, { "{R:{Code:1},B:{Code:1}}", "true", null }, { "{R:{Code:2}}", "true", null },
				{ "[]", "true", null } };
		// Each answer is checked with both flag values, and exactly one toast is expected across
		// the pair when the case lists a text. A null answer fails with the network-error text.
		// ReturnInfo Code 0 fails with its description, or silently when that is empty. Code 1
		// defers to BusinessInfo. Code 2 and a non-object answer pass.
		for (String[] c : cases) {
			// Expands the short keys R: and B: before parsing.
			Object answer = c[0] == null ? null : JsonParser.parseString(c[0].replace("R:", "ReturnInfo:").replace("B:", "BusinessInfo:"));
			int toasts = ShadowToast.shownToastCount() + (c[2] == null ? 0 : 1);
			assertEquals(c[1] + c[1] + toasts, "" + checkResponse(answer, false, ctx()) + checkResponse(answer, true, ctx()) + ShadowToast.shownToastCount());
			if (c[2] != null) assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void validateDataAndLogin() {
		// With no validate type set, the data is the placeholder text encrypted with the
		// placeholder key. "string" gives the fixed string, and "newtoken" gives the stored token.
		assertEquals(EncryptUtil.encrypt("YOUR_VALIDATE_TEXT", "YOUR_VALIDATE_KEY"), getValidateData());
		PrefUtil.setConfigValue("MOA_KEY_ValidateType", "string");
		assertEquals("YOUR_WEBSERVICE_VALIDATE_STRING", getValidateData());
		PrefUtil.setConfigValue("MOA_KEY_ValidateType", "newtoken");
		PrefUtil.setConfigValue("MOA_KEY_Token", "tk9");
		assertEquals("tk9", getValidateData());
		assertFalse(isLoggedIn());
		PrefUtil.setConfigValue("MOA_KEY_ISLogin", "1");
		assertTrue(isLoggedIn());
		// An empty-string list and an answer without UserArea both parse to no items.
		assertEquals(0, parseInfoList(json("{UserArea:{InfoList:''}}"), MOAUserModel.class).size() + parseInfoList(json("{}"), MOAUserModel.class).size());
	}

	@Test
	public void refreshAndLoadMore() {
		List<Object> data = new ArrayList<>();
		ListView list = new ListView(ctx());
		ArrayAdapter<Object> a = new ArrayAdapter<>(ctx(), android.R.layout.simple_list_item_1, data);
		list.setAdapter(a);
		ListFootLoadView foot = new ListFootLoadView(ctx());
		// refresh, refresh, more, more (short), refresh (none), search, search (none): size, footers
		Object[][] steps = { { true, 2, "", 1, "2 1" }, { true, 2, "", 1, "2 1" }, { false, 2, "", 2, "4 1" }, { false, 1, "", 3, "5 0" },
				{ true, 0, "", 1, "0 0" }, { true, 2, "q", 1, "2 1" }, { true, 0, "q", 1, "0 0" } };
		// The page size is 2. A full page leaves one footer for loading more, and a refresh
		// replaces the data rather than adding to it. A short page of 1 removes the footer, and an
		// empty refresh clears the list. Only the empty search (keyword q) shows a toast.
		for (Object[] s : steps) {
			// Builds an answer with the step's count of empty Info entries.
			JsonObject answer = json("{UserArea:{InfoList:[" + String.join(",", Collections.nCopies((int) s[1], "{Info:{}}")) + "]}}");
			int toasts = ShadowToast.shownToastCount();
			refreshListView(ctx(), (Boolean) s[0], data, answer, MOAUserModel.class, (String) s[2], 2, (int) s[3], list, foot, a);
			assertEquals(s[4], data.size() + " " + list.getFooterViewsCount());
			assertEquals(s == steps[6] ? toasts + 1 : toasts, ShadowToast.shownToastCount());
		}
		assertEquals("搜索为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void urlBuilders() {
		String oa = MOABaseInfo.getOAInterfaceURL(), java = MOABaseInfo.getJavaFrameInterfaceURL(), ws = oa + "/OAWebService/";
		PrefUtil.setConfigValue("MOA_KEY_UserGuid", "me");
		// The icon URL is the app config URL with androidphone.xml replaced by icon/ plus the
		// guid.
		assertEquals(MOABaseInfo.getAppConfigUrl().replace("androidphone.xml", "icon/g1"), getIconUrl("g1"));
		settings(R.bool.moa_is_java_interface);
		// With the Java interface flag, OA calls go to rest/oa on the OA server. Phone calls and
		// the user picture go to the Java frame server. With settings(0), all three go to the web
		// service path.
		assertEquals(oa + "/rest/oa/X " + java + "/rest/phone/X " + java + "/frame/usermanage/ReadUserPicture.jspx?userGuid=me", urls());
		settings(0);
		assertEquals(ws + "X " + ws + "X " + ws + "ReadPhoto_V6?UserGuid=me", urls());
	}

	private static String urls() {
		return getInterfaceUrl("X") + " " + getPhoneInterfaceUrl("X") + " " + getCurrentUserPhotoUrl();
	}

	@Test
	public void wpsOpenIntent() throws Exception {
		MOABaseActivity act = Robolectric.setupActivity(MOABaseActivity.class);
		PrefUtil.setConfigValue("MOA_KEY_DisplayName", "Ann");
		File file = new File(act.getFilesDir(), "a.doc");
		assertTrue(file.createNewFile());
		WpsOpenAction action = new WpsOpenAction(act);
		// Without the viewer package installed, no intent is made and a toast reports it.
		assertNull(action.createOpenIntent(file.getPath()));
		assertEquals("文件打开失败，移动wps可能未安装", ShadowToast.getTextOfLatestToast());
		PackageInfo wps = new PackageInfo();
		wps.applicationInfo = new ApplicationInfo();
		wps.packageName = wps.applicationInfo.packageName = "cn.wps.moffice";
		shadowOf(act.getPackageManager()).installPackage(wps);
		// Once the package is installed, a path that does not exist also gives null, with its own
		// toast.
		assertNull(action.createOpenIntent(file.getPath() + "x"));
		assertEquals("打开失败，文件不存在！", ShadowToast.getTextOfLatestToast());
		Intent i = action.createOpenIntent(file.getPath());
		assertEquals("cn.wps.moffice/cn.wps.moffice.documentmanager.PreStartActivity2 " + Intent.ACTION_VIEW + " " + Uri.fromFile(file),
				i.getComponent().flattenToString() + " " + i.getAction() + " " + i.getData());
		// The extras give the open mode, the display name from MOA_KEY_DisplayName and this app's
		// package, and the intent carries FLAG_ACTIVITY_NEW_TASK.
		assertEquals("NormalAnn" + act.getPackageName() + Intent.FLAG_ACTIVITY_NEW_TASK, i.getStringExtra("OpenMode") + i.getStringExtra("UserName")
				+ i.getStringExtra("ThirdPackage") + (i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
