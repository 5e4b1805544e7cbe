package com.quaralia.mobileoa.action;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.frame.core.download.DownloadListener;
import com.quaralia.frame.core.download.DownloadTask;
import com.quaralia.frame.core.download.DownloadTaskManager;
import com.quaralia.frame.core.storage.DbHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Downloads files (attachments) into the app's storage through DownloadTaskManager, keeps a
 * download record of each finished file, and opens the finished file when asked.
 */
public class DownloadAction implements DownloadListener {

	/** The record table; one row per downloaded file name. */
	private static final String TABLE = "MOA_DownloadRecord";

	private final Context context;
	/**
	 * Bound to the main looper, so record writes, toasts and opening a file run on the UI thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** Tasks started by this action, by task id, with whether to open the file when done. */
	private final Map<Long, DownloadTask> tasks = new HashMap<Long, DownloadTask>();
	private final Map<Long, Boolean> openWhenDone = new HashMap<Long, Boolean>();
	/**
	 * This instance registers with the shared manager once, on its first download.
	 */
	private boolean listening;

	public DownloadAction(Context context) {
		this.context = context;
	}

	/** The folder downloads are saved in (no trailing slash). */
	public static String getDownloadDir() {
		String dir = AppUtil.getStoragePath() + "/download";
		// The folder is created on every lookup, so it exists even after storage was cleared. The
		// mkdirs result is not checked.
		new File(dir).mkdirs();
		return dir;
	}

	/**
	 * Starts downloading url as fileName.
	 *
	 * @param category the kind of file (the attachment list's type), kept in the record
	 * @param open     open the file once it is downloaded
	 */
	public void download(String url, String fileName, String category, boolean open) {
		if (TextUtils.isEmpty(url)) {
			ToastUtil.show(context, "下载地址错误");
			return;
		}
		if (TextUtils.isEmpty(fileName)) {
			// Without a name, the URL's last path segment is used: ".../files/a.pdf?x=1" gives
			// "a.pdf". If there is none, a random UUID is used.
			fileName = Uri.parse(url).getLastPathSegment();
			if (TextUtils.isEmpty(fileName)) {
				fileName = UUID.randomUUID().toString();
			}
		}
		DownloadTask task = new DownloadTask();
		task.downloadUrl = url;
		task.fileName = fileName;
		task.category = category;
		task.state = DownloadTask.STATE_WAITING;
		task.saveDir = getDownloadDir();
		DownloadTaskManager mgr = DownloadTaskManager.getInstance(context);
		// The listener is added before the task, so callbacks for this task reach this instance.
		if (!listening) {
			mgr.addListener(this);
			listening = true;
		}
		mgr.addTask(task, true);
		// Both maps are guarded by tasks, the same lock the callbacks take when they remove
		// entries.
		synchronized (tasks) {
			tasks.put(task.taskId, task);
			openWhenDone.put(task.taskId, open);
		}
		ToastUtil.show(context, "开始下载");
	}

	/**
	 * The record id kept for fileName, or a new one when the file has no record yet.
	 */
	public String getRecordId(String fileName) {
		SQLiteDatabase db = getDatabase();
		Cursor cursor = db.rawQuery("select RecordId from " + TABLE + " where FileName = ?",
				new String[] { fileName == null ? "" : fileName });
		String recordId = null;
		if (cursor.moveToNext()) {
			recordId = cursor.getString(0);
		}
		cursor.close();
		// An empty stored id also counts as none. A fresh UUID is then returned, and nothing is
		// written here.
		return TextUtils.isEmpty(recordId) ? UUID.randomUUID().toString() : recordId;
	}

	/**
	 * Saves (or replaces) the download record of a task.
	 */
	public void saveRecord(DownloadTask task) {
		SQLiteDatabase db = getDatabase();
		String recordId = task.recordId;
		if (TextUtils.isEmpty(recordId)) {
			recordId = getRecordId(task.fileName);
		}
		ContentValues values = new ContentValues();
		values.put("RecordId", recordId);
		values.put("TaskId", task.taskId);
		values.put("FileName", task.fileName);
		values.put("FilePath", task.filePath);
		values.put("DownloadUrl", task.downloadUrl);
		values.put("FileSize", task.fileSize);
		values.put("Category", task.category);
		values.put("State", task.state);
		values.put("SaveTime", System.currentTimeMillis());
		// Delete then insert keeps one row per RecordId and refreshes its SaveTime.
		db.delete(TABLE, "RecordId = ?", new String[] { recordId });
		db.insert(TABLE, null, values);
	}

	/**
	 * The saved path of a downloaded file, or null when it has no record.
	 */
	public String getRecordPath(String fileName) {
		SQLiteDatabase db = getDatabase();
		Cursor cursor = db.rawQuery("select FilePath from " + TABLE + " where FileName = ?",
				new String[] { fileName == null ? "" : fileName });
		String path = null;
		if (cursor.moveToNext()) {
			path = cursor.getString(0);
		}
		cursor.close();
		return path;
	}

	private SQLiteDatabase getDatabase() {
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		// Runs on every access. "if not exists" makes every call after the first a no-op.
		db.execSQL("create table if not exists " + TABLE
				+ " (RecordId text primary key, TaskId integer, FileName text, FilePath text,"
				+ " DownloadUrl text, FileSize text, Category text, State integer, SaveTime integer)");
		return db;
	}

	/** Opens a file with an app that views its type. */
	public void openFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			ToastUtil.show(context, "打开失败，文件不存在！");
			return;
		}
		// getFileExtensionFromUrl takes URL form, hence Uri.fromFile. The extension is lowercased
		// so "PDF" finds the same type as "pdf".
		String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		String mime = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), mime == null ? "*/*" : mime);
		// NEW_TASK is set because context need not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (RuntimeException e) {
			ToastUtil.show(context, "没有可以打开该文件的应用");
		}
	}

	// The manager calls back on the main thread; handling is posted once more so that it always
	// runs after download() has noted the task.

	@Override
	public void onStart(long taskId, int size) {
	}

	@Override
	public void onPercent(long taskId, int totalSize, int transferred) {
	}

	@Override
	public void onPause(long taskId) {
	}

	@Override
	public void onFinish(final long taskId, final String savePath) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				DownloadTask task;
				boolean open;
				synchronized (tasks) {
					// Both entries are removed under one lock, so each task is finished at most
					// once.
					task = tasks.remove(taskId);
					Boolean o = openWhenDone.remove(taskId);
					open = o != null && o;
				}
				// Tasks started by another DownloadAction on the shared manager, or already
				// handled, are ignored.
				if (task == null) {
					return;
				}
				task.filePath = savePath;
				task.state = DownloadTask.STATE_FINISHED;
				// The record id already kept for this file name is reused, so a re-download
				// replaces that row.
				task.recordId = getRecordId(task.fileName);
				saveRecord(task);
				ToastUtil.show(context, "下载完成");
				if (open) {
					openFile(savePath);
				}
			}
		});
	}

	@Override
	public void onError(final long taskId, final String message) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				DownloadTask task;
				synchronized (tasks) {
					task = tasks.remove(taskId);
					openWhenDone.remove(taskId);
				}
				// Only tasks this instance started show the failure toast.
				if (task != null) {
					ToastUtil.show(context, TextUtils.isEmpty(message) ? "下载失败" : "下载失败：" + message);
				}
			}
		});
	}
}
