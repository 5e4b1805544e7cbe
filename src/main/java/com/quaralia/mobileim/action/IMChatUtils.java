/*
 * Static helpers for the chat screens. They sort message content by its tag markers (image, file,
 * voice record) into list row types, pull file names and local paths out of tagged content, and
 * build download and upload URLs. A file upload runs as a multipart POST on a new thread, and
 * ImMessageSender is then told whether to send the chat message or mark it unsent. Forwarding
 * hands a callback to the contact picker through its static field, and the callback then delivers
 * a new message to the caller's Handler. The helpers share state through static fields and the
 * "OFFMSG_STATE" preference.
 */
package com.quaralia.mobileim.action;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.frame.core.controls.tab.TabModel;
import com.quaralia.frame.core.file.FileUtil;
import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.frame.core.task.BaseTask.Callback;
import com.quaralia.mobileim.actys.IMChattingActivity;
import com.quaralia.mobileim.data.DateUtil;
import com.quaralia.mobileim.data.IMMessageDao;
import com.quaralia.mobileim.data.IMUserHelper;
import com.quaralia.mobileim.frgs.IMChatFragment;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileim.task.LoginStatusTask;
import com.quaralia.mobileim.task.OfflineSyncTask;
import com.quaralia.mobileoa.action.MOAPushSettings;
import com.quaralia.mobileoa.actys.MOAChoosePersonActivity;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.mobileoa.frgs.FrmContactsFragment;
import com.quaralia.mobileoa.frgs.FrmMainAppFragment;
import com.quaralia.mobileoa.frgs.FrmMainTabbarFragment;
import com.quaralia.mobileoa.frgs.FrmMessage2AlertsFragment;
import com.quaralia.mobileoa.model.MOASetMessagePushModel;
import com.quaralia.mobileoa.model.MOAUserModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.selectphotos.model.ImageItem;
import com.selectphotos.util.ImageSelection;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The class-wide suppression covers deprecated calls such as
 * NotificationCompat.Builder.getNotification in showUnreadNotification.
 */
@SuppressWarnings("deprecation")
public class IMChatUtils
{
	/**
	 * @param activity
	 * @return 状态栏的高度
	 */
	public static int getStatusBarHeight(Activity activity)
	{
		// The top edge of the window's visible display frame is returned as the bar height, so the
		// decor view must already be attached and laid out for a useful value.
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}

	/**
	 * 消息在列表中的显示类型
	 * 
	 * @param chatmodel
	 * @param userSequenceId
	 * @return
	 */
	public static int getMessageType(IMChatMsgModel chatmodel,
			String userSequenceId)
	{
		String content = chatmodel.content;
		String msgtype = chatmodel.msgtype;
		int type;
		// An image needs msgtype "0", and a file or voice record needs msgtype "1". Anything else,
		// including tagged content with a mismatched msgtype, falls through to plain text (0 or
		// 4).
		if ("0".equals(msgtype) && isImageMessage(content))
		{
			type = userSequenceId.equals(chatmodel.sender_userid) ? 5 : 1;
		}
		else if ("1".equals(msgtype) && isFileMessage(content))
		{
			type = userSequenceId.equals(chatmodel.sender_userid) ? 6 : 2;
		}
		else if ("1".equals(msgtype) && isRecordMessage(content))
		{
			type = userSequenceId.equals(chatmodel.sender_userid) ? 7 : 3;
		}
		else if (userSequenceId.equals(chatmodel.sender_userid))
		{
			type = 4;
		}
		else
		{
			type = 0;
		}

		return type;
	}

	/**
	 * 发送图特殊处理，讲整个聊天记录中的图片缓存,并重新选择的当前图片的索引
	 * 
	 * @param msgSource
	 * @param targetMsgIndex
	 */
	public static int cacheImageList(List<IMChatMsgModel> msgSource,
			int targetMsgIndex)
	{
		// Builds a gallery of every image message whose local file exists, keeping message order,
		// so the returned index points into that gallery and not into msgSource.
		List<ImageItem> listitem = new ArrayList<ImageItem>();
		int currentIndex = -1;
		for (int i = 0; i < msgSource.size(); i++)
		{
			String content = msgSource.get(i).content;
			if (isImageMessage(content))// image
			{
				content = IMChatUtils.getLocalPath(content);
				if (new File(content).exists())
				{
					if (i <= targetMsgIndex)
					{
						// Counting every existing image up to and including the target gives the
						// target's gallery position. Example: [image A, text, image B (target,
						// index 2), image C] moves the counter -1, 0, 1, so it returns 1 and the
						// gallery holds 3 items.
						currentIndex++;
					}
					ImageItem ii = new ImageItem();
					ii.imagePath = content;
					ii.type = 1;
					listitem.add(ii);
				}
				// 当前文件不存在直接返回负数
				else
				{
					if (i == targetMsgIndex)
					{
						// If the target image's file is missing, the scan stops and -1 is
						// returned.
						currentIndex = -1;
						break;
					}
				}
			}
		}
		if (currentIndex == -1)
		{
			listitem.clear();
		}
		else
		{
			// On success the shared static ImageSelection.selectedImages is replaced wholesale. On
			// -1 it is left untouched.
			ImageSelection.selectedImages.clear();
			ImageSelection.selectedImages.addAll(listitem);
		}
		return currentIndex;
	}

	/**
	 * 创建一条新的聊天消息模型
	 * 
	 * @param fromuserid
	 * @param touserid
	 * @param roomtype
	 * @return
	 */
	public static IMChatMsgModel createMessage(String fromuserid,
			String touserid, String roomtype)
	{
		IMChatMsgModel msg = new IMChatMsgModel();
		// The id is a random UUID with its dashes removed, giving 32 hex characters.
		msg.msgid = UUID.randomUUID().toString().replace("-", "");
		msg.sender_userid = fromuserid;
		msg.sendtime = DateUtil.getServerTime();
		msg.receiver_userid = touserid;
		msg.isshow = "1";
		msg.issend = "";
		// filestate "3" is the value getDownloadStatus reports as download success.
		msg.filestate = "3";
		msg.chattype = roomtype;
		return msg;
	}

	/**
	 * 填充剪切板文字内容
	 * 
	 * @param context
	 * @return
	 */
	public static String getClipboardText(Context context)
	{
		String content = "";
		ClipboardManager clipboardManager = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// A null primary clip yields an empty string.
		ClipData clip = clipboardManager.getPrimaryClip();
		if (clip == null)
		{
			return content;
		}
		for (int i = 0, j = clip.getItemCount(); i < j; i++)
		{
			ClipData.Item item = clip.getItemAt(i);
			// coerceToText turns each item into text (URI and intent items included), and the
			// items are joined with no separator.
			content = content
					+ item.coerceToText(context)
							.toString();
		}
		return content;
	}

	/**
	 * 拼装文件的下载路径
	 * 
	 * @param ctx
	 * @param mIMMessageModel
	 *            消息类型msgtype：1-文件 其他-图片；会话类型chattype：0-私聊 1-群聊 其他-讨论组
	 * @return
	 */
	public static String getDownloadUrl(Context ctx,
			IMChatMsgModel mIMMessageModel)
	{
		// The file or photo name is taken from the tagged content and then URL-encoded, so a name
		// such as "a b.txt" becomes "a%20b.txt".
		String content = extractContent(mIMMessageModel.content);
		String serverip = IMUserHelper.getServerUrl();
		String chattype = mIMMessageModel.chattype;
		// 拼装文件下载路径
		String url;
		// msgtype "1" builds a file URL: base + file path + owner id + "/" + msgid + "/" + name.
		// In a private chat ("0") the owner is the sender. For chattype "1" it is the group and
		// otherwise the room, both identified by receiver_userid.
		if ("1".equals(mIMMessageModel.msgtype))
		{
			url = serverip;
			if ("0".equals(chattype))
			{
				url += ctx.getString(R.string.im_downloadFileURL)
						+ mIMMessageModel.sender_userid;
			}
			else
			{
				int groupURL = "1".equals(chattype) ? R.string.im_downloadGroupFileURL
						: R.string.im_downloadRoomFileURL;
				url += ctx.getString(groupURL)
						+ mIMMessageModel.receiver_userid;
			}
			url += "/" + mIMMessageModel.msgid + "/" + Uri.encode(content);
		}
		else
		{
			// Any other msgtype builds a photo URL. Private photos append only the name, while
			// group and room photos insert receiver_userid and a slash before the name.
			url = serverip;
			if ("0".equals(chattype))
			{
				url += ctx.getString(R.string.im_downloadPhotoURL);
			}
			else
			{
				int groupURL = "1".equals(chattype) ? R.string.im_downloadGroupPhotoURL
						: R.string.im_downloadRoomPhotoURL;
				url += ctx.getString(groupURL)
						+ mIMMessageModel.receiver_userid + "/";
			}
			url += Uri.encode(content);
		}
		return url;
	}

	/**
	 * 提取出文件名称
	 * 
	 * @param txt
	 * @return
	 */
	public static String extractContent(String txt)
	{
		String content = "";
		// For "[Msg_…]"-style content, the text between the first ']' and the last '[' is
		// returned, so "[Msg_X]report.pdf[/Msg_X]" gives "report.pdf". Otherwise the text inside
		// the image tags is returned, and an empty string if neither form matches. A null txt
		// throws.
		if (txt.startsWith("[Msg_") && txt.endsWith("]"))
		{
			content = txt.substring(txt.indexOf("]") + 1,
					txt.lastIndexOf("["));
		}
		else if (isImageMessage(txt))
		{
			content = txt.substring(txt.indexOf(ChatMessageTags.MsgTagPairs.imageStartTag)
					+ ChatMessageTags.MsgTagPairs.imageStartTag.length(),
					txt.indexOf(ChatMessageTags.MsgTagPairs.imageEndTag));
		}
		return content;
	}

	/**
	 * 若存在标签，则把标签格式化下，兼容长中文字符的问题
	 * 
	 * @param txt
	 * @param tag
	 * @return
	 */
	public static String formatTags(String txt, String tag)
	{
		try
		{
			// tag must carry one bracket character at each end, because the first and last
			// characters are stripped to get the bare name. For example, "[b]" gives "b" and the
			// closing form "[/b]".
			String tempTag = tag.substring(1, tag.length() - 1);
			// The replacement runs only when both tags are present and the opening one comes
			// first. If the closing tag is missing, its index is -1 and the comparison fails.
			// Example: "x[b]y[/b]" becomes "x【b】y【/b】".
			if (txt.indexOf(tag) < txt.indexOf("[/" + tempTag + "]")
					&& txt.contains(tag))
			{
				txt = txt.replace(tag, "【" + tempTag + "】");
				txt = txt.replace("[/" + tempTag + "]", "【/" + tempTag + "】");
			}
		}
		catch (Exception e)
		{
			// A failure here, such as a tag shorter than two characters, is only logged, and txt
			// comes back unchanged.
			e.printStackTrace();
		}
		return txt;
	}

	/**
	 * 创建一个URL连接，设置好相关一些参数，提交表单数据并返回服务器的响应数据
	 * 
	 * @param urlstring
	 * @param params
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static String postMultipart(String urlstring,
			Map<String, String> params, File file) throws IOException
	{
		// A fresh random boundary per request keeps part separators from colliding with the
		// uploaded bytes.
		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识
														// 随机生成
		String CONTENT_TYPE = "multipart/form-data"; // 内容类型
		String CHARSET = "UTF-8";
		String result = null;
		URL url = new URL(urlstring);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Chunked streaming in 50 KB chunks sends the body as it is written instead of buffering
		// the whole file in memory first.
		conn.setChunkedStreamingMode(50 * 1024);
		conn.setReadTimeout(20000);
		conn.setConnectTimeout(20000);
		conn.setDoInput(true); // 允许输入流
		conn.setDoOutput(true); // 允许输出流
		conn.setUseCaches(false); // 不允许使用缓存
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Connection", "keep-alive");
		conn.setRequestProperty("Charsert", "UTF-8");
		conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary="
				+ BOUNDARY);

		// 添加文本参数
		StringBuilder sb1 = new StringBuilder();
		// Each parameter becomes its own text/plain part, opened by "--boundary".
		for (Map.Entry<String, String> entry : params.entrySet())
		{
			sb1.append("--");
			sb1.append(BOUNDARY);
			sb1.append("\r\n");
			sb1.append("Content-Disposition: form-data; name=\""
					+ entry.getKey() + "\"" + "\r\n");
			sb1.append("Content-Type: text/plain; charset=" + CHARSET + "\r\n");
			sb1.append("Content-Transfer-Encoding: 8bit" + "\r\n");
			sb1.append("\r\n");
			sb1.append(entry.getValue());
			sb1.append("\r\n");
		}

		DataOutputStream outStream = new DataOutputStream(
				conn.getOutputStream());
		// getBytes() with no argument encodes with the platform default charset.
		outStream.write(sb1.toString().getBytes());

		// The file part is named "upfile" and is written only if the file exists. Without it the
		// body holds just the text parts and the closing boundary.
		if (file.exists())
		{
			StringBuilder sb = new StringBuilder();
			sb.append("Content-Disposition: form-data; name=\"upfile\"; filename=\""
					+ file.getName() + "\"" + "\r\n");
			sb.append("Content-Type: "
					+ "application/octet-stream; charset=" + CHARSET + "\r\n");
			sb.append("\r\n");
			outStream.write(("--" + BOUNDARY + "\r\n").getBytes());
			outStream.write(sb.toString().getBytes());
			InputStream is = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			int len = 0;
			try
			{
				while ((len = is.read(buffer)) != -1)
				{
					outStream.write(buffer, 0, len);
				}
			} finally
			{
				is.close();
			}
			outStream.write("\r\n".getBytes());
		}
		// The closing delimiter is "--boundary--", which ends the multipart body.
		outStream.write(("--" + BOUNDARY + "--\r\n").getBytes());
		outStream.close();

		// Only HTTP 200 is read. Any other status leaves result null, and IOExceptions propagate
		// to the caller.
		if (conn.getResponseCode() == 200)
		{
			InputStream stream = conn.getInputStream();
			ByteArrayOutputStream outstream = new ByteArrayOutputStream();
			byte[] data = new byte[256];
			int len = 0;
			// The response body is read in 256-byte blocks until end of stream and decoded with
			// the default charset.
			while ((len = stream.read(data)) >= 0)
			{
				outstream.write(data, 0, len);
			}
			byte[] byteResult = outstream.toByteArray();
			stream.close();
			result = new String(byteResult);
		}
		conn.disconnect();
		return result;
	}

	/**
	 * 展示消息的时间戳
	 * 
	 * @param position
	 */
	public static void showTimestamp(int position, View convertView,
			String sendtime, String lastSendtime)
	{
		TextView timestamp = (TextView) convertView
				.findViewById(R.id.timestamp);
		// A stamp is shown for the first row, or when DateUtil judges this time different enough
		// from the previous row's. Otherwise the view is hidden, which also resets reused rows.
		if (!TextUtils.isEmpty(sendtime)
				&& (position == 0 || DateUtil.isTimeDifferent(sendtime,
						lastSendtime)))
		{
			// Everything from the first dot is dropped, then the last three characters, so
			// "12:34:56.7" becomes "12:34" before relative formatting. A value shorter than three
			// characters would throw here.
			String date = sendtime.split("\\.")[0];
			date = date.substring(0, date.length() - 3);
			timestamp.setText(DateUtil.formatRelativeDate(date));
			timestamp.setVisibility(View.VISIBLE);
		}
		else
		{
			timestamp.setVisibility(View.GONE);
		}
	}

	/**
	 * 发起Http请求获取。
	 * 
	 * @param type
	 *            请求类型
	 * @param userId
	 * @param refresh
	 *            刷新
	 */
	public static void sendHttpRequest(int type, String userId,
			AlertUtil.RefreshListener refresh)
	{
		// The login status check runs as a LoginStatusTask, and its result goes to the given
		// listener.
		LoginStatusTask task = new LoginStatusTask(type, refresh);
		task.userId = userId;
		task.start();
	}

	/**
	 * 进入与所选联系人的聊天界面
	 * 
	 * @param activity
	 * @param intent
	 * @param hashmap
	 */
	@SuppressWarnings("unused")
	public static void openChat(Activity activity, Intent intent,
			HashMap<String, Object> hashmap)
	{
		// hashmap must hold non-null "UserGuid" and "DisplayName" entries, or toString() throws.
		// The guid is mapped to a sequence id through IMMessageDao.
		String userGuid = hashmap.get("UserGuid").toString();// 选中的
		String fromSequenceId = IMMessageDao.getSequenceId(userGuid);
		String fromName = hashmap.get("DisplayName").toString();
		if (TextUtils.isEmpty(fromSequenceId))
		{
			ToastUtil.show(activity, "数据异常!");
		}
		// 自己
		else if (fromSequenceId.equals(PrefUtil
				.getConfigValue("MOAConfigKeys_SequenceId")))
		{
			// Comparing with the stored own sequence id blocks opening a chat with oneself.
			ToastUtil.show(activity, "您无法与自己聊天!");
		}
		else
		{
			Intent chat = new Intent(activity, IMChattingActivity.class);// 启动聊天窗体
			chat.putExtra("fromSequenceId", fromSequenceId);
			chat.putExtra("fromName", fromName);
			chat.putExtra("type", "0");// type 聊天窗口 为0
			activity.startActivity(chat);
			// The calling activity closes only when it was started with a non-empty "from" extra.
			if (!TextUtils.isEmpty(intent.getStringExtra("from")))
			{
				activity.finish();
			}
		}
	}

	/**
	 * 隐藏软键盘
	 * 
	 * @param context
	 * @param view
	 */
	public static void hideKeyboard(Context context, View view)
	{
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding needs the window token of a view that is currently attached.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 转发信息，一次发一条
	 * 
	 * @param context
	 * @param model
	 * @param handler
	 */
	public static void forwardMessage(final Context context,
			final IMChatMsgModel model, final Handler handler)
	{
		// The content is sorted into forward kinds: 0 text, 1 single image, 2 file, 3 voice record
		// (file content with a duration).
		String txt = model.content;// 文本或路径
		int msgType;// 消息类型 0为文字，1为图片，2、3为文件类消息
		if ("0".equals(model.msgtype) && isImageMessage(txt))// image
		{
			// Content that is not one image occupying the whole string is forwarded as text. That
			// means content not ending with the end tag, not starting with the start tag, or
			// holding more than one start tag. In that case the first tagged image is replaced
			// with "[图片]", so "hi" followed by one image becomes "hi[图片]".
			if (!txt.endsWith(ChatMessageTags.MsgTagPairs.imageEndTag)
					|| txt.lastIndexOf(ChatMessageTags.MsgTagPairs.imageStartTag) != 0)
			{
				int startSet = txt.indexOf(ChatMessageTags.MsgTagPairs.imageStartTag);
				int length = txt.indexOf(ChatMessageTags.MsgTagPairs.imageEndTag)
						+ ChatMessageTags.MsgTagPairs.imageEndTag.length();
				txt = txt.replace(txt.substring(startSet, length), "[图片]");
				msgType = 0;
			}
			else
			{
				// A lone image is forwarded by its resolved local path.
				txt = IMChatUtils.getLocalPath(txt);
				msgType = 1;
			}
		}
		else
		// 文件类消息
		if ("1".equals(model.msgtype))
		{
			txt = IMChatUtils.extractContent(txt);
			if (TextUtils.isEmpty(model.duration))
			{
				msgType = 2;
			}
			else
			{
				msgType = 3;
			}
		}
		else
		{
			msgType = 0;
		}
		final int finalMsgType = msgType;
		final String filePath = txt;
		// 1.跳到选择联系人
		Intent intent = new Intent(context, MOAChoosePersonActivity.class);
		intent.putExtra("Choose_Tag_Single", txt);
		intent.putExtra("MsgType", msgType);
		// The callback lives in a single static slot on the picker activity, so a later forward
		// replaces an earlier pending one. It is set before the picker starts so it is in place
		// when a contact is chosen.
		MOAChoosePersonActivity.singleCheckCallBack = new MOAChoosePersonActivity.SingleCheckCallBack()
		{
			@Override
			public void singleCheckCallBack(String guid, MOAUserModel userModel)
			{
				// 2.发送消息
				String fromuserid = IMUserHelper.getCurrentSequenceId();
				// Choosing yourself only shows a toast, and no message is built.
				if (fromuserid.equals(userModel.SequenceId))
				{
					ToastUtil.show(context, "您无法与自己聊天");
				}
				else
				{
					String touserid = userModel.SequenceId;
					Message msg = handler.obtainMessage();
					// Forwarded messages always go out as private chats (roomtype "0") from the
					// current user, with msgtype copied from the original.
					IMChatMsgModel chatmodel = IMChatUtils.createMessage(
							fromuserid, touserid, "0");
					chatmodel.msgtype = model.msgtype;
					if (finalMsgType == 0)
					{
						chatmodel.content = filePath;
						msg.obj = chatmodel;
						// Handler codes: 7 for text, 8 for an image re-wrapped in image tags, 9
						// for a file or voice re-wrapped in file or record tags with duration and
						// size copied.
						msg.what = 7;
					}
					else if (finalMsgType == 1)
					{
						chatmodel.content = ChatMessageTags.MsgTagPairs.imageStartTag
								+ filePath
								+ ChatMessageTags.MsgTagPairs.imageEndTag;
						msg.obj = chatmodel;
						msg.what = 8;
					}
					else
					{
						chatmodel.duration = model.duration;
						chatmodel.filesize = model.filesize;
						if (TextUtils.isEmpty(chatmodel.duration))
						{
							chatmodel.content = ChatMessageTags.MsgTagPairs.fileStartTag
									+ filePath
									+ ChatMessageTags.MsgTagPairs.fileEndTag;
						}
						else
						{
							chatmodel.content = ChatMessageTags.MsgTagPairs.recordStartTag
									+ filePath
									+ ChatMessageTags.MsgTagPairs.recordEndTag;
						}
						msg.obj = chatmodel;
						msg.what = 9;
					}
					// handleMessage is called directly, so the handler's code runs right away on
					// the callback's thread instead of being queued.
					handler.handleMessage(msg);
				}
			}
		};
		context.startActivity(intent);
	}

	/**
	 * 获取离线消息
	 * 
	 * @param context
	 * @param userId
	 */
	public static void fetchOfflineMessages(final Context context,
			final String userId)
	{
		// The "OFFMSG_STATE" preference lets a sync start only when it is not "06". It is set to
		// "06" before the task starts, so repeat calls are skipped while one runs. The callback
		// sets "07" on success and "05" on failure, and "05" lets a later call retry.
		if (!"06".equals(PrefUtil.getConfigValue("OFFMSG_STATE")))
		{
			final int tabIndex = MOABaseInfo.needWXX();// 微消息索引
			PrefUtil.setConfigValue("OFFMSG_STATE", "06");// 一个连接只获取一次
			OfflineSyncTask offline = new OfflineSyncTask();
			offline.userId = IMUserHelper.getCurrentSequenceId();
			offline.imAction = new ImMessageSender(context);
			offline.callback = new Callback()
			{
				@Override
				public void refresh(Object obj)
				{
					// The task must report a non-null Boolean, or the unboxing throws.
					if ((Boolean) obj)
					{
						PrefUtil.setConfigValue("OFFMSG_STATE", "07");
						// A negative index skips the UI refresh while still recording success.
						if (tabIndex >= 0)
						{
							// The tab at tabIndex must hold an IMChatFragment (createTabModels
							// puts it last), or the cast fails. Its list is refreshed, and the tab
							// badge is set to the unread count from the database.
							IMChatFragment mIMChatFragment = ((IMChatFragment) FrmMainTabbarFragment.tabModels[tabIndex].fragment);
							mIMChatFragment.receiveMessageAction(userId);
							FrmMainTabbarFragment.mainTabbarFragment.changeTips(
									tabIndex, IMMessageDao.countUnreadMessages()
											+ "");
						}
					}
					else
					{
						PrefUtil.setConfigValue("OFFMSG_STATE", "05");
						ToastUtil.show(context, "离线消息获取失败");
					}
				}
			};
			offline.start();
		}
	}

	public static void postVoiceLevel(MediaRecorder recorder, Handler handler,
			int delay)
	{
		if (recorder != null)
		{
			// getMaxAmplitude gives the peak since the previous call, so each call measures the
			// interval since the last one.
			double ratio = (double) recorder.getMaxAmplitude() / 1;
			double db = 0;
			if (ratio > 1)
				db = 20 * Math.log10(ratio);
			// level = round(14·db/100), with a minimum of 1. Example: amplitude 1000 gives 60 dB,
			// then 8.4, so level 8. The largest amplitude, 32767, gives about 90.3 dB and level
			// 13.
			int level = (int) Math.rint(14 * db / 100);
			if (level < 1)
				level = 1;
			final Message msg = handler.obtainMessage();
			msg.what = 4;
			msg.arg1 = level;
			// The level travels as arg1 of a what-4 message, posted after delay milliseconds.
			handler.sendMessageDelayed(msg, delay);
		}
	}

	/**
	 * 注册UIDataReceiver
	 * 
	 * @param uiDataReceiver
	 * @param context
	 */
	public static void registerDataReceiver(UIDataReceiver uiDataReceiver,
			Context context)
	{
		if (uiDataReceiver != null)
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction(UIDataReceiver.ACTION);
			// The owner context is set before registering, and the receiver listens only for
			// UIDataReceiver.ACTION. A null receiver is a no-op.
			uiDataReceiver.owner = context;
			context.registerReceiver(uiDataReceiver, filter);
		}
	}

	/**
	 * Created lazily on first use with the context given then. Later calls reuse it and ignore
	 * their own context, and creation is not synchronized.
	 */
	public static ChatTransferListener messageNotifier = null;

	public static void enqueueMessage(IMChatMsgModel mIMMessageModel,
			Context context)
	{
		if (messageNotifier == null)
		{
			messageNotifier = new ChatTransferListener(context);
		}
		messageNotifier.downloadFile(mIMMessageModel);
	}

	/**
	 * 移动端上传消息
	 * 
	 * @param mIMMessageModel
	 * @param userId
	 * @param context
	 * @param roomtype
	 *            0-单聊 1-群聊 2-讨论组
	 */
	public static void uploadFileMessage(IMChatMsgModel mIMMessageModel,
			String userId, Context context, String roomtype)
	{
		// If the database has a row for this msgid, its content, send flag, chat type and message
		// type replace the model's values, and each of those columns must be non-null.
		Map<String, Object> messageInfo = IMMessageDao.getMessageInfo(mIMMessageModel.msgid);
		if (!messageInfo.isEmpty())
		{
			mIMMessageModel.content = messageInfo.get("Content")
					.toString();
			mIMMessageModel.issend = messageInfo.get("IsSend")
					.toString();
			mIMMessageModel.chattype = messageInfo.get("ChatType")
					.toString();
			mIMMessageModel.msgtype = messageInfo.get("MsgType")
					.toString();
		}
		String content = IMChatUtils.getLocalPath(mIMMessageModel.content);
		File file = new File(content);
		if (file.exists())
		{
			String uploadUrl = IMUserHelper.getServerUrl();
			// A roomtype other than "0", "1" or "2" leaves uploadUrl as just the server base.
			if ("0".equals(roomtype))
			{
				uploadUrl += context
						.getString(R.string.im_uploadfileURL);
			}
			else if ("1".equals(roomtype))
			{
				uploadUrl += context
						.getString(R.string.im_uploadGroupfileURL);
			}
			else if ("2".equals(roomtype))
			{
				uploadUrl += context
						.getString(R.string.im_uploadRoomfileURL);
			}
			// Images (msgtype "0") are uploaded without a uid, which makes uploadFileInBackground
			// send uptype "0". Other kinds send the user id and uptype "1".
			String myUserId = "0".equals(mIMMessageModel.msgtype) ? null
					: userId;
			try
			{
				uploadFileInBackground(uploadUrl, file, myUserId,
						mIMMessageModel.msgid, context, mIMMessageModel,
						roomtype);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			ToastUtil.show(context,"您上传的文件不存在");
			// A missing local file shows a toast and passes the message to updateSendState instead
			// of uploading.
			new ImMessageSender(context).updateSendState(
					mIMMessageModel.msgid, mIMMessageModel.msgtype);
		}
	}

	/**
	 * 发送群聊消息
	 * 
	 * @param mIMMessageModel
	 * @param touserId
	 * @param imAction
	 */
	public static void uploadToRoom(IMChatMsgModel mIMMessageModel,
			String touserId, ImMessageSender imAction)
	{
		// Group messages are forced visible ("1") and sent as report messages with type "2".
		mIMMessageModel.isshow = "1";
		imAction.sendReportMessage(mIMMessageModel, touserId, "2");
	}

	/**
	 * 上传群消息中的文件，文本
	 * 
	 * @param msgs
	 * @param operator
	 * @param imAction
	 */
	public static void uploadMessages(List<IMChatMsgModel> msgs, String operator,
			ImMessageSender imAction)
	{
		// Messages are sent one by one in list order, all with the same operator id.
		for (IMChatMsgModel msgModel : msgs)
		{
			uploadToRoom(msgModel, operator, imAction);
		}
	}

	/**
	 * 把相应的文件上传到相应的服务器上
	 * 
	 * @param url
	 * @param file
	 * @param userId
	 * @param msgid
	 * @param activityInstance
	 * @param chat
	 * @param roomtype
	 *            0-私聊 1-群聊 2-讨论组
	 */
	public static void uploadFileInBackground(final String url,
			final File file, final String userId, final String msgid,
			final Context activityInstance, final IMChatMsgModel chat,
			String roomtype)
	{
		if (file.exists())
		{
			final ImMessageSender imAction = new ImMessageSender(
					activityInstance);
			String uptype = "0";
			// Form fields: sid is the message id, uid is optional, groupid or roomid is set from
			// receiver_userid by roomtype, and uptype is "1" when uid is present and "0"
			// otherwise.
			final Map<String, String> params = new HashMap<String, String>();
			params.put("sid", msgid);
			if (userId != null)
			{
				params.put("uid", userId);
				uptype = "1";
			}
			if ("1".equals(roomtype))
			{
				params.put("groupid", chat.receiver_userid);
			}
			else if ("2".equals(roomtype))
			{
				params.put("roomid", chat.receiver_userid);
			}
			params.put("uptype", uptype);
			// The POST runs on a new plain thread, so this method returns before the upload
			// finishes, and the outcome reaches imAction from that thread.
			new Thread()
			{
				@Override
				public void run()
				{
					super.run();
					try
					{
						String result = postMultipart(url, params, file);
						// Only a response body of exactly "0" counts as success. A null result
						// (non-200) or any other text takes the updateSendState path. On success,
						// images are sent with code 3 and other kinds with 2.
						if ("0".equals(result))
						{
							imAction.sendChatMessage(chat, "0"
									.equals(chat.msgtype) ? 3
									: 2);
						}
						else
						{
							imAction.updateSendState(chat.msgid, chat.msgtype);
						}
					}
					catch (IOException e1)
					{
						e1.printStackTrace();
						imAction.updateSendState(chat.msgid, chat.msgtype);
					}
				}
			}.start();
		}
	}

	/**
	 * 生成tab
	 * 
	 * @return
	 */
	public static TabModel[] createTabModels()
	{
		// Tabs in order: alerts, apps, contacts, chat. The chat fragment sits at index 3, and each
		// call builds new fragment instances.
		TabModel[] model = new TabModel[] {
				new TabModel("提醒",
						R.drawable.moa_tab_remind_normal,
						R.drawable.moa_tab_remind_selected,
						new FrmMessage2AlertsFragment()),
				new TabModel("应用",
						R.drawable.moa_tab_app_normal,
						R.drawable.moa_tab_app_selected,
						new FrmMainAppFragment()),
				new TabModel("通讯录",
						R.drawable.moa_tabbar_contacts_normal,
						R.drawable.moa_tabbar_contacts_selected,
						new FrmContactsFragment()),
				new TabModel("微消息",
						R.drawable.moa_tab_dialog_normal,
						R.drawable.moa_tab_dialog_selected, new IMChatFragment()) };
		return model;
	}

	/**
	 * 获取ImCache的文件夹的路径
	 */
	public static String getImCachePath()
	{
		// Builds a per-user folder under the app storage, keyed by the stored user guid. The
		// trailing slash lets getLocalPath append a bare file name, and the folder is created on
		// every call if absent.
		String path = AppUtil.getStoragePath()
				+ "/im/"
				+ PrefUtil.getConfigValue("MOA_KEY_UserGuid")
				+ "/";
		FileUtil.makeDirs(path);
		return path;
	}

	/**
	 * 根据语音消息的文件名获取时长
	 */
	public static String getRecordDuration(String content)
	{
		String duration = "";
		if (isRecordMessage(content))
		{
			// The file name between the first ']' and the last '[' is cut again between its last
			// '_' and last '.', so a name "voice_12.amr" yields "12". Non-record content gives an
			// empty string.
			String temp = content.substring(content.indexOf("]") + 1,
					content.lastIndexOf("["));
			duration = temp.substring(temp.lastIndexOf("_") + 1,
					temp.lastIndexOf("."));
		}
		return duration;
	}

	/**
	 * 微消息中文件下载状态统一处理
	 * 
	 * @param sendid
	 * @param userid
	 * @param filestate
	 * @return
	 */
	public static String getDownloadStatus(String sendid, String userid,
			String filestate)
	{
		String downloadState = "";
		// Only messages received from someone else (sender differs from userid) get a label, and
		// an unknown filestate also gives an empty string.
		if (!sendid.equals(userid))
		{
			if ("1".equals(filestate))
			{
				// The leading ideographic space (U+3000) pads this three-character label to four
				// characters, the length of the others.
				downloadState = "\u3000未下载";
			}
			else if ("2".equals(filestate))
			{
				downloadState = "下载失败";
			}
			else if ("3".equals(filestate))
			{
				downloadState = "下载成功";
			}
			else if ("4".equals(filestate))
			{
				downloadState = "正在下载";
			}
		}
		return downloadState;
	}

	/**
	 * 解注册UIDataReceiver
	 */
	public static void unregisterDataReceiver(UIDataReceiver uiDataReceiver,
			Context context)
	{
		if (uiDataReceiver != null)
		{
			try
			{
				// Unregistering a receiver that is not registered throws, and that exception is
				// only logged.
				context.unregisterReceiver(uiDataReceiver);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public static String convertText(String txt)
	{
		// Delegates unchanged to FileUtil.convertText.
		return FileUtil.convertText(txt);
	}

	/**
	 * 显示通知
	 */
	public static void showUnreadNotification()
	{
		// Nothing is posted when notifications are disabled in the push settings.
		MOASetMessagePushModel model = MOAPushSettings.getPushModel();
		if (model.isNotifyEnable())
		{
			Context context = AppUtil.getApplicationContext();
			Intent intent = new Intent();
			intent.setClass(context, MOAMainActivity.class);
			// A new action per call makes each intent distinct, so PendingIntent.getActivity with
			// request code 3 and flags 0 does not return an earlier matching PendingIntent.
			intent.setAction(System.currentTimeMillis() + "");
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			PendingIntent pi = PendingIntent
					.getActivity(context, 3, intent, 0);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context);
			mBuilder.setAutoCancel(true)
					.setTicker("您有新的未读消息")
					.setContentIntent(pi)
					.setContentText("打开应用查看")
					.setContentTitle("您有新的未读消息")
					.setWhen(System.currentTimeMillis())
					.setSmallIcon(R.drawable.img_icon_chat)
					.setLargeIcon(BitmapFactory.decodeResource(
							context.getResources(), R.drawable.img_icon_chat));
			// Sound and vibration defaults follow the push settings. With both off, defaults is
			// left as the builder produced it.
			Notification notification = mBuilder.getNotification();
			// 提示音与震动设置
			if (model.isSoundEnable() && model.isVibaEnable())
				notification.defaults = Notification.DEFAULT_ALL;
			else
				if (model.isSoundEnable())
					notification.defaults = Notification.DEFAULT_SOUND;
				else
					if (model.isVibaEnable())
						notification.defaults = Notification.DEFAULT_VIBRATE;
			// 点击后自动消除
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// The fixed id 1 means each new notification replaces the previous one.
			mNotificationManager.notify(1, notification);
		}
	}

	/**
	 * 复制
	 * 
	 * @param content
	 */
	public static void copy(String content, Context context)
	{
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copies the trimmed text under the label "simple text", and a null content throws.
		cmb.setPrimaryClip(ClipData.newPlainText("simple text",
				content.trim()));
	}

	public static boolean isRecordMessage(String content)
	{
		// A voice record must start with the record start tag and end with the record end tag,
		// with nothing outside them.
		return content.startsWith(ChatMessageTags.MsgTagPairs.recordStartTag)
				&& content.endsWith(ChatMessageTags.MsgTagPairs.recordEndTag);
	}

	public static boolean isFileMessage(String content)
	{
		// Since && binds tighter than ||, this matches either a full file tag pair or a full
		// share-file tag pair.
		return content.startsWith(ChatMessageTags.MsgTagPairs.fileStartTag)
				&& content.endsWith(ChatMessageTags.MsgTagPairs.fileEndTag)
				|| content.startsWith(ChatMessageTags.MsgTagPairs.shareFileStartTag)
				&& content.endsWith(ChatMessageTags.MsgTagPairs.shareFileEndTag);
	}

	/**
	 * 获得消息类型标记，文字消息还是文件
	 * 
	 * @param content
	 * @return
	 */
	public static String getMessageTypeFlag(String content)
	{
		// Images are not included, so they get "0" like text, matching getMessageType's need for
		// msgtype "0" on images.
		if (isRecordMessage(content) || isFileMessage(content))
		{
			return "1";
		}
		else
		{
			return "0";
		}
	}

	public static boolean isImageMessage(String content)
	{
		// The image start tag may appear anywhere, even inside surrounding text, but must come
		// before the first end tag. Without an end tag, indexOf gives -1 and the check fails.
		return content.contains(ChatMessageTags.MsgTagPairs.imageStartTag)
				&& content.indexOf(ChatMessageTags.MsgTagPairs.imageStartTag) < content
						.indexOf(ChatMessageTags.MsgTagPairs.imageEndTag);
	}

	/**
	 * 取出本地路径，相对路径时拼上缓存目录
	 * 
	 * @param path
	 * @return
	 */
	public static String getLocalPath(String path)
	{
		// Image content yields the text between the image tags, and other content goes through
		// extractContent, which gives an empty string for untagged text.
		if (isImageMessage(path))
			path = path.substring(path
					.indexOf(ChatMessageTags.MsgTagPairs.imageStartTag)
					+ ChatMessageTags.MsgTagPairs.imageStartTag.length(),
					path.indexOf(ChatMessageTags.MsgTagPairs.imageEndTag));
		else
		{
			path = IMChatUtils.extractContent(path);
		}
		// A relative name is prefixed with the per-user cache folder, so "a.jpg" becomes that
		// folder plus "a.jpg". A path starting with "/" is kept as is, and an empty name resolves
		// to the folder itself.
		if (!path.startsWith("/"))
		{
			path = IMChatUtils.getImCachePath() + path;
		}
		return path;
	}
}
