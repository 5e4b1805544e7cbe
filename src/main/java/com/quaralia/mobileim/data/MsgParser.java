/*
 * Turns the JSON text of outgoing IM requests into IMChatMsgModel records, and pulls ids out of
 * removal notices. The branch is chosen by the literal prefix of the raw text, so the envelope key
 * must be the very first characters with no leading whitespace, while the JSONObject parsed from
 * the same text supplies the values. chattype is 0 for chat and filetrans, 1 for group chat and
 * group file sharing, and 2 for room chat and room file sharing; msgtype is 1 for the file
 * branches and 0 otherwise. The model parsers return null on any exception, while the removal
 * parsers return empty strings.
 */
package com.quaralia.mobileim.data;

import com.quaralia.mobileim.model.IMChatMsgModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * desc   : 消息解析类
 */
public class MsgParser {
    /**
     * Every branch narrows object to the inner request, so the id read after the branches comes
     * from that request; a missing key in any branch throws a JSONException, and the method
     * returns null.
     */
    public static IMChatMsgModel parseSendMessage(String message) {
        IMChatMsgModel chatModel = new IMChatMsgModel();
        try {
            JSONObject object = new JSONObject(message);
            if (message.startsWith("{\"chat\":")) {//单聊
                object = object.getJSONObject("chat").getJSONObject("sendmessage");
                chatModel.content = object.getString("content");
                chatModel.receiver_userid = object.getString("receiver");
                chatModel.sender_userid = object.getString("sender");
                chatModel.sendtime = object.getString("sendtime");
                chatModel.chattype = "0";
                chatModel.msgtype = "0";
            }
            else if (message.startsWith("{\"filetrans\":")) {//文件发送
                object = object.getJSONObject("filetrans").getJSONObject("sendfile");
                // For file sends the file name is stored as content, and filestate starts at 1.
                chatModel.content = object.getString("filename");
                chatModel.receiver_userid = object.getString("receiver");
                chatModel.filesize = object.getString("filesize");
                chatModel.sender_userid = object.getString("sender");
                chatModel.sendtime = object.getString("sendtime");
                chatModel.filestate = "1";
                chatModel.msgtype = "1";
                chatModel.chattype = "0";
            }
            else if (message.startsWith("{\"groupchat\":")) {//群组聊天
                object = object.getJSONObject("groupchat").getJSONObject("sendmessage");
                chatModel.content = object.getString("content");
                // For group and room messages, receiver_userid holds the group or room id, not a
                // user id.
                chatModel.receiver_userid = object.getString("groupid");
                chatModel.sender_userid = object.getString("sender");
                chatModel.sendtime = object.getString("sendtime");
                chatModel.msgtype = "0";
                chatModel.chattype = "1";
            }
            else if (message.startsWith("{\"roomchat\":")) {//会议室聊天
                object = object.getJSONObject("roomchat").getJSONObject("sendmessage");
                chatModel.content = object.getString("content");
                chatModel.receiver_userid = object.getString("roomid");
                chatModel.sender_userid = object.getString("sender");
                chatModel.sendtime = object.getString("sendtime");
                chatModel.msgtype = "0";
                chatModel.chattype = "2";
            }
            else if (message.startsWith("{\"groupsharefiles\":")) {//群组文件共享
                object = object.getJSONObject("groupsharefiles").getJSONObject("uploadfile");
                chatModel.content = object.getString("filename");
                chatModel.receiver_userid = object.getString("groupid");
                chatModel.filesize = object.getString("filesize");
                // Share-file uploads name the sender memberid and the time uploadtime, so these
                // keys differ from the other branches.
                chatModel.sender_userid = object.getString("memberid");
                chatModel.sendtime = object.getString("uploadtime");
                chatModel.filestate = "1";
                chatModel.msgtype = "1";
                chatModel.chattype = "1";
            }
            else if (message.startsWith("{\"roomsharefiles\":")) {//会议室文件共享
                object = object.getJSONObject("roomsharefiles").getJSONObject("uploadfile");
                chatModel.content = object.getString("filename");
                chatModel.receiver_userid = object.getString("roomid");
                chatModel.filesize = object.getString("filesize");
                chatModel.sender_userid = object.getString("memberid");
                chatModel.sendtime = object.getString("uploadtime");
                chatModel.filestate = "1";
                chatModel.msgtype = "1";
                chatModel.chattype = "2";
            }
            // Read after the branches so that every message type takes its id from the same place
            // in its request object.
            chatModel.msgid = object.getString("id");
            // Slashes in the send time become dashes, so the value matches the yyyy-MM-dd form
            // that DateUtil's comparisons expect.
            if (chatModel.sendtime.contains("/")) {
                chatModel.sendtime = chatModel.sendtime.replace("/", "-");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            chatModel = null;
        }
        return chatModel;
    }

    /**
     * Handles uploaded objects in chat, group chat and room chat. Only the receiver key and
     * chattype differ per branch; the other fields are read from the shared uploadsuperobject
     * keys, with superobjectcode stored as content.
     */
    public static IMChatMsgModel parseUploadSuperObject(String message) {
        IMChatMsgModel chatModel = new IMChatMsgModel();
        try {
            JSONObject object = new JSONObject(message);
            if (message.startsWith("{\"chat\":")) {//单聊图片
                object = object.getJSONObject("chat")
                        .getJSONObject("uploadsuperobject");
                chatModel.receiver_userid = object.getString("receiver");
                chatModel.chattype = "0";
            }
            else if (message.startsWith("{\"groupchat\":")) {//群聊图片
                object = object.getJSONObject("groupchat")
                        .getJSONObject("uploadsuperobject");
                chatModel.receiver_userid = object.getString("groupid");
                chatModel.chattype = "1";
            }
            else if (message.startsWith("{\"roomchat\":")) {//讨论组图片
                object = object.getJSONObject("roomchat")
                        .getJSONObject("uploadsuperobject");
                chatModel.receiver_userid = object.getString("roomid");
                chatModel.chattype = "2";
            }
            chatModel.msgid = object.getString("id");
            chatModel.content = object.getString("superobjectcode");
            chatModel.sender_userid = object.getString("sender");
            chatModel.sendtime = object.getString("sendtime");
            chatModel.msgtype = "0";
            if (chatModel.sendtime.contains("/")) {
                chatModel.sendtime = chatModel.sendtime.replace("/", "-");
            }
            // Parsing and formatting again normalizes the time: 9:5:3 comes back as 09:05:03, and
            // any text after the seconds is dropped because parse(String) stops once the pattern
            // is met. If parsing fails, date stays null and format throws, which the outer catch
            // turns into a null result.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                date = sf.parse(chatModel.sendtime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            chatModel.sendtime = sf.format(date);
            chatModel.filestate = "1";
        }
        catch (Exception e) {
            e.printStackTrace();
            chatModel = null;
        }

        return chatModel;
    }

    /**
     * Returns the room id from a removeroom notice under rooms, or the group id from a removegroup
     * notice under groups; any other prefix, or a parse failure, leaves the empty string.
     */
    public static String parseRemovedRoomId(String message) {
        String roomid = "";
        try {
            JSONObject object = new JSONObject(message);
            if (message.startsWith("{\"rooms\":")) {//移除群聊会话消息
                roomid = object.getJSONObject("rooms").getJSONObject("removeroom")
                        .getString("roomid").toString();
            }
            else if (message.startsWith("{\"groups\":")) {//移除讨论组会话消息
                roomid = object.getJSONObject("groups").getJSONObject("removegroup")
                        .getString("groupid").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return roomid;
    }

    /**
     * Always returns a two-element array: the container id, then the member id, each empty when
     * not found. If the id is read but memberid is missing, the id is kept and the member stays
     * empty.
     */
    public static String[] parseRemovedMember(String message) {
        String id = "";
        String userid = "";
        try {
            JSONObject object = new JSONObject(message);
            if (message.startsWith("{\"rooms\":")) {//群聊成员被删除消息
                object = object.getJSONObject("rooms").getJSONObject("removeroommember");
                id = object.getString("roomid").toString();
                userid = object.getString("memberid").toString();
            }
            else if (message.startsWith("{\"groups\":")) {//讨论组成员被删除消息
                object = object.getJSONObject("groups")
                        .getJSONObject("removegroupmember");
                id = object.getString("groupid").toString();
                userid = object.getString("memberid").toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String[]{id, userid};
    }
}
