/*
 * Exercises the IM helpers that run without a server: message kinds and tag contents, local paths
 * and download URLs, status texts, the image list cached for the viewer, clipboard and voice-level
 * posting, server time and relative dates, wire JSON parsing, and outgoing file names and read
 * reports. Models come from msg, which always uses receiver "9". Many tests join several cases
 * into one string so that a single assertion checks them all, so the expected strings often have
 * no separators between pieces.
 */
package com.quaralia.mobileim.action;

import static com.quaralia.lists.Rows.ctx;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.quaralia.mobileim.action.IMChatUtils.*;

import android.media.MediaRecorder;
import android.os.*;
import android.view.View;
import android.widget.*;

import com.quaralia.frame.R;
import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.mobileim.data.*;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.selectphotos.util.ImageSelection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;

/** The IM helpers that need no server. */
@RunWith(RobolectricTestRunner.class)
public class ImHelpersTest {

	private static String img(Object path) {
		return "[Msg_Image]" + path + "[/Msg_Image]";
	}

	/**
	 * Starts from createMessage so that the generated id, the flags and receiver "9" are kept,
	 * then overwrites only the type and the raw tagged content.
	 */
	private static IMChatMsgModel msg(String sender, String msgtype, String content, String chattype) {
		IMChatMsgModel m = createMessage(sender, "9", chattype);
		m.msgtype = msgtype;
		m.content = content;
		return m;
	}

	@Test
	public void kindsContentsPathsUrls() {
		String[] contents = { img("p.jpg"), "[Msg_File]w k.doc[/Msg_File]", "[Msg_Record]/x/v_12.amr[/Msg_Record]", "hi" };
		String kinds = "";
		for (int i = 0; i < 4; i++) {
			// Items 1 and 2 are the file and the voice record, so they get msgtype "1". Each item
			// is classified as seen by current user "1", once with sender "1" and once with sender
			// "2".
			String type = i == 1 || i == 2 ? "1" : "0";
			kinds += getMessageType(msg("1", type, contents[i], "0"), "1") + " " + getMessageType(msg("2", type, contents[i], "0"), "1")
					+ getMessageTypeFlag(contents[i]) + " " + extractContent("x" + contents[i]) + getRecordDuration(contents[i]) + "|";
		}
		// For each item, the own kind comes first. Then come the other's kind and the type flag,
		// written with no space between them, then the path pulled from the "x"-prefixed content,
		// then the record length. The image gives 5, 1, flag 0; the file gives 6, 2, flag 1; the
		// record gives 7, 3, flag 1 and 12, taken from v_12.amr; text gives 4, 0, flag 0. Only the
		// image path survives the "x" prefix.
		assertEquals("5 10 p.jpg|6 21 |7 31 12|4 00 |", kinds);
		assertEquals("w k.doc", extractContent(contents[1]));
		IMChatMsgModel m = msg("1", "0", "", "2");
		// A new message gets a 32-character lowercase hex id, and, as checked next, isshow 1 and
		// filestate 3.
		assertTrue(m.msgid.matches("[0-9a-f]{32}"));
		assertEquals("1 9 2 1  3", m.sender_userid + " " + m.receiver_userid + " " + m.chattype + " " + m.isshow + " " + m.issend + " " + m.filestate);
		// Both the opening and the closing tag have their square brackets replaced by lenticular
		// brackets; the text between them is unchanged.
		assertEquals("x【Msg_File】a【/Msg_File】", formatTags("x[Msg_File]a[/Msg_File]", "[Msg_File]"));
		PrefUtil.setConfigValue("MOA_KEY_UserGuid", "me");
		// With the user id "me", a file resolves under files/im/me/ by its name, while an image
		// path is returned as it stands.
		assertEquals("/sd/p.jpg " + ctx().getFilesDir() + "/im/me/w k.doc", getLocalPath(img("/sd/p.jpg")) + " " + getLocalPath(contents[1]));
		// Slash, colon and question mark each become an underscore; the space is kept.
		assertEquals("a_b_c_ d", convertText("a/b:c? d"));
		String urls = "", states = "";
		for (String c : new String[] { "10", "11", "00", "02" }) {
			// Each code is msgtype then chat type, and the msgtype digit also indexes contents: 1
			// picks the file and 0 the image. A 1:1 file URL uses sender and msgid, while group
			// files and room photos use the receiver. The space in the file name becomes %20.
			m = msg("5", c.substring(0, 1), contents[c.charAt(0) - '0'], c.substring(1));
			m.msgid = "i";
			urls += getDownloadUrl(ctx(), m).replace(IMUserHelper.getServerUrl(), "") + " ";
		}
		assertEquals("/download/file/5/i/w%20k.doc /download/groupfile/9/i/w%20k.doc /download/photo/p.jpg /download/roomphoto/9/p.jpg ", urls);
		// Makes eight calls: states 1 to 4, each for a message from "5" and then from current user
		// "1". Their texts are joined in that order.
		for (int i = 1; i < 5; i++) states += getDownloadStatus("5", "1", "" + i) + getDownloadStatus("1", "1", "" + i);
		assertEquals("\u3000未下载下载失败下载成功正在下载", states);
	}

	@Test
	public void imageListCache() throws Exception {
		File a = new File(ctx().getFilesDir(), "a.jpg"), b = new File(ctx().getFilesDir(), "b.jpg");
		assertTrue(a.createNewFile() && b.createNewFile());
		List<IMChatMsgModel> chat = Arrays.asList(msg("1", "0", img(a), "0"), msg("1", "0", "t", "0"),
				msg("1", "0", img(b), "0"), msg("1", "0", img("/none.jpg"), "0"));
		// Chat index 2 is the second existing image, so its place in the cached list is 1. The
		// text message and the missing file are not counted.
		assertEquals(1, cacheImageList(chat, 2));
		assertEquals(b.getPath(), ImageSelection.selectedImages.get(1).imagePath);
		assertEquals(-1, cacheImageList(chat, 3)); // the tapped image is missing
		assertEquals(2, ImageSelection.selectedImages.size());
	}

	@Test
	public void clipboardAndVoice() {
		// Leading and trailing spaces are dropped on copy.
		copy(" cp ", ctx());
		assertEquals("cp", getClipboardText(ctx()));
		List<String> got = new ArrayList<>();
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				got.add(m.what + " " + m.arg1);
			}
		};
		// The null recorder posts nothing: its 10 ms delay would have passed within 99 ms, yet
		// nothing arrives. The real recorder's report falls due at exactly 100 ms, as what 4 with
		// level 1.
		postVoiceLevel(null, h, 10);
		postVoiceLevel(new MediaRecorder(), h, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
		assertTrue(got.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals("[4 1]", got + "");
	}

	@Test
	public void datesAndTimestamps() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Before any server date is stored, the server time starts with today's local date.
		assertTrue(DateUtil.getServerTime().startsWith(f.format(new Date()).substring(0, 10)));
		PrefUtil.setConfigValue("ServerDate", "" + f.parse("2024-03-01 10:00:00").getTime());
		// Robolectric's clock does not advance on its own, so the gap stays exactly 5000 ms. The
		// server time is the stored date plus that gap.
		PrefUtil.setConfigValue("CurrentTime", "" + (SystemClock.elapsedRealtime() - 5000));
		assertEquals("2024-03-01 10:00:05.000", DateUtil.getServerTime());
		String out = "";
		// The reference is server date 2024-03-01, and 2024 is a leap year, so 02-29 is yesterday.
		// The same day shows only the time. The next two days use the yesterday and day-before
		// words, and the message form drops the time. Older days show the full date.
		for (String day : new String[] { "03-01", "02-29", "02-28", "02-27" })
			out += DateUtil.formatRelativeDate("2024-" + day + " 09:30") + "|" + DateUtil.formatMessageDate("2024-" + day + " 09:30") + "|";
		assertEquals("09:30|09:30|昨天 09:30|昨天 |前天 09:30|前天 |2024-02-27 09:30|2024-02-27|", out);
		FrameLayout row = new FrameLayout(ctx());
		TextView stamp = new TextView(ctx());
		// showTimestamp finds its text view inside the row by this id.
		stamp.setId(R.id.timestamp);
		row.addView(stamp);
		String[] sends = { "2024-03-01 09:30:10.1", "2024-03-01 09:30:50.1", "2024-02-29 09:31:00.1", "" }, shown = { "09:30", null, "昨天 09:31", null };
		for (int i = 0; i < 4; i++) {
			// The position is i % 3, so the first and last calls are at 0. Call 0 has no
			// predecessor and shows. Call 1 is 40 s after call 0 and hides. Call 2 falls on the
			// day before and shows the relative word. Call 3 has an empty send time and hides.
			showTimestamp(i % 3, row, sends[i], i > 0 ? sends[i - 1] : null);
			assertEquals(shown[i] == null ? View.GONE : View.VISIBLE, stamp.getVisibility());
			if (shown[i] != null) assertEquals(shown[i], stamp.getText().toString());
		}
	}

	private static String wire(String kind, String op, String fields) {
		// Turns "k=v,k=v" into a doubly wrapped JSON object with every value quoted. Keys may not
		// contain '=' or ',', and values may not contain ','.
		return "{\"" + kind + "\":{\"" + op + "\":{" + fields.replaceAll("([^=,]+)=([^,]*)", "\"$1\":\"$2\"") + "}}}";
	}

	private static String show(IMChatMsgModel m) {
		// The last four fields are joined with no separators, so "2118" reads as chat type 2,
		// msgtype 1, filestate 1 and size 8.
		return m == null ? null : m.msgid + " " + m.sender_userid + ">" + m.receiver_userid + " " + m.content + " " + m.sendtime + " " + m.chattype + m.msgtype + m.filestate + m.filesize;
	}

	@Test
	public void wireMessagesParsed() {
		String room = wire("roomsharefiles", "uploadfile", "roomid=r1,id=m3,filename=b.xls,filesize=8,memberid=1,uploadtime=t");
		// Chat times have their slashes turned into dashes. File transfers get msgtype 1 and
		// filestate 1. Group messages use the group id as receiver. Room uploads use memberid as
		// sender, roomid as receiver and uploadtime as send time. An unknown kind yields null.
		String[][] cases = {
				{ wire("chat", "sendmessage", "id=m1,content=hi,sender=1,receiver=2,sendtime=2024/03/01 10:00:00"), "m1 1>2 hi 2024-03-01 10:00:00 00nullnull" },
				{ wire("filetrans", "sendfile", "id=m2,filename=a.doc,filesize=9,sender=1,receiver=2,sendtime=t"), "m2 1>2 a.doc t 0119" },
				{ wire("groupchat", "sendmessage", "groupid=g1,id=m4,content=ok,sender=1,sendtime=t"), "m4 1>g1 ok t 10nullnull" },
				{ room, "m3 1>r1 b.xls t 2118" }, { wire("other", "x", "id=m5"), null } };
		for (String[] c : cases) assertEquals(c[1], show(MsgParser.parseSendMessage(c[0])));
		// The handler reads the same room upload with filestate 3 and no msgtype. For non-JSON
		// text it returns an all-null model rather than null.
		assertEquals("m3 1>r1 b.xls t 2null38", show(IMMessageHandler.parseMessage(room)));
		assertEquals("null null>null null null nullnullnullnull", show(IMMessageHandler.parseMessage("x")));
		// The time is also zero-padded, so 2024/3/1 9:05:00 becomes 2024-03-01 09:05:00, and the
		// object code becomes the content.
		assertEquals("m6 1>g1 code 2024-03-01 09:05:00 101null", show(MsgParser.parseUploadSuperObject(wire("groupchat",
				"uploadsuperobject", "groupid=g1,id=m6,superobjectcode=code,sender=1,sendtime=2024/3/1 9:05:00"))));
		assertNull(MsgParser.parseUploadSuperObject("{"));
		// A room removal gives the room id, a group removal gives the group id, and non-JSON text
		// gives an empty string.
		assertEquals("r1 g1 ", MsgParser.parseRemovedRoomId(wire("rooms", "removeroom", "roomid=r1")) + " "
				+ MsgParser.parseRemovedRoomId(wire("groups", "removegroup", "groupid=g1")) + " " + MsgParser.parseRemovedRoomId("x"));
		assertArrayEquals(new String[] { "g1", "7" }, MsgParser.parseRemovedMember(wire("groups", "removegroupmember", "groupid=g1,memberid=7")));
	}

	@Test
	public void fileNamesAndReports() {
		ImMessageSender sender = new ImMessageSender(ctx());
		IMChatMsgModel m = msg("1", "0", img("/sd/p.q.jpg"), "0");
		m.msgid = "a-b";
		m.sendtime = "t";
		// The name is the base up to the last dot, a dash, the msgid without its hyphen, then the
		// extension. Without a dot only the suffix is added. A file message keeps its own name.
		String names = sender.buildFileName(m) + " ";
		m.content = "noext";
		names += sender.buildFileName(m) + " ";
		m.msgtype = "1";
		m.content = "[Msg_File]/sd/a.doc[/Msg_File]";
		assertEquals("p.q-ab.jpg noext-ab a.doc", names + sender.buildFileName(m));
		// own 1:1 message read acks 3
		assertEquals(wire("chat", "reportmessage", "id=a-b,sender=1,receiver=9,sendtime=t,ack=3"), sender.buildReportMessage(m, "1", "1"));
		assertEquals(wire("chat", "reportmessage", "id=a-b,sender=1,receiver=9,sendtime=t,ack=1"), sender.buildReportMessage(m, "2", "1"));
		m.chattype = "1";
		// A group report carries the group id and the reporting user instead of sender, receiver
		// and send time.
		assertEquals(wire("groupchat", "reportmessage", "groupid=9,id=a-b,userid=1,ack=1"), sender.buildReportMessage(m, "1", "1"));
	}
}
