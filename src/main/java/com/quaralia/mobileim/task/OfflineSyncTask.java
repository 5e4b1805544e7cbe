/*
 * Pulls offline messages from the IM server for one-to-one chat, group chat and rooms, saves each
 * kind locally and acknowledges it over MQTT. execute handles the three kinds in that order.
 * parseMessages turns each XML reply into models and records the ids of each sender|receiver
 * session in sessionMessageIds; sendPendingMessages then saves the models, publishes receipts
 * built from that map and clears it. Because the map is shared between the two calls, each parse
 * must be followed by its send before the next kind is parsed. After all three kinds, an unread
 * notification appears if messages arrived while another app is on top.
 */
package com.quaralia.mobileim.task;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.net.HttpUtil;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.xml.XmlUtil;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileim.action.IMChatUtils;
import com.quaralia.mobileim.action.ImMessageSender;
import com.quaralia.mobileim.data.IMMessageDao;
import com.quaralia.mobileim.data.IMUserHelper;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mqtt.MqttConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 离线消息同步Task类
 * 从服务器里拉取离线消息，然后批量保存到本地数据库。
 * 接着，通过MQTT发送消息回执。
 */
public class OfflineSyncTask extends BaseTask {
    /**
     * Login user id, used in the request URLs, to tell the user's own messages from others, as the
     * owner when saving, and in every receipt.
     */
    public String userId;

    /**
     * Added as the top parameter of each request when positive; zero or less sends no limit.
     */
    public int topCount = 100;

    /**
     * Must be set before execute, because every receipt is built through it.
     */
    public ImMessageSender imAction;

    /**
     * Maps a session key to its message ids joined by |, in parse order; filled by parseMessages
     * and emptied at the end of sendPendingMessages.
     */
    private Map<String, String> sessionMessageIds = new HashMap<String, String>();

    /**
     * Largest number of ids sent in one receipt.
     */
    private int batchSize = 50;

    /**
     * Returns null for a missing reply or an errorcode other than 0, which makes execute stop. A
     * reply without contacts, or contacts XML that fails to parse, gives an empty list instead.
     */
    private List<IMChatMsgModel> parseMessages(String xml, String chatType, String loginUid) {
        if (xml == null)
            return null;
        if (xml.contains("<errorcode>") && "0".equals(XmlUtil.getNodeValue(xml, "errorcode"))) {
            List<IMChatMsgModel> list = new ArrayList<IMChatMsgModel>();
            if (xml.contains("<contacts>")) {
                String contactsXml = XmlUtil.getNodeXml(xml, "contacts");
                try {
                    Document doc = DocumentHelper.parseText(contactsXml);
                    Element e = doc.getRootElement();
                    @SuppressWarnings("unchecked")
                    List<Element> contacts = e.elements();
                    for (int i = 0; i < contacts.size(); i++) {
                        Element contact = contacts.get(i);
                        // A contact carries whichever of userid, groupid and roomid applies;
                        // elementText returns null for the absent ones.
                        String userid = contact.elementText("userid");
                        String groupId = contact.elementText("groupid");
                        String roomid = contact.elementText("roomid");

                        Element msgs = contact.element("messages");
                        if (msgs != null) {
                            @SuppressWarnings("unchecked")
                            List<Element> msg = msgs.elements();
                            for (int j = 0; j < msg.size(); j++) {
                                IMChatMsgModel chatModel = new IMChatMsgModel();
                                Element el = msg.get(j);
                                String sender = el.elementText("sender");
                                String content = el.elementText("content");
                                String filesize = el.elementText("filesize");
                                chatModel.msgid = el.elementText("id");
                                chatModel.sendtime = el.elementText("sendtime");
                                chatModel.sender_userid = sender;
                                chatModel.content = content;
                                chatModel.chattype = chatType;
                                //设置状态标志为1表示发送成功 
                                chatModel.issend = "1";
                                // isshow is 1 only for messages the login user sent.
                                chatModel.isshow = sender.equals(loginUid) ? "1" : "0";
                                chatModel.filestate = "1";
                                //设置消息类型（图片、普通）
                                chatModel.msgtype = IMChatUtils.getMessageTypeFlag(content);
                                chatModel.filesize = (filesize == null) ? "" : filesize;
                                String sessionId = null;
                                if (chatType.equals("0")) {
                                    // For one-to-one chat, the contact's userid is the other
                                    // party. When the login user sent the message, that party is
                                    // the receiver; otherwise the login user is. The key is
                                    // sender|receiver, so the two directions of one conversation
                                    // get separate keys.
                                    chatModel.receiver_userid = sender.equals(loginUid) ? userid : loginUid;
                                    sessionId = chatModel.sender_userid + "|" +
                                            chatModel.receiver_userid;
                                }
                                else {

                                    // chatType 1 takes the group id and any other value takes the
                                    // room id; the key starts with the contact's userid.
                                    chatModel.receiver_userid = chatType.equals("1") ? groupId : roomid;
                                    sessionId = userid + "|" + chatModel.receiver_userid;
                                }
                                // For a voice recording, the duration is taken from the content and
                                // removed along with its leading underscore.
                                if (IMChatUtils.isRecordMessage(content)) {
                                    chatModel.duration = IMChatUtils.getRecordDuration(content);
                                    chatModel.content = content.replace("_" + chatModel.duration, "");
                                }

                                list.add(chatModel);
                                // Ids build up per session key, e.g. a, then a|b after a second
                                // message in the same session.
                                String old = sessionMessageIds.get(sessionId);
                                if (TextUtils.isEmpty(old)) {
                                    sessionMessageIds.put(sessionId, chatModel.msgid);
                                }
                                else {
                                    sessionMessageIds.put(sessionId, old + "|" + chatModel.msgid);
                                }
                            }
                        }
                    }
                } catch (DocumentException e) {
                    e.printStackTrace();
                }

            }
            return list;
        }
        else {
            return null;
        }

    }

    private void sendMessageToMqtt(IMChatMsgModel chatModel, MqttConnection conn) {
        // Every receipt goes to the same topic with status 1.
        conn.publish("EpointMsgServerTopic", imAction.buildReportMessage(chatModel, userId,
                "1"));
    }

    /**
     * Saves the list and, only when at least one row was saved and MQTT is connected, publishes
     * receipts for every session. The value chatType becomes the chattype of each receipt.
     */
    private void sendPendingMessages(List<IMChatMsgModel> list, int chatType) {
        // An empty list skips saving and publishing, but the map is still cleared at the end, so
        // ids recorded for receipts that were not sent are not carried into a later call.
        if (list.size() > 0) {
            int insertResult = IMMessageDao.saveMessages(list, userId);
            if (insertResult > 0) {
                MqttConnection conn = FrmMqttService.getConnection();
                if (conn != null && conn.isConnected()) {
                    IMChatMsgModel model;
                    for (Map.Entry<String, String> itr : sessionMessageIds.entrySet()) {
                        String key = itr.getKey();
                        String value = itr.getValue();
                        // The key is split back into its two parts, so for group and room sessions
                        // the sender is the contact's userid and the receiver is the group or room
                        // id.
                        String sender = key.split("\\|")[0];
                        String receiver = key.split("\\|")[1];
                        // One model per session is reused for all of its batches, with msgid
                        // replaced before each publish.
                        model = new IMChatMsgModel();
                        model.sender_userid = sender;
                        model.receiver_userid = receiver;
                        model.chattype = "" + chatType;
                        model.sendtime = "";
                        String[] msgId = value.split("\\|");
                        int total = msgId.length;
                        // With 120 ids and batchSize 50, pageCount is 2 and j runs 0 to 2, giving
                        // receipts of 50, 50 and 20 ids; 100 ids give pageCount 1, two receipts.
                        int pageCount = (total - 1) / batchSize;
                        // With at most batchSize ids, pageCount is 0 and the stored joined string
                        // is sent unchanged.
                        if (pageCount > 0) {
                            for (int j = 0; j <= pageCount; j++) {
                                String msgId2 = "";
                                for (int k = 0; k < batchSize; k++) {
                                    int index = batchSize * j + k;
                                    if (index >= msgId.length) {
                                        break;
                                    }
                                    else {
                                        // The first id of a batch starts the string, so the result
                                        // has no leading |.
                                        if ("".equals(msgId2)) {
                                            msgId2 = msgId[index];
                                        }
                                        else {
                                            msgId2 = msgId2 + "|" + msgId[index];
                                        }
                                    }
                                }
                                model.msgid = msgId2;
                                sendMessageToMqtt(model, conn);
                            }
                        }
                        else {
                            model.msgid = value;
                            sendMessageToMqtt(model, conn);
                        }
                    }
                }
            }
        }

        // 消息回取后，清空sessionId记录
        sessionMessageIds.clear();
    }

    @Override
    public Object execute() {
        // Gathers the models of all three kinds only to decide whether to show a notification.
        List<IMChatMsgModel> list = new ArrayList<IMChatMsgModel>();
        // 获取离线消息；包括点对点聊天、组聊天、会议室的离线消息。
        for (int i = 0; i < 3; i++) {
            // The loop index doubles as the chat type: 0 one-to-one, 1 group, 2 room. It is passed
            // as text to parseMessages and as a number to sendPendingMessages.
            String app = i == 0 ? "getofflinemessages"
                    : i == 1 ? "getgroupofflinemessages" : "getroomofflinemessages";
            String url = IMUserHelper.buildRequestUrl(app, userId);
            if (topCount > 0) {
                url = url + "&top=" + topCount;
            }
            String xml = HttpUtil.getString(url);

            List<IMChatMsgModel> modelList = parseMessages(xml, i + "", userId);
            if (modelList == null) {
                // A failed kind skips the remaining kinds and returns false, but the earlier kinds
                // have already been saved and acknowledged.
                return false;
            }
            else {
                // 批量入库，mqtt服务已连接时回执给Mqtt
                sendPendingMessages(modelList, i);
                list.addAll(modelList);
            }
        }

        if (list.size() > 0) {
            if (!isAppInForeground(AppUtil.getApplicationContext())) {
                IMChatUtils.showUnreadNotification();
            }
        }
        return true;
    }

    /**
     * Compares the package of the top activity in the most recent task with this app's package; an
     * empty task list gives false.
     */
    private boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        String runningActivity = tasks.isEmpty() ? null : tasks.get(0).topActivity.getPackageName();
        if (!TextUtils.isEmpty(runningActivity)
                && runningActivity.equals(context.getPackageName())) {
            return true;
        }
        return false;
    }

}
