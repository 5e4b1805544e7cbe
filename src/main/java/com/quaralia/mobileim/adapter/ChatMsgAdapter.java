package com.quaralia.mobileim.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileim.action.ChatMessageTags;
import com.quaralia.mobileim.action.IMChatUtils;
import com.quaralia.mobileim.data.DateUtil;
import com.quaralia.mobileim.data.IMMessageDao;
import com.quaralia.mobileim.data.IMUserHelper;
import com.quaralia.mobileim.model.IMChatMsgModel;

import java.util.List;

/**
 * Rows of chat messages: with recent true a recent-chat row (the other side's or the group's name,
 * the last message, its time, the unread count), else a search-result row (sender, message, time).
 */
public class ChatMsgAdapter extends BaseAdapter {

	private final Activity activity;
	private final List<IMChatMsgModel> list;
	private final boolean recent;

	public ChatMsgAdapter(Activity activity, List<IMChatMsgModel> list, boolean recent) {
		this.activity = activity;
		this.list = list;
		this.recent = recent;
	}

	/** The activity the adapter was made with. */
	public Activity getActivity() {
		return activity;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.im_chat_msg_item, parent, false);
		}
		IMChatMsgModel model = list.get(position);
		String type = model.chattype;
		// yyyy-MM-dd HH:mm, without seconds and milliseconds
		String time = model.sendtime == null ? "" : model.sendtime.split("\\.")[0];
		// Cut to 16 characters, so a time with seconds, 19 characters, keeps only the date, hours
		// and minutes.
		if (time.length() > 16) {
			time = time.substring(0, 16);
		}
		String name;
		TextView unread = (TextView) convertView.findViewById(R.id.im_msg_unread);
		if (recent) {
			// In a one-to-one chat ("0") the peer is whichever side is not the signed-in user. In
			// a group chat it is the receiver, the group.
			String peer = "0".equals(type) && IMUserHelper.getCurrentSequenceId().equals(model.sender_userid)
					? model.receiver_userid : "0".equals(type) ? model.sender_userid : model.receiver_userid;
			name = IMMessageDao.getSenderOrGroupName(peer, type);
			time = DateUtil.formatMessageDate(time);
			// Counted now, so a conversation marked read shows at once.
			int count = IMMessageDao.countUnreadMessages(peer, type);
			// A count above 99 shows as "99+", and 0 hides the badge.
			unread.setText(count > 99 ? "99+" : count + "");
			unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		} else {
			// A search row names its sender as a user, whatever the chat type.
			name = IMMessageDao.getSenderOrGroupName(model.sender_userid, "0");
			unread.setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.im_msg_name)).setText(name);
		((TextView) convertView.findViewById(R.id.im_msg_content)).setText(summary(model));
		((TextView) convertView.findViewById(R.id.im_msg_time)).setText(time);
		return convertView;
	}

	/** The message as one line of text: images, files and voices by a label. */
	static String summary(IMChatMsgModel model) {
		String content = model.content == null ? "" : model.content;
		// A msgtype "1" message is a voice record or a file and gets only a label, never its raw
		// content.
		if ("1".equals(model.msgtype)) {
			return IMChatUtils.isRecordMessage(content) ? "[语音]" : "[文件]" + IMChatUtils.extractContent(content);
		}
		// Each pass replaces the first start tag through the first end tag with the label, so two
		// images give two labels.
		while (IMChatUtils.isImageMessage(content)) {
			int start = content.indexOf(ChatMessageTags.MsgTagPairs.imageStartTag);
			int end = content.indexOf(ChatMessageTags.MsgTagPairs.imageEndTag) + ChatMessageTags.MsgTagPairs.imageEndTag.length();
			content = content.substring(0, start) + "[图片]" + content.substring(end);
		}
		return content;
	}
}
