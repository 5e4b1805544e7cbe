/*
 * Routes messages arriving on the server and client topics into the local message store,
 * broadcasts and system notifications. A lazily built singleton loads the user's own sequence id
 * from config into a static field, which the client-topic handler and notification filter compare
 * senders and receivers against. parseMessage turns the nested JSON of server acknowledgements
 * into a model used to update send state. handleClientTopic does its work on a new thread per
 * message: it parses, saves, sends a receipt, broadcasts and may raise a notification. reset
 * clears the id and instance so the next getInstance reloads it.
 */
package com.quaralia.mobileim.action;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.cat.R;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.utils.IMNotifyUtils;
import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileim.actys.IMChattingActivity;
import com.quaralia.mobileim.data.IMMessageDao;
import com.quaralia.mobileim.data.MsgParser;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileim.task.IMSyncTask;
import com.quaralia.mobileim.task.MOAUserSync;
import com.quaralia.mobileoa.action.MOAPushSettings;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.mobileoa.model.MOASetMessagePushModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class IMMessageHandler {
	private static String mySequenceId;
	private long lastNotifyTime;
	private static IMMessageHandler instance;

	private IMMessageHandler() {
		mySequenceId = PrefUtil.getConfigValue("MOAConfigKeys_SequenceId");
	}

	/**
	 * A missing sequence id is only logged as a stack trace; the instance is still returned. The
	 * id is read only when the instance is constructed.
	 */
	public static IMMessageHandler getInstance() {
		if (instance == null) {
			instance = new IMMessageHandler();
		}
		if (TextUtils.isEmpty(mySequenceId)) {
			try {
				throw new Exception("mySequenceId未初始化");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	/**
	 * Only the first top-level key and the first key inside it are read. For example
	 * {"groupchat":{"sendmessage":{...}}} gives chattype "1". On a JSON error the partly filled
	 * model is returned, not null.
	 */
	public static IMChatMsgModel parseMessage(String payload) {
		IMChatMsgModel model = new IMChatMsgModel();
		try {
			JSONObject content = new JSONObject(payload);
			Iterator iterator = content.keys();
			if (iterator.hasNext()) {
				String key = iterator.next().toString();
				// chat
				// groupchat
				// roomchat
				if (key.startsWith("group")) {
					model.chattype = "1";
				} else if (key.startsWith("room")) {
					model.chattype = "2";
				} else {
					model.chattype = "0";
				}

				model.filestate = "3";
				model.isshow = "1";

				JSONObject firstBlock = content.getJSONObject(key);
				iterator = firstBlock.keys();
				if (iterator.hasNext()) {
					JSONObject secondBlock = firstBlock.getJSONObject(iterator.next().toString());
					iterator = secondBlock.keys();
					// Several fields share a target, e.g. filename, content and superobjectcode
					// all set content, so whichever is met last in iteration wins.
					while (iterator.hasNext()) {
						String field = iterator.next().toString();
						if (field.equals("id")) {
							model.msgid = secondBlock.getString(field);
						} else if (field.equals("sendtime")) {
							model.sendtime = secondBlock.getString(field);
						} else if (field.equals("sender")) {
							model.sender_userid = secondBlock.getString(field);
						} else if (field.equals("receiver")) {
							model.receiver_userid = secondBlock.getString(field);
						} else if (field.equals("filename")) {
							model.content = secondBlock.getString(field);
						} else if (field.equals("content")) {
							model.content = secondBlock.getString(field);
						} else if (field.equals("filesize")) {
							model.filesize = secondBlock.getString(field);
						} else if (field.equals("superobjectcode")) {
							model.content = secondBlock.getString(field);
						} else if (field.equals("groupid")) {
							model.receiver_userid = secondBlock.getString(field);
						} else if (field.equals("memberid")) {
							model.sender_userid = secondBlock.getString(field);
						} else if (field.equals("uploadtime")) {
							model.sendtime = secondBlock.getString(field);
						} else if (field.equals("roomid")) {
							model.receiver_userid = secondBlock.getString(field);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * A call within 1000 ms of the last one that got past this check returns at once. The time is
	 * stored before the settings check, so calls filtered out by settings still start the 1000 ms
	 * window.
	 */
	private synchronized void notifyNewMessage(IMChatMsgModel model) {
		if (System.currentTimeMillis() - lastNotifyTime < 1000) {
			return;
		}
		lastNotifyTime = System.currentTimeMillis();

		MOASetMessagePushModel pushModel = MOAPushSettings.getPushModel();
		if (shouldNotify(pushModel, model)) {
			Context context = AppUtil.getApplicationContext();
			IMNotifyUtils.markNewMessage("1", "0", context);
			String type = model.chattype;
			String content = buildNotificationText(model);
			// 点击通知跳转到IMChattingActivity界面，与联系人或者群组聊天
			Intent intent = new Intent();
			intent.setClass(context, IMChattingActivity.class);
			intent.putExtra("type", type);
			String title = "";
			if ("0".equals(type)) {
				title = IMMessageDao.getSenderOrGroupName(model.sender_userid, type);
				intent.putExtra("fromSequenceId", model.sender_userid);
				intent.putExtra("fromName", title);
			} else {
				title = IMMessageDao.getSenderOrGroupName(model.receiver_userid, type);
				intent.putExtra("fromSequenceId", model.receiver_userid);
				intent.putExtra("fromName", title);
			}
			// A unique action makes each intent distinct, so the PendingIntent below, which always
			// uses request code 3, does not reuse an earlier notification's extras.
			intent.setAction(System.currentTimeMillis() + "");

			// The id is the partner or group id plus the chat type. For example, sender "1005" in
			// chat type "0" gives 1005, and group "20" of type "1" gives 21. If parsing fails the
			// value reached so far is kept, starting from 1.
			int notifyId = 1;
			try {
				if ("0".equals(model.chattype)) {
					notifyId = Integer.parseInt(model.sender_userid);
				} else {
					notifyId = Integer.parseInt(model.receiver_userid);
				}
				notifyId += Integer.parseInt(model.chattype);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			NotificationManager manager = (NotificationManager) AppUtil.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			PendingIntent pi = PendingIntent.getActivity(AppUtil.getApplicationContext(), 0x3, intent, 0);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(AppUtil.getApplicationContext());
			builder.setAutoCancel(true).setTicker(title).setContentIntent(pi).setContentText(content).setContentTitle(title).setWhen(System.currentTimeMillis()).setSmallIcon(com.quaralia.frame.R.drawable.img_icon_chat).setLargeIcon(BitmapFactory.decodeResource(AppUtil.getApplicationContext().getResources(), R.drawable.img_icon_chat));
			Notification nt = builder.getNotification();
			// When neither sound nor vibration is enabled, defaults are left unset.
			if (pushModel.isSoundEnable() && pushModel.isVibaEnable()) {
				nt.defaults = Notification.DEFAULT_ALL;
			} else if (pushModel.isSoundEnable()) {
				nt.defaults = Notification.DEFAULT_SOUND;
			} else if (pushModel.isVibaEnable()) {
				nt.defaults = Notification.DEFAULT_VIBRATE;
			}
			nt.flags = Notification.FLAG_AUTO_CANCEL;
			manager.notify(notifyId, nt);
		}
	}

	public static void onSyncError(Throwable e) {

		if (MOABaseInfo.isWxxEnable() == 1) {
			ImMessageSender notifyUtils = new ImMessageSender(AppUtil.getApplicationContext());
			notifyUtils.broadcastMqttState(false);
		}
	}

	/**
	 * IsChatTo holds the open conversation: the contact id, or the group id plus "_" plus the
	 * type, e.g. "20_1". Notifying also needs notifications on, and either background alerts
	 * allowed or the main activity alive.
	 */
	private static boolean shouldNotify(MOASetMessagePushModel pushModel, IMChatMsgModel model) {
		if (model.sender_userid.equals(mySequenceId)) {
			// 是我发的消息，不提示
			return false;
		}
		String chattype = model.chattype;

		boolean paused = MOAMainActivity.activity == null;

		boolean chattingWithContact = "0".equals(chattype) && PrefUtil.getConfigValue("IMConfigKeys_IsChatTo").equals(model.sender_userid);
		boolean chattingWithGroup = !"0".equals(chattype) && PrefUtil.getConfigValue("IMConfigKeys_IsChatTo").equals(model.receiver_userid + "_" + chattype);

		if (pushModel.isNotifyEnable() && (pushModel.isMicroBackEnable() || !paused) && !chattingWithContact && !chattingWithGroup) {
			return true;
		}
		return false;
	}

	/**
	 * For msgtype "1", only a voice or file label is shown. For an image, text before the tag is
	 * kept. For example "hi[Msg_Image]..." gives "hi【图片】...", and a tag at index 10 or later gives
	 * the first ten characters plus "...". Other text is cut to ten characters. In non-zero chat
	 * types the sender's name is prefixed.
	 */
	private static String buildNotificationText(IMChatMsgModel model) {
		String text = model.content;
		if ("1".equals(model.msgtype)) {
			if (IMChatUtils.isRecordMessage(model.content)) {
				text = "【语音】";
			} else {
				text = "【文件】";
			}
		} else if (IMChatUtils.isImageMessage(model.content)) {
			int endIndex = model.content.indexOf(ChatMessageTags.MsgTagPairs.imageStartTag);
			if (endIndex > 9) {
				text = model.content.substring(0, 10) + "...";
			} else {
				text = model.content.substring(0, endIndex) + "【图片】...";
			}
		} else {
			if (text.length() > 10) {
				text = model.content.substring(0, 10) + "...";
			}
		}
		if (!"0".equals(model.chattype)) {
			text = IMMessageDao.getSenderOrGroupName(model.sender_userid, "0") + "：" + text;
		}

		return text;
	}

	public static void reset() {
		mySequenceId = null;
		instance = null;
	}

	public static void dispatchTopicMessage(String topic, String message) {
		ImMessageSender notifyUtils = new ImMessageSender(AppUtil.getApplicationContext());
		// Handles server acknowledgements: receipts are skipped, login sets IS_LOGIN_IM, logout
		// stops the service, and anything else marks the message sent.
		if ("EpointMsgServerTopic".equals(topic)) {
			// 不处理消息回执
			if (message.contains("chat\":{\"reportmessage\":")) {
				return;
			}
			if (message.contains("filetrans\":{\"reportfile\":")) {
				return;
			}
			if (message.startsWith("{\"users\":")) {
				if (message.startsWith("{\"users\":{\"login\"")) {
					PrefUtil.setConfigValue("IS_LOGIN_IM", "1");
				} else if (message.startsWith("{\"users\":{\"logout\"")) {// 服务器主动要求我下线
					// 停止服务
					FrmMqttService.stop(AppUtil.getApplicationContext());
				}
			} else {
				// 收到服务器的确认后，更新数据库发送成功后的显示图标
				IMChatMsgModel model = parseMessage(message);
				// Acknowledgements of sent images are rebroadcast as a chat message instead of
				// updating the send state.
				if (model.content.startsWith(ChatMessageTags.MsgTagPairs.imageStartTag) && message.contains("chat\":{\"sendmessage\":")) {
					new ImMessageSender(AppUtil.getApplicationContext()).broadcastChatMessage(model);
					return;
				}
				model.issend = "1";
				IMMessageDao.updateSendState(model.issend, model.msgid);
				notifyUtils.broadcastSendState(model.sender_userid, model.issend, model.msgid);
			}
		}
	}

	/**
	 * Runs only when the feature flag is 1. The login message is sent only when no login has been
	 * recorded. An empty or "07" offline-message state is reset to "05".
	 */
	public static void startSession() {
		if (MOABaseInfo.isWxxEnable() == 1) {
			ImMessageSender notifyUtils = new ImMessageSender(AppUtil.getApplicationContext());
			if (TextUtils.isEmpty(PrefUtil.getConfigValue("IS_LOGIN_IM"))) {
				notifyUtils.sendLoginMessage();
			}

			String state = PrefUtil.getConfigValue("OFFMSG_STATE");
			if (TextUtils.isEmpty(state) || "07".equals(state)) {
				PrefUtil.setConfigValue("OFFMSG_STATE", "05");
			}
			notifyUtils.broadcastMqttState(true);
		}
	}

	public static void handleServerAck(String topic, String message) {
		if ("EpointMsgServerTopic".equals(topic)) {
			if (!message.startsWith("{\"users\":")) {
				// 收到服务器的确认后，更新数据库发送成功后的显示图标
				IMChatMsgModel model = parseMessage(message);
				// Upload acknowledgements set issend "2"; other non-user messages set "0".
				if (message.contains("chat\":{\"uploadsuperobject\":")) {
					model.issend = "2";
				} else {
					model.issend = "0";
				}
				IMMessageDao.updateSendState(model.issend, model.msgid);
				ImMessageSender notifyUtils = new ImMessageSender(AppUtil.getApplicationContext());
				notifyUtils.broadcastSendState(model.sender_userid, model.issend, model.msgid);
			} else if (message.startsWith("{\"users\":{\"logout\"")) {// 服务器主动要求我下线
				// 停止服务
				FrmMqttService.stop(AppUtil.getApplicationContext());
			}
		}
	}

	public void handleClientTopic(final String topic, final String msg) {
		if ("EpointMsgClientTopic".equals(topic)) {

			// Work runs off the caller's thread because it touches the database and may sleep
			// three seconds.
			new Thread(new Runnable() {

				@Override
				public void run() {
					ImMessageSender notifyUtils = new ImMessageSender(AppUtil.getApplicationContext());
					if (msg.startsWith("{\"chat\":{\"sendmessage\":") || msg.startsWith("{\"filetrans\"")) {// 单人
						IMChatMsgModel model = MsgParser.parseSendMessage(msg);
						// Only messages where this user is the sender or the receiver are kept.
						if (model != null && (mySequenceId.equals(model.receiver_userid) || mySequenceId.equals(model.sender_userid))) {// 判断是不是自己的消息，其他人的消息不处理
							// Doubled single quotes in the content are collapsed back to one.
							if (model.content.contains("''")) {
								model.content = model.content.replace("''", "'");
							}
							model.issend = "1";
							if (mySequenceId.equals(model.sender_userid)) {
								model.isshow = "1";
							} else {
								model.isshow = "0";
							}
							if (IMChatUtils.isRecordMessage(model.content)) {
								String fileName = IMChatUtils.extractContent(model.content);
								// The duration is taken from the file name between the last "_"
								// and the last ".", then removed from the content. For example
								// "rec_12.amr" gives duration "12" and content naming "rec.amr".
								model.duration = fileName.substring(fileName.lastIndexOf("_") + 1, fileName.lastIndexOf("."));
								model.content = model.content.replace("_" + model.duration, "");
							}
							// The message is saved before the receipt, the user sync, the
							// broadcast and the notification.
							IMMessageDao.saveMessage(model, mySequenceId);
							notifyUtils.sendReportMessage(model, mySequenceId, "1");

							if (IMChatUtils.isRecordMessage(model.content)) {
								IMChatUtils.enqueueMessage(model, AppUtil.getApplicationContext());
							}
							if (TextUtils.isEmpty(IMMessageDao.getUserGuid(model.sender_userid))) {
								MOAUserSync.syncUser(model.sender_userid);
							}
							notifyUtils.broadcastSendState(model.sender_userid, null, model.msgid);
							notifyNewMessage(model);
						}
					} else if (msg.startsWith("{\"chat\":{\"uploadsuperobject\":") || msg.startsWith("{\"groupchat\":{\"uploadsuperobject\":") || msg.startsWith("{\"roomchat\":{\"uploadsuperobject\":")) {
						IMChatMsgModel model = MsgParser.parseUploadSuperObject(msg);
						if (model != null) {
							// 延迟3秒后再更新文件状态
							try {
								// Waits three seconds before looking up the message row by msgid
								// and content. No update happens if the row is not found.
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							int id = IMMessageDao.findMessageId(model.msgid, model.content);
							if (id > -1) {
								IMMessageDao.updateFileStateById(id + "", "1");
								notifyUtils.broadcastId(id);
							}
						}
					} else if (msg.startsWith("{\"users\"")) {
						// 用户上下线消息不处理
					} else if (msg.startsWith("{\"groupchat\":{\"sendmessage\":") || msg.startsWith("{\"groupsharefiles\"") || msg.startsWith("{\"roomchat\":{\"sendmessage\":") || msg.startsWith("{\"roomsharefiles\"")) {// 群组
						IMChatMsgModel model = MsgParser.parseSendMessage(msg);
						if (model != null) {
							String chattype = model.chattype;
							// Group messages are dropped unless the group is known locally or can
							// be fetched.
							if (IMMessageDao.isGroupExist(model.receiver_userid, chattype) || IMSyncTask.fetchGroup(model.receiver_userid, chattype)) {
								if (model.content.contains("''")) {
									model.content = model.content.replace("''", "'");
								}
								model.issend = "1";
								if (mySequenceId.equals(model.sender_userid)) {
									model.isshow = "1";
								} else {
									model.isshow = "0";
								}
								if (IMChatUtils.isRecordMessage(model.content)) {
									String fileName = IMChatUtils.extractContent(model.content);
									model.duration = fileName.substring(fileName.lastIndexOf("_") + 1, fileName.lastIndexOf("."));
									model.content = model.content.replace("_" + model.duration, "");
									IMChatUtils.enqueueMessage(model, AppUtil.getApplicationContext());
								}
								IMMessageDao.saveMessage(model, mySequenceId);
								notifyUtils.sendReportMessage(model, mySequenceId, "1");
								if (TextUtils.isEmpty(IMMessageDao.getUserGuid(model.sender_userid))) {
									MOAUserSync.syncUser(model.sender_userid);
								}
								notifyUtils.broadcastSendState(model.receiver_userid, null, model.msgid);
								notifyNewMessage(model);
							}
						}
					} else if (msg.startsWith("{\"rooms\"") || msg.startsWith("{\"groups\"")) {// 群组变更
						String type;
						if (msg.startsWith("{\"rooms\"")) {
							type = "2";
						} else {
							type = "1";
						}
						// When this user is the removed member, notice "04" is broadcast.
						// Otherwise the member is deleted locally. Other group changes broadcast
						// "03" with the parsed room id.
						if (msg.contains("removegroupmember") || msg.contains("removeroommember")) {
							String[] memberInfo = MsgParser.parseRemovedMember(msg);
							String groupId = memberInfo[0];
							String memberId = memberInfo[1];
							if (mySequenceId.equals(memberId)) {
								notifyUtils.broadcastGroupNotice(groupId, "04", type);
							} else {
								IMMessageDao.removeGroupMember(groupId, memberId, type);
							}
						} else {
							notifyUtils.broadcastGroupNotice(MsgParser.parseRemovedRoomId(msg), "03", type);
						}
					}
				}
			}).start();
		}
	}
}
