/*
 * Builds JSON text messages for one-to-one, group and room chat, file transfer, attachments,
 * delivery reports and login, and publishes each one on a single fixed server topic over the
 * shared MQTT connection from FrmMqttService. A chattype of "1" selects the group layout, "2" the
 * room layout, and any other value the one-to-one layout. In sendChatMessage, operatorId picks
 * plain text, image, file or attachment content. Alongside publishing, the class records send
 * state through IMMessageDao and sends broadcasts with UIDataReceiver.ACTION so that pages can
 * refresh. Its only state is the Context used for broadcasts and the format templates.
 */
package com.quaralia.mobileim.action;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quaralia.mqtt.MqttConnection;
import com.quaralia.mqtt.ServerTopicMessage;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileim.data.IMMessageDao;
import com.quaralia.mobileim.data.IMUserHelper;
import com.quaralia.mobileim.model.IMChatMsgModel;

public class ImMessageSender {

	private Context context;

	/**
	 * Each template is filled by String.format in the order of its %s slots, and values are
	 * inserted as they are. Callers must therefore pass text that keeps the JSON valid, as case 0
	 * of sendChatMessage does for message content.
	 */
	private String chatSendFormat = "{\"chat\":{\"sendmessage\":{\"id\":\"%s\",\"content\":\"%s\",\"sender\":\"%s\",\"receiver\":\"%s\",\"sendtime\":\"%s\"}}}";
	private String fileSendFormat = "{\"filetrans\":{\"sendfile\":{\"id\":\"%s\",\"filename\":\"%s\",\"filesize\":\"%s\",\"sender\":\"%s\",\"receiver\":\"%s\",\"sendtime\":\"%s\"}}}";
	private String chatUploadFormat = "{\"chat\":{\"uploadsuperobject\":{\"id\":\"%s\",\"superobjectcode\":\"%s\",\"sender\":\"%s\",\"receiver\":\"%s\",\"sendtime\":\"%s\"}}}";
	/**
	 * The group and room templates put the group or room id first, before the message id. The
	 * one-to-one templates put the receiver after the sender instead.
	 */
	private String groupChatFormat = "{\"groupchat\":{\"sendmessage\":{\"groupid\":\"%s\",\"id\":\"%s\",\"content\":\"%s\",\"sender\":\"%s\",\"sendtime\":\"%s\"}}}";
	private String groupFileFormat = "{\"groupsharefiles\":{\"uploadfile\":{\"groupid\":\"%s\",\"id\":\"%s\",\"filename\":\"%s\",\"filesize\":\"%s\",\"memberid\":\"%s\",\"uploadtime\":\"%s\"}}}";
	private String groupUploadFormat = "{\"groupchat\":{\"uploadsuperobject\":{\"groupid\":\"%s\",\"id\":\"%s\",\"superobjectcode\":\"%s\",\"sender\":\"%s\",\"sendtime\":\"%s\"}}}";

	private String roomChatFormat = "{\"roomchat\":{\"sendmessage\":{\"roomid\":\"%s\",\"id\":\"%s\",\"content\":\"%s\",\"sender\":\"%s\",\"sendtime\":\"%s\"}}}";
	private String roomFileFormat = "{\"roomsharefiles\":{\"uploadfile\":{\"roomid\":\"%s\",\"id\":\"%s\",\"filename\":\"%s\",\"filesize\":\"%s\",\"memberid\":\"%s\",\"uploadtime\":\"%s\"}}}";
	private String roomUploadFormat = "{\"roomchat\":{\"uploadsuperobject\":{\"roomid\":\"%s\",\"id\":\"%s\",\"superobjectcode\":\"%s\",\"sender\":\"%s\",\"sendtime\":\"%s\"}}}";
	private String logoutFormat = "{\"users\":{\"logout\":{\"userid\":\"%s\",\"devicetype\":\"2\"}}}";
	private String loginFormat = "{\"users\":{\"login\":{\"userid\":\"%s\",\"devicetype\":\"2\"}}}";
	/**
	 * The one-to-one report repeats the whole message header plus the ack. The group and room
	 * reports carry the reporting user's id instead, and the file report carries only the file id,
	 * the user and the ack.
	 */
	private String chatReportFormat = "{\"chat\":{\"reportmessage\":{\"id\":\"%s\",\"sender\":\"%s\",\"receiver\":\"%s\",\"sendtime\":\"%s\",\"ack\":\"%s\"}}}";
	private String groupReportFormat = "{\"groupchat\":{\"reportmessage\":{\"groupid\":\"%s\",\"id\":\"%s\",\"userid\":\"%s\",\"ack\":\"%s\"}}}";
	private String roomReportFormat = "{\"roomchat\":{\"reportmessage\":{\"roomid\":\"%s\",\"id\":\"%s\",\"userid\":\"%s\",\"ack\":\"%s\"}}}";
	private String fileReportFormat = "{\"filetrans\":{\"reportfile\":{\"id\":\"%s\",\"userid\":\"%s\",\"ack\":\"%s\"}}}";

	public ImMessageSender(Context context) {
		this.context = context;
	}

	/**
	 * 发送登录消息
	 * 
	 */
	public void sendLoginMessage() {
		// Nothing is sent when the current user id is null or empty. Any exception from building
		// or publishing is caught and printed, so the caller gets no failure signal.
		String userId = IMUserHelper.getCurrentSequenceId();
		if (!TextUtils.isEmpty(userId)) {
			String text = String.format(loginFormat, userId);
			try {
				ServerTopicMessage message = new ServerTopicMessage("EpointMsgServerTopic", text);
				FrmMqttService.getConnection().publish(message);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * 通知页面更新，携带ID
	 */
	public void broadcastId(int maxid) {
		Intent bintent = new Intent();
		bintent.setAction(UIDataReceiver.ACTION);// 设置广播通知页面更新
		bintent.putExtra("id", maxid);
		context.sendBroadcast(bintent);
	}

	/**
	 * 通知页面更新
	 * 
	 */
	public void broadcastChatMessage(IMChatMsgModel message) {
		Intent bintent = new Intent();
		bintent.setAction(UIDataReceiver.ACTION);// 设置广播通知页面更新
		bintent.putExtra("entity", message);
		bintent.setPackage(context.getPackageName());// 仅本应用接收，聊天内容不外发
		context.sendBroadcast(bintent);
	}

	/**
	 * 上传聊天消息
	 * 
	 */
	public void sendChatMessage(IMChatMsgModel message, int operatorId) {
		// When MQTT is offline, the message is marked "0" both in the model and in the database,
		// and the page is told through a broadcast. The method then returns without building a
		// body.
		MqttConnection connection = FrmMqttService.getConnection();
		// 如果MQTT未连接将消息设置为发送失败
		if (!FrmMqttService.isConnected() || connection == null) {
			message.issend = "0";
			IMMessageDao.updateSendState(message.issend, message.msgid);
			// 广播发送状态
			broadcastSendState(message.sender_userid, message.issend, message.msgid);

			return;
		}

		// An operatorId outside 0 to 3 leaves msgBody empty, and that empty string is what gets
		// published.
		String msgBody = "";// json消息，发送到服务端
		String chattype = message.chattype;
		switch (operatorId) {
		case 0:
			// 转义引号与反斜杠，保证JSON消息体有效
			String text = message.content.replace("\\", "\\\\").replace("\"", "\\\"");
			// For group and room chat, receiver_userid fills the group or room id slot.
			msgBody = "1".equals(chattype) ? String.format(groupChatFormat, message.receiver_userid, message.msgid,
					text, message.sender_userid, message.sendtime)
					: "2".equals(chattype) ? String.format(roomChatFormat, message.receiver_userid, message.msgid,
							text, message.sender_userid, message.sendtime)
							: String.format(chatSendFormat, message.msgid, text, message.sender_userid,
									message.receiver_userid, message.sendtime);
			break;
		case 1:// 上传图片
			// buildFileName reduces the local path to the renamed file name, which is then wrapped
			// again in the image tags, so only the name is sent and never the path.
			String imagePath = ChatMessageTags.MsgTagPairs.imageStartTag + buildFileName(message)
					+ ChatMessageTags.MsgTagPairs.imageEndTag;
			msgBody = "1".equals(chattype) ? String.format(groupChatFormat, message.receiver_userid, message.msgid,
					imagePath, message.sender_userid, message.sendtime)
					: "2".equals(chattype) ? String.format(roomChatFormat, message.receiver_userid, message.msgid,
							imagePath, message.sender_userid, message.sendtime)
							: String.format(chatSendFormat, message.msgid, imagePath, message.sender_userid,
									message.receiver_userid, message.sendtime);
			break;
		case 2:// 上传文件
			String fileName = buildFileName(message);

			// tempflag starts as the last path segment. When a duration is set, it is inserted
			// before the extension, so voice.amr with duration 12 becomes voice_12.amr. This step
			// requires a dot in the name.
			String tempflag = fileName.substring(fileName.lastIndexOf("/") + 1);
			if (!TextUtils.isEmpty(message.duration))
				tempflag = tempflag.substring(0, tempflag.lastIndexOf(".")) + "_" + message.duration
						+ tempflag.substring(tempflag.lastIndexOf("."));
			// The text between the first "]" and the last "[" of content is replaced by tempflag,
			// and String.replace swaps every occurrence of that text. For example, with msgtype
			// "0" and msgid "ab-12", "[x]/a/b.doc[y]" becomes "[x]b-ab12.doc[y]". The content must
			// have a "]" before a later "[".
			String sendContent = message.content.replace(
					message.content.substring(message.content.indexOf("]") + 1, message.content.lastIndexOf("[")),
					tempflag);// 将文件名替换成重命名后的文件名

			// The group and room file templates use their memberid and uploadtime slots for the
			// sender and the send time.
			msgBody = "1".equals(chattype) ? String.format(groupFileFormat, message.receiver_userid, message.msgid,
					sendContent, message.filesize, message.sender_userid, message.sendtime)
					: "2".equals(chattype) ? String.format(roomFileFormat, message.receiver_userid, message.msgid,
							sendContent, message.filesize, message.sender_userid, message.sendtime)
							: String.format(fileSendFormat, message.msgid, sendContent, message.filesize,
									message.sender_userid, message.receiver_userid, message.sendtime);

			break;
		case 3:// 上传附件
			// For attachments, the renamed file name serves as the superobjectcode and gets no
			// duration suffix.
			String objectcode = buildFileName(message);

			String sendObjectcode = message.content.replace(
					message.content.substring(message.content.indexOf("]") + 1, message.content.lastIndexOf("[")),
					objectcode);// 将文件名替换成重命名后的文件名

			msgBody = "1".equals(chattype) ? String.format(groupUploadFormat, message.receiver_userid, message.msgid,
					sendObjectcode, message.sender_userid, message.sendtime)
					: "2".equals(chattype) ? String.format(roomUploadFormat, message.receiver_userid, message.msgid,
							sendObjectcode, message.sender_userid, message.sendtime)
							: String.format(chatUploadFormat, message.msgid, sendObjectcode, message.sender_userid,
									message.receiver_userid, message.sendtime);

			break;
		default:
			break;
		}

		// 发送到服务端
		ServerTopicMessage sendMessage = null;
		try {
			// A publish failure here is only printed, and unlike the offline path, no send state
			// is written or broadcast.
			sendMessage = new ServerTopicMessage("EpointMsgServerTopic", msgBody);

			connection.publish(sendMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 消息上报
	 * 
	 */
	public void sendReportMessage(IMChatMsgModel message, String userId, String state) {
		// Connectivity is read from the connection itself, and offline reports are dropped without
		// being recorded. publish is not wrapped in a try, so its exceptions reach the caller.
		MqttConnection connection = FrmMqttService.getConnection();
		// MQTT未连接时不上报
		if (connection == null || !connection.isConnected())
			return;

		// An unknown chattype yields an empty body, which is still published.
		String msgBody = buildReportMessage(message, userId, state);// json消息，发送到服务端
		ServerTopicMessage sendMessage = new ServerTopicMessage("EpointMsgServerTopic", msgBody);

		connection.publish(sendMessage);
	}

	/**
	 * 文件上报
	 * 
	 */
	public void sendFileReport(String fileId, String receiver) {
		MqttConnection connection = FrmMqttService.getConnection();
		// MQTT未连接时不上报
		if (connection == null || !connection.isConnected())
			return;

		// The ack is "3" when the current user is the receiver and "1" otherwise. The current user
		// id must be non-null here, because equals is called on it.
		String sendstate = IMUserHelper.getCurrentSequenceId().equals(receiver) ? "3" : "1";
		String msgBody = String.format(fileReportFormat, fileId, receiver, sendstate);

		ServerTopicMessage sendMessage = new ServerTopicMessage("EpointMsgServerTopic", msgBody);

		connection.publish(sendMessage);
	}

	/**
	 * 删除群，通知通讯录刷新
	 * 
	 */
	public void broadcastGroupNotice(String groupId, String deleteflag, String type) {
		// 发送消息通知页面更新
		String groupname = IMMessageDao.getSenderOrGroupName(groupId, type);

		// The name is read before the group is deleted, so the broadcast can still carry it.
		IMMessageDao.deleteGroup(groupId, type);

		Intent bintent = new Intent();
		bintent.setAction(UIDataReceiver.ACTION);// 设置广播通知页面更新
		bintent.putExtra("NOTIFI_REFLAG", deleteflag);
		bintent.putExtra("groupid", groupId);
		bintent.putExtra("groupname", groupname);
		bintent.putExtra("type", type);
		context.sendBroadcast(bintent);
	}

	/**
	 * 广播MQTT连接状态
	 * 
	 */
	public void broadcastMqttState(boolean state) {
		Intent bintent = new Intent();
		bintent.setAction(UIDataReceiver.ACTION);// 设置广播通知页面更新
		// "02" means connected and "01" means disconnected.
		bintent.putExtra("MQTTSTATE", state ? "02" : "01");
		context.sendBroadcast(bintent);
	}

	/**
	 * Strips every tag pair and keeps the text after the last "/". For msgtype "0" it inserts "-"
	 * plus the msgid without hyphens before the extension, so /sdcard/img/cat.png with msgid
	 * "a1-b2" gives cat-a1b2.png. Any other msgtype returns the name unchanged.
	 */
	public String buildFileName(IMChatMsgModel message) {
		String sendContent = message.content
				.replace(ChatMessageTags.MsgTagPairs.imageStartTag, "")// 去除之前拼装的标签，保证原文件名可用
				.replace(ChatMessageTags.MsgTagPairs.imageEndTag, "")
				.replace(ChatMessageTags.MsgTagPairs.recordStartTag, "")
				.replace(ChatMessageTags.MsgTagPairs.recordEndTag, "")
				.replace(ChatMessageTags.MsgTagPairs.fileStartTag, "")
				.replace(ChatMessageTags.MsgTagPairs.fileEndTag, "")
				.replace(ChatMessageTags.MsgTagPairs.shareFileStartTag, "")
				.replace(ChatMessageTags.MsgTagPairs.shareFileEndTag, "");

		String fileName = sendContent.substring(sendContent.lastIndexOf("/") + 1);// 去除路径
		// With no dot, the split point is the end of the name, so notes becomes notes-a1b2.
		int suffixPosition = fileName.contains(".") ? fileName.lastIndexOf(".") : fileName.length();
		String msgId = message.msgid;
		if ("0".equals(message.msgtype)) {
			fileName = fileName.substring(0, suffixPosition) + "-" + msgId.replace("-", "")
					+ fileName.substring(suffixPosition);// 将文件重命名
		} else {
			fileName = fileName.substring(0, suffixPosition) + fileName.substring(suffixPosition);
		}
		return fileName;
	}

	/**
	 * 组织上报消息体
	 * 
	 */
	public String buildReportMessage(IMChatMsgModel message, String userId, String state) {

		// The result is empty for a chattype other than "0", "1" or "2". Both sender_userid and
		// chattype must be non-null, since equals and switch are called on them.
		String reportMessage = "";

		// 如果为自己发送的单聊消息且状态为1，则改为3
		if (message.sender_userid.equals(userId) && "1".equals(state)) {
			// Only one-to-one messages get "3". Group and room reports keep "1".
			if (message.chattype.equals("0"))
				state = "3";
		}

		switch (message.chattype) {
		case "0":
			reportMessage = String.format(chatReportFormat, message.msgid, message.sender_userid,
					message.receiver_userid, message.sendtime, state);
			break;
		case "1":
			reportMessage = String.format(groupReportFormat, message.receiver_userid, message.msgid, userId, state);
			break;
		case "2":
			reportMessage = String.format(roomReportFormat, message.receiver_userid, message.msgid, userId, state);
			break;
		}
		return reportMessage;
	}

	/**
	 * 更新发送状态（重发或者发送失败）
	 * 
	 */
	public void updateSendState(String msgId, String sendState) {
		// A "0" passed in becomes "2", and any other value, null included, becomes "0". The mapped
		// value is what gets stored and broadcast.
		sendState = "0".equals(sendState) ? "2" : "0";

		IMMessageDao.updateSendState(sendState, msgId);

		// 发送消息通知页面更新
		Intent bintent = new Intent();
		bintent.setAction(UIDataReceiver.ACTION);// 设置广播通知页面更新
		bintent.putExtra("msgId", msgId);
		bintent.putExtra("sendState", sendState);
		context.sendBroadcast(bintent);
	}

	/**
	 * 广播发送状态，通知页面更新
	 * 
	 */
	public void broadcastSendState(String userId, String sendState, String msgId) {
		// Nothing is written to the database here, so callers such as the offline path of
		// sendChatMessage update IMMessageDao first.
		Intent bintent = new Intent();
		bintent.setAction(UIDataReceiver.ACTION);// 设置广播通知页面更新
		bintent.putExtra("sendState", sendState);
		bintent.putExtra("fromSequenceId", userId);
		bintent.putExtra("msgId", msgId);
		context.sendBroadcast(bintent);
	}
}
