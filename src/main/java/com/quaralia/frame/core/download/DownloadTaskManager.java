/*
 * Keeps every task in one map keyed by task id and runs each download on a pool of three threads.
 * addTask registers a task and startTask marks it downloading and queues it; the worker streams
 * into the .part file, renames it over the target and records path and state on the task. Every
 * listener event is posted to the main thread.
 */
package com.quaralia.frame.core.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs downloads on worker threads (three at a time) and tells the listeners, on the main thread,
 * how each goes. A file is written to a ".part" file first and renamed when complete.
 */
public class DownloadTaskManager {

	private static final String TAG = "DownloadTaskManager";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * Created on the first getInstance call, under the class lock, and kept for the life of the
	 * process.
	 */
	private static DownloadTaskManager instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Copy-on-write, so listeners can be added from any thread while events are being delivered.
	 */
	private final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();
	/**
	 * Insertion-ordered; addTask and startTask read and change it, and the state of its tasks,
	 * only while holding this map's lock.
	 */
	private final Map<Long, DownloadTask> tasks = new LinkedHashMap<Long, DownloadTask>();
	/**
	 * Ids start at 1, so 0 can mean "no id yet" in addTask.
	 */
	private final AtomicLong nextId = new AtomicLong(1);

	public static synchronized DownloadTaskManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadTaskManager();
		}
		return instance;
	}

	private DownloadTaskManager() {
	}

	/** Adds a listener (a listener already added is not added twice). */
	public void addListener(DownloadListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Registers the task, giving it a task id when it has none (the id is set when this returns).
	 *
	 * @param autoStart start downloading now; otherwise the task waits for {@link #startTask}
	 */
	public void addTask(DownloadTask task, boolean autoStart) {
		synchronized (tasks) {
			// A task that already has an id keeps it; adding another task with that id replaces
			// the earlier entry, and the state is reset to waiting either way.
			if (task.taskId == 0) {
				task.taskId = nextId.getAndIncrement();
			}
			task.state = DownloadTask.STATE_WAITING;
			tasks.put(task.taskId, task);
		}
		if (autoStart) {
			startTask(task.taskId);
		}
	}

	/** Starts a waiting task. */
	public void startTask(long taskId) {
		final DownloadTask task;
		synchronized (tasks) {
			task = tasks.get(taskId);
			// Unknown ids and tasks already downloading are ignored; the state is changed under
			// the lock, so two quick calls cannot queue the same task twice.
			if (task == null || task.state == DownloadTask.STATE_DOWNLOADING) {
				return;
			}
			task.state = DownloadTask.STATE_DOWNLOADING;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				download(task);
			}
		});
	}

	private void download(final DownloadTask task) {
		final long taskId = task.taskId;
		HttpURLConnection conn = null;
		File part = null;
		try {
			File dir = new File(task.saveDir);
			if (!dir.isDirectory() && !dir.mkdirs()) {
				throw new IOException("cannot create " + dir);
			}
			File target = new File(dir, task.fileName);
			part = new File(dir, task.fileName + ".part");

			conn = (HttpURLConnection) new URL(task.downloadUrl).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setInstanceFollowRedirects(true);
			// This call sends the request; with redirects followed, the code checked is that of
			// the final response.
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code);
			}
			int length = conn.getContentLength();
			// Content length is -1 when the server sends none; then the task's fileSize text is
			// used, and a null, blank or non-numeric value leaves the total at -1.
			if (length < 0) {
				length = parseSize(task.fileSize);
			}
			final int total = length;
			post(new Event() {
				@Override
				void fire(DownloadListener l) {
					l.onStart(taskId, total);
				}
			});

			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			int transferred = 0;
			long lastReport = 0;
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					transferred += n;
					long now = System.currentTimeMillis();
					// Progress is posted at most every 300 ms; lastReport starts at 0, so the
					// first chunk read is always reported.
					if (now - lastReport >= 300) {
						lastReport = now;
						final int done = transferred;
						post(new Event() {
							@Override
							void fire(DownloadListener l) {
								l.onPercent(taskId, total, done);
							}
						});
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// Only once the stream is fully written and closed does the part file replace an older
			// file of the same name, so a broken download never leaves a partial file under the
			// final name.
			if (target.exists() && !target.delete()) {
				throw new IOException("cannot replace " + target);
			}
			if (!part.renameTo(target)) {
				throw new IOException("cannot write " + target);
			}
			final int done = transferred;
			final String savePath = target.getAbsolutePath();
			task.filePath = savePath;
			task.state = DownloadTask.STATE_FINISHED;
			post(new Event() {
				@Override
				void fire(DownloadListener l) {
					// A last onPercent with the full count comes before onFinish, since the
					// throttled reports may have skipped the final chunks.
					l.onPercent(taskId, total, done);
					l.onFinish(taskId, savePath);
				}
			});
		} catch (IOException | RuntimeException e) {
			Log.w(TAG, "download " + task.downloadUrl + " failed: " + e);
			if (part != null) {
				part.delete();
			}
			task.state = DownloadTask.STATE_ERROR;
			// String.valueOf turns a null exception message into the text "null".
			final String message = String.valueOf(e.getMessage());
			post(new Event() {
				@Override
				void fire(DownloadListener l) {
					l.onError(taskId, message);
				}
			});
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static int parseSize(String size) {
		try {
			return Integer.parseInt(size.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** A listener call, made on the main thread for every listener. */
	private abstract static class Event {
		abstract void fire(DownloadListener listener);
	}

	private void post(final Event event) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (DownloadListener listener : new ArrayList<DownloadListener>(listeners)) {
					try {
						event.fire(listener);
					} catch (RuntimeException e) {
						// One failing listener must not keep the others from being told.
						Log.e(TAG, "listener failed", e);
					}
				}
			}
		});
	}
}
