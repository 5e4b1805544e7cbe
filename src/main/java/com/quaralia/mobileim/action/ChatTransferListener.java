/*
 * Drives downloads of chat attachments and reflects their progress in the message store.
 * downloadFile builds a task, registers this object as a listener and remembers the message and
 * task under the manager's task id. The start, error and finish callbacks look those entries up,
 * write a file state to the database and broadcast the row id. Finish also saves a download record
 * and, for one-to-one chats, sends a receipt. Pause and percent are ignored.
 */
package com.quaralia.mobileim.action;

import android.content.Context;

import com.quaralia.frame.core.download.DownloadListener;
import com.quaralia.frame.core.download.DownloadTask;
import com.quaralia.frame.core.download.DownloadTaskManager;
import com.quaralia.mobileim.data.IMMessageDao;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileoa.action.DownloadAction;

import java.util.HashMap;

public class ChatTransferListener implements DownloadListener {
	private ImMessageSender notifier;
	private Context context;
	/**
	 * Two entries per task: the bare task id as key maps to the message model, and the id plus "_"
	 * maps to the DownloadTask. Both are removed on finish or error.
	 */
	private HashMap<String, Object> pendingTasks = new HashMap<String, Object>();

	public ChatTransferListener(Context context) {
		this.context = context;
		this.notifier = new ImMessageSender(context);
	}

	public void downloadFile(IMChatMsgModel model) {
		String fileName = IMChatUtils.extractContent(model.content);
		String downloadUrl = IMChatUtils.getDownloadUrl(context, model);
		String localSavePath = IMChatUtils.getImCachePath();
		DownloadTask task = new DownloadTask();
		task.fileName = fileName;
		task.downloadUrl = downloadUrl;
		task.category = "微消息";
		task.state = 0;
		// A trailing slash is dropped so saveDir has none, e.g. "/cache/im/" becomes "/cache/im".
		if (localSavePath.endsWith("/")) {
			localSavePath = localSavePath.substring(0, localSavePath.length() - 1);
		}
		task.saveDir = localSavePath;
		task.fileSize = model.filesize;
		DownloadTaskManager mgr = DownloadTaskManager.getInstance(context);
		mgr.addListener(this);
		mgr.addTask(task, true);
		// The id is read after addTask returns, and both map keys are built from it.
		long taskId = task.taskId;
		pendingTasks.put(taskId + "", model);
		pendingTasks.put(taskId + "_", task);
	}

	@Override
	public void onError(long taskId, String message) {
		IMChatMsgModel model = (IMChatMsgModel) pendingTasks.get(taskId + "");
		// A non-negative rowid updates by row. Otherwise the row is found by msgid, and the id it
		// returns is stored so the broadcast below carries a real row id.
		if (model.rowid >= 0) {
			IMMessageDao.updateFileStateById(model.rowid + "", "2");
		} else {
			int id = IMMessageDao.updateFileStateByMsgId(model.msgid, "2");
			if (id > -1) {
				model.rowid = id;
			}
		}
		notifier.broadcastId(model.rowid);
		pendingTasks.remove(taskId + "");
		pendingTasks.remove(taskId + "_");
	}

	@Override
	public void onFinish(long taskId, String savePath) {
		IMChatMsgModel model = (IMChatMsgModel) pendingTasks.get(taskId + "");
		if (model.rowid >= 0) {
			// A download record is saved only for file messages, and only those send a receipt.
			if (IMChatUtils.isFileMessage(model.content)) {
				DownloadTask task = (DownloadTask) pendingTasks
						.get(taskId + "_");
				if (task != null) {
					DownloadAction action = new DownloadAction(context);
					task.taskId = taskId;
					task.state = 4;
					task.filePath = savePath;
					task.recordId = action.getRecordId(task.fileName);
					action.saveRecord(task);
				}
				// 只有个人才需要发文件接收情况给对方
				if ("0".equals(model.chattype)) {
					notifier.sendFileReport(model.msgid, model.sender_userid);
				}
			}
			IMMessageDao.updateFileStateById(model.rowid + "", "3");
		} else {
			int id = IMMessageDao.updateFileStateByMsgId(model.msgid, "3");
			if (id > -1) {
				model.rowid = id;
			}
		}

		notifier.broadcastId(model.rowid);
		pendingTasks.remove(taskId + "");
		pendingTasks.remove(taskId + "_");
	}

	@Override
	public void onPause(long taskId) {
	}

	@Override
	public void onPercent(long taskId, int totalSize, int transferred) {

	}

	@Override
	public void onStart(long taskId, int size) {
		IMChatMsgModel model = (IMChatMsgModel) pendingTasks.get(taskId + "");
		// When the row id is not yet known, only the database is updated and no broadcast is sent.
		if (model.rowid >= 0) {
			// 先保存，再发通知
			IMMessageDao.updateFileStateById(model.rowid + "", "4");
			notifier.broadcastId(model.rowid);
		} else {
			IMMessageDao.updateFileStateByMsgId(model.msgid, "4");
		}

	}
}
