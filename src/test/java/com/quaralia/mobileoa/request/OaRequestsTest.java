/*
 * Exercises the OA request classes end to end: each test builds a request, sends it through run()
 * from the OaStandIn base class, and checks the JSON answer or the typed models parsed from its
 * info list. The tests chain calls, so ids and guids returned by a create or save feed the later
 * update, list, share and delete. They also check that repeating a delete or a one-off action on
 * something already gone is refused with a message naming it. Requests are reused after changing
 * their fields, so the order of steps inside each test matters.
 */
package com.quaralia.mobileoa.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.gson.JsonObject;
import com.quaralia.frame.core.net.HttpUtil;
import com.quaralia.mobileoa.OaStandIn;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.quaralia.mobileoa.action.ServiceUrlProvider;
import com.quaralia.mobileoa.model.MOAMessageInfoModel;
import com.quaralia.mobileoa.model.MOAScheduleModel;
import com.quaralia.mobileoa.model.MOATodoHandleModel;
import com.quaralia.mobileoa.model.MOAWebInfoCateGoryModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.List;

/** Every OA request class against the stand-in, signed in as 张伟 (u-0001). */
@RunWith(RobolectricTestRunner.class)
public class OaRequestsTest extends OaStandIn {

	/**
	 * Runs before every test so each request carries a signed-in session; a test that needs
	 * another account signs in again itself.
	 */
	@Before
	public void signIn() throws Exception {
		signIn("zhangwei", "zw123456");
	}

	/**
	 * Turns the answer's info list into typed models through MoaApiHelper.parseInfoList; infos
	 * below keeps the raw JsonObject entries for fields no model covers.
	 */
	private static <T> List<T> list(JsonObject answer, Class<T> type) {
		return MoaApiHelper.parseInfoList(answer, type);
	}

	private static List<JsonObject> infos(JsonObject answer) {
		return list(answer, JsonObject.class);
	}

	/**
	 * Lists schedules over one fixed window that holds both the original and the moved meeting; an
	 * empty keyword lists every schedule in it, as the checks after save and after delete rely on.
	 */
	private static List<MOAScheduleModel> schedules(String keyWord) throws Exception {
		ScheduleListRequest list = new ScheduleListRequest(1, null);
		list.keyWord = keyWord;
		list.fromDateTime = "2025-04-01";
		list.toDateTime = "2025-04-30";
		return list(run(list), MOAScheduleModel.class);
	}

	@Test
	public void scheduleIsAddedListedUpdatedAndDeleted() throws Exception {
		MOAScheduleModel s = new MOAScheduleModel();
		s.Subject = "预算评审会";
		s.FromDateTime = "2025-04-08 14:00";
		s.ToDateTime = "2025-04-08 16:00";
		s.TXMobile = "13800000001";
		ScheduleSaveRequest save = new ScheduleSaveRequest(1, null);
		save.schedule = s;
		// The new schedule's id comes back under UserArea.ActivityID and is reused for the update
		// and the delete.
		String id = run(save).getAsJsonObject("UserArea").get("ActivityID").getAsString();
		List<MOAScheduleModel> listed = schedules("");
		assertEquals(1, listed.size());
		assertEquals("13800000001", listed.get(0).TXMobile);
		// save.schedule still refers to s, so setting its id and new times turns the next
		// run(save) into an update of the same schedule.
		s.ActivityID = id;
		s.Subject = "预算评审会（改期）";
		s.FromDateTime = "2025-04-09 14:00";
		s.ToDateTime = "2025-04-09 16:00";
		assertTrue(ok(run(save)));
		assertEquals("2025-04-09 14:00", schedules("改期").get(0).FromDateTime);
		ScheduleDeleteRequest delete = new ScheduleDeleteRequest(1, null);
		delete.activityId = id;
		assertTrue(ok(run(delete)));
		assertTrue(schedules("").isEmpty());
		// A second delete of the same id is refused with that id in the message, proving the first
		// delete took effect.
		assertRefused(run(delete), "没有该日程: " + id);
	}

	@Test
	public void folderAndFileAreCreatedListedSharedAndDeleted() throws Exception {
		CreateFolderRequest folder = new CreateFolderRequest(1, null);
		folder.folderName = "会议材料";
		folder.parentFolderGuid = "";
		String folderGuid = run(folder).getAsJsonObject("UserArea").get("FolderGuid").getAsString();
		FolderListRequest folders = new FolderListRequest(1, null);
		// The folder list already holds one entry, so the new folder is the second; after it is
		// deleted the count is back to 1.
		assertEquals("会议材料", infos(run(folders)).get(1).get("FolderName").getAsString());
		CreateFileRequest file = new CreateFileRequest(1, null);
		file.fileName = "议程.docx";
		file.parentFolderGuid = folderGuid;
		file.fileContentLength = 1024;
		String fileGuid = run(file).getAsJsonObject("UserArea").get("FileGuid").getAsString();
		ShareFileRequest share = new ShareFileRequest(1, null);
		share.fileGuid = fileGuid;
		// The semicolon-separated user guids are expected back verbatim under Share.UserGuidList
		// in the file listing.
		share.userGuidList = "u-0002;u-0003";
		assertTrue(ok(run(share)));
		FileListRequest files = new FileListRequest(1, null);
		files.parentFolderGuid = folderGuid;
		JsonObject listed = infos(run(files)).get(0);
		assertEquals("议程.docx", listed.get("FileName").getAsString());
		assertEquals(1024, listed.get("FileContentLength").getAsInt());
		assertEquals("u-0002;u-0003", listed.getAsJsonObject("Share").get("UserGuidList").getAsString());
		DeleteFileRequest delete = new DeleteFileRequest(1, null);
		delete.fileGuid = fileGuid;
		assertTrue(ok(run(delete)));
		assertTrue(infos(run(files)).isEmpty());
		// The same delete request removes a folder when given a folder guid; listing the removed
		// folder is then refused.
		delete.fileGuid = folderGuid;
		assertTrue(ok(run(delete)));
		assertEquals(1, infos(run(folders)).size());
		assertRefused(run(files), "没有该文件夹: " + folderGuid);
	}

	@Test
	public void personalDetailsPasswordAndPhotoAreEdited() throws Exception {
		signIn("wangqiang", "wq000000");
		PersonalInfoEditRequest edit = new PersonalInfoEditRequest(1, null);
		edit.fieldName = "mobile";
		edit.fieldValue = "13900000009";
		assertTrue(ok(run(edit)));
		JsonObject detail = run(new PersonalDetailRequest(1, null)).getAsJsonObject("UserArea");
		assertEquals("13900000009", detail.get("Mobile").getAsString());
		// The personal detail answer must not carry the password field.
		assertFalse(detail.has("Password"));

		PasswordEditRequest password = new PasswordEditRequest(1, null);
		password.loginId = "wangqiang";
		password.oldPwd = "wrong";
		password.newPwd = "wq-new-1";
		// A wrong old password is refused; the later sign-in with the new password proves the
		// change was stored.
		assertRefused(run(password), "原密码错误");
		password.oldPwd = "wq000000";
		assertTrue(ok(run(password)));
		signIn("wangqiang", "wq-new-1");

		// The shown photo is in the image cache; the edit drops it and the server serves the new one.
		String photoUrl = MoaApiHelper.getCurrentUserPhotoUrl();
		// Seeds the disk cache and the memory cache, under the photoUrl + "_1x1" key, so the test
		// can see that the photo edit evicts both copies.
		ImageLoader.getInstance().getDiskCache().save(photoUrl, new ByteArrayInputStream(new byte[] {1}), null);
		Bitmap shown = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		ImageLoader.getInstance().getMemoryCache().put(photoUrl + "_1x1", shown);
		PersonalPhotoEditRequest photo = new PersonalPhotoEditRequest(1, null);
		photo.picContentType = "png";
		photo.picContent = Base64.getEncoder().encodeToString("new-photo".getBytes());
		assertTrue(ok(run(photo)));
		assertFalse(ImageLoader.getInstance().getDiskCache().get(photoUrl).exists());
		// The server now serves the uploaded bytes, which the request sent Base64-encoded.
		assertEquals("new-photo", HttpUtil.getString(photoUrl));
		// the bitmap on screen stays drawable, and a next upload finds no cached copy
		assertFalse(shown.isRecycled());
		assertNull(ImageLoader.getInstance().getMemoryCache().get(photoUrl + "_1x1"));
		// A second upload, with nothing left in either cache, still succeeds.
		assertTrue(ok(run(photo)));
	}

	@Test
	public void noRemindTakesAlertsOutOfListAndCount() throws Exception {
		SysAlertMessageListRequest list = new SysAlertMessageListRequest(1, null);
		list.pageSize = "10";
		List<MOAMessageInfoModel> alerts = list(run(list), MOAMessageInfoModel.class);
		assertEquals(2, alerts.size());
		NoRemindRequest noRemind = new NoRemindRequest(1, null);
		// Turning off the first alert leaves only al-0002, drops the alert count to 1, and makes a
		// repeat refused for al-0001.
		noRemind.messageItemGuids = new String[] {alerts.get(0).MessageItemGuid};
		assertTrue(ok(run(noRemind)));
		alerts = list(run(list), MOAMessageInfoModel.class);
		assertEquals(1, alerts.size());
		assertEquals("al-0002", alerts.get(0).MessageItemGuid);
		assertEquals("1", run(new SysAlertNumRequest(1, null)).getAsJsonObject("UserArea").get("SysAlertNum").getAsString());
		assertRefused(run(noRemind), "没有该消息: al-0001");
	}

	@Test
	public void handleItemsDetailsOpinionsAndCategories() throws Exception {
		UnHandleListRequest todo = new UnHandleListRequest(1, null);
		todo.currentPageIndex = "1";
		todo.pageSize = "10";
		assertEquals("hd-0001", list(run(todo), MOATodoHandleModel.class).get(0).MessageItemGuid);
		HandleListRequest done = new HandleListRequest(1, null);
		done.keyWord = "预算";
		assertEquals("关于年度预算的报告", list(run(done), MOATodoHandleModel.class).get(0).Title);
		WaitHandleDetailRequest detail = new WaitHandleDetailRequest(1, null);
		detail.messageItemGuid = "hd-0001";
		// The service URL is passed as baseUrl so the detail's attachment entries are built
		// against it.
		detail.baseUrl = ServiceUrlProvider.getServiceUrl();
		JsonObject attach = run(detail).getAsJsonObject("UserArea").getAsJsonArray("AttachList").get(0).getAsJsonObject();
		// The size is the attachment text's UTF-8 byte length, not its character count: each line
		// is 16 bytes, since each of its four CJK characters takes 3 bytes, giving 48 bytes for 24
		// characters.
		assertEquals(String.valueOf("办公桌 4 张\n办公椅 4 把\n打印机 1 台\n".getBytes("UTF-8").length), attach.get("AttachFileSize").getAsString());
		WaitHandleDetailDoneRequest doneDetail = new WaitHandleDetailDoneRequest(1, null);
		doneDetail.messageItemGuid = "hd-0001";
		// hd-0001 is still in the to-do list, so asking for its handled-item detail is refused.
		assertRefused(run(doneDetail), "没有该事项: hd-0001");
		assertEquals(2, infos(run(new OpinionCommRequest(1, null))).size());
		assertEquals("请财务科核实后办理", infos(run(new UserOpinionRequest(1, null))).get(0).get("OpinionContent").getAsString());

		WebInfoCategoryTreeRequest tree = new WebInfoCategoryTreeRequest(1, null);
		// useCache = false makes runTask fetch the categories under cat-02 instead of reading a
		// cached copy; runTask returns an untyped result, hence the unchecked cast.
		tree.useCache = false;
		tree.cateGuid = "cat-02";
		List<MOAWebInfoCateGoryModel> cached = (List<MOAWebInfoCateGoryModel>) tree.runTask();
		assertEquals("科室动态", cached.get(0).CategoryName);
	}
}
