package com.quaralia.mobileim.actys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.utils.DialogUtils;
import com.quaralia.frame.core.utils.IMNotifyUtils;
import com.quaralia.mobileim.action.ChatMessageTags;
import com.quaralia.mobileim.action.IMChatUtils;
import com.quaralia.mobileim.action.ImMessageSender;
import com.quaralia.mobileim.action.MessageReceiver;
import com.quaralia.mobileim.action.UIDataReceiver;
import com.quaralia.mobileim.adapter.ChatRecordAdapter;
import com.quaralia.mobileim.data.IMMessageDao;
import com.quaralia.mobileim.data.IMUserHelper;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileim.task.SaveChatMsgTask;
import com.quaralia.mobileoa.action.DownloadAction;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.frgs.FrmMainTabbarFragment;
import com.quaralia.mobileoa.utils.MOABaseInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The conversation screen (extras type, fromSequenceId, fromName): the messages (loaded by
 * SaveChatMsgTask, earlier ones on a pull), marked read; a text box with a send button and a file
 * button; a tap on a received file downloads or opens it, a long press copies or forwards a message.
 * The title bar's right text opens the history, for a group or room its right image the members.
 */
public class IMChattingActivity extends MOABaseActivity implements MessageReceiver {

	/**
	 * Request code of the file picker, checked in onActivityResult.
	 */
	private static final int PICK_FILE = 1;

	private String type;
	private String fromSequenceId;
	private String mySequenceId;
	private final List<IMChatMsgModel> messages = new ArrayList<IMChatMsgModel>();
	private ChatRecordAdapter adapter;
	private ListView listView;
	private SwipeRefreshLayout refreshLayout;
	private EditText input;
	private ImMessageSender sender;
	private final UIDataReceiver receiver = new UIDataReceiver();

	/** Sends a message forwarded by IMChatUtils.forwardMessage: what 7 a text, else an image, file or voice. */
	private final Handler forwardHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			IMChatMsgModel model = (IMChatMsgModel) msg.obj;
			// Saved under this user before it is sent or uploaded.
			IMMessageDao.saveMessage(model, mySequenceId);
			if (msg.what == 7) {
				sender.sendChatMessage(model, 0);
			} else {
				// The model's chattype is used, not this screen's type.
				IMChatUtils.uploadFileMessage(model, mySequenceId, getApplicationContext(), model.chattype);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getNbBar().setNBTitle(getIntent().getStringExtra("fromName"));
		setLayout(R.layout.im_chatting_activity);
		type = getIntent().getStringExtra("type");
		fromSequenceId = getIntent().getStringExtra("fromSequenceId");
		mySequenceId = IMUserHelper.getCurrentSequenceId();
		sender = new ImMessageSender(this);
		listView = (ListView) findViewById(R.id.im_chat_lv);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.im_chat_refresh);
		input = (EditText) findViewById(R.id.im_chat_input);
		adapter = new ChatRecordAdapter(this, messages, mySequenceId);
		listView.setAdapter(adapter);

		getNbBar().nbRightText.setText("记录");
		getNbBar().nbRightText.setVisibility(View.VISIBLE);
		// Type "0" is a one-to-one chat. Groups and rooms get the members button.
		if (!"0".equals(type)) {
			getNbBar().nbRight.setImageResource(R.drawable.img_man_head_bg);
			getNbBar().nbRight.setVisibility(View.VISIBLE);
			getNbBar().nbRight.setOnClickListener(v -> startActivity(new Intent(this, IMGroupsMemberActivity.class)
					.putExtra("groupId", fromSequenceId).putExtra("type", type)));
		}
		findViewById(R.id.im_chat_send).setOnClickListener(v -> sendText());
		findViewById(R.id.im_chat_file).setOnClickListener(v -> startActivityForResult(
				new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), PICK_FILE));
		// A pull loads the messages before the first one shown. With none shown, it loads like the
		// opening.
		refreshLayout.setOnRefreshListener(() -> load(messages.isEmpty() ? null : messages.get(0)));
		listView.setOnItemClickListener((parent, view, position, id) -> openFile(messages.get(position)));
		listView.setOnItemLongClickListener((parent, view, position, id) -> {
			final IMChatMsgModel model = messages.get(position);
			// Only kinds with kind % 4 == 0, which openFile leaves alone, can be copied.
			final String[] items = IMChatUtils.getMessageType(model, mySequenceId) % 4 == 0
					? new String[] { "复制", "转发" } : new String[] { "转发" };
			DialogUtils.showItemsDialog(this, null, true, items, (dialog, which) -> {
				if ("复制".equals(items[which])) {
					IMChatUtils.copy(model.content, this);
				} else {
					IMChatUtils.forwardMessage(this, model, forwardHandler);
				}
			});
			return true;
		});
		// Registered before the first load, so a message arriving during it is not missed.
		// onDestroy unregisters it.
		IMChatUtils.registerDataReceiver(receiver, this);
		load(null);
	}

	/** Loads the messages the screen opens with (anchor null) or those before the anchor. */
	@SuppressWarnings("unchecked")
	private void load(final IMChatMsgModel anchor) {
		SaveChatMsgTask task = new SaveChatMsgTask();
		task.userId = mySequenceId;
		task.receiverId = fromSequenceId;
		// Throws NumberFormatException when the type extra is missing or not a number.
		task.chatType = Integer.parseInt(type);
		task.msgModel = anchor;
		// Runs on the main thread through BaseTask, so the list and views may be touched here.
		task.callback = result -> {
			List<IMChatMsgModel> list = (List<IMChatMsgModel>) result;
			refreshLayout.setRefreshing(false);
			if (anchor == null) {
				messages.clear();
			}
			// Earlier messages go in front. The opening load replaces the list first.
			messages.addAll(0, list);
			adapter.notifyDataSetChanged();
			// The opening load scrolls to the newest message. A pull of 20 keeps the old first
			// message in view, now at position 20.
			listView.setSelection(anchor == null ? messages.size() - 1 : list.size());
			markRead(list);
		};
		task.start();
	}

	/** Reports the unread ones of list read and marks the conversation read. */
	private void markRead(List<IMChatMsgModel> list) {
		for (IMChatMsgModel model : list) {
			// isshow "0" marks a message not read yet. Only these are reported.
			if ("0".equals(model.isshow)) {
				IMChatUtils.uploadToRoom(model, mySequenceId, sender);
			}
		}
		// The whole conversation is marked read in the database, not just list.
		IMMessageDao.markMessagesRead(type, fromSequenceId);
		IMNotifyUtils.cancelNotification(fromSequenceId, type, this);
		if (FrmMainTabbarFragment.mainTabbarFragment != null) {
			// The tab's unread count is refreshed after the database is marked.
			FrmMainTabbarFragment.mainTabbarFragment.changeTips(MOABaseInfo.needWXX(),
					IMMessageDao.countUnreadMessages() + "");
		}
	}

	/** A new message of the user in this conversation, saved and shown. */
	private IMChatMsgModel newMessage(String content, String msgtype, String filesize) {
		IMChatMsgModel model = IMChatUtils.createMessage(mySequenceId, fromSequenceId, type);
		model.content = content;
		model.msgtype = msgtype;
		model.filesize = filesize;
		// Saved and shown first. The caller then sends or uploads it.
		IMMessageDao.saveMessage(model, mySequenceId);
		messages.add(model);
		adapter.notifyDataSetChanged();
		listView.setSelection(messages.size() - 1);
		return model;
	}

	private void sendText() {
		String text = input.getText().toString();
		// Blank text sends nothing and keeps the box. Other text is sent untrimmed.
		if (text.trim().length() > 0) {
			input.setText("");
			sender.sendChatMessage(newMessage(text, "0", ""), 0);
		}
	}

	/** A picked file is sent as an image message (by its extension) or as a file message. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_FILE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			String path = data.getData().getPath();
			// Case-insensitive, and the whole path must end with the extension, so "IMG.JPG"
			// counts.
			boolean image = path.toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|bmp)");
			String content = image ? ChatMessageTags.MsgTagPairs.imageStartTag + path + ChatMessageTags.MsgTagPairs.imageEndTag
					: ChatMessageTags.MsgTagPairs.fileStartTag + path + ChatMessageTags.MsgTagPairs.fileEndTag;
			// Images get msgtype "0" and other files "1". The size is in bytes, "0" when the file
			// cannot be read.
			IMChatMsgModel model = newMessage(content, image ? "0" : "1", new File(path).length() + "");
			IMChatUtils.uploadFileMessage(model, mySequenceId, this, type);
		}
	}

	/** A received image, file or voice not yet downloaded is downloaded; any other is opened. */
	private void openFile(IMChatMsgModel model) {
		int kind = IMChatUtils.getMessageType(model, mySequenceId);
		if (kind % 4 == 0) {
			return;
		}
		// Filestate "3" and "4" count as downloaded. Sent messages (kind 4 and up) are always
		// opened.
		if (kind < 4 && !"3".equals(model.filestate) && !"4".equals(model.filestate)) {
			IMChatUtils.enqueueMessage(model, getApplicationContext());
		} else {
			new DownloadAction(this).openFile(IMChatUtils.getLocalPath(model.content));
		}
	}

	/** Send states, file states and new messages of this conversation. */
	@Override
	public void receiveMessageAction(Context context, Intent intent) {
		String msgId = intent.getStringExtra("msgId");
		int id = intent.getIntExtra("id", -1);
		for (IMChatMsgModel model : messages) {
			// Matches by message id, or by row id when the id extra is set. && binds tighter than
			// ||.
			if (msgId != null && msgId.equals(model.msgid) || id >= 0 && id == model.rowid) {
				if (intent.getStringExtra("sendState") != null) {
					model.issend = intent.getStringExtra("sendState");
				}
				// The file state is read from the database, not from the intent.
				Object fileState = IMMessageDao.getMessageInfo(model.msgid).get("FileState");
				if (fileState != null) {
					model.filestate = fileState.toString();
				}
				adapter.notifyDataSetChanged();
				return;
			}
		}
		// Not on screen, so its conversation is looked up in the database.
		Map<String, Object> info = IMMessageDao.getMessageInfo(msgId);
		// Called on fromSequenceId, so a message without a row just fails the test.
		if (fromSequenceId.equals(info.get("SessionId")) && type.equals(info.get("ChatType"))) {
			// A message of this conversation not shown yet: the messages from the first shown on
			// are read again, so one sent earlier than the last shown takes its place too.
			List<IMChatMsgModel> shown = messages.isEmpty()
					? IMMessageDao.fetchUnreadMessages(mySequenceId, fromSequenceId, Integer.parseInt(type))
					: IMMessageDao.getMsgsByMsgId(fromSequenceId, Integer.MAX_VALUE, messages.get(0).msgid, 1, type);
			// The first shown message goes back in front: shown [A,B] and a reload of [B,N] give
			// [A,B,N]. With none shown, nothing is added.
			shown.addAll(0, messages.subList(0, Math.min(1, messages.size())));
			messages.clear();
			messages.addAll(shown);
			adapter.notifyDataSetChanged();
			listView.setSelection(messages.size() - 1);
			// markRead reports only those in shown with isshow "0".
			markRead(shown);
		}
	}

	/** The title bar's right text: the history of this conversation. */
	@Override
	public void onNBRight() {
		startActivity(new Intent(this, IMChatRecordActivity.class).putExtras(getIntent()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While this screen is in front, the open conversation is stored: the id alone for type
		// "0", otherwise id and type, e.g. "1005_2".
		PrefUtil.setConfigValue("IMConfigKeys_IsChatTo", "0".equals(type) ? fromSequenceId : fromSequenceId + "_" + type);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared as soon as the screen leaves the foreground.
		PrefUtil.removeConfigValue("IMConfigKeys_IsChatTo");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerDataReceiver in onCreate.
		IMChatUtils.unregisterDataReceiver(receiver, this);
		adapter.release();
	}
}
