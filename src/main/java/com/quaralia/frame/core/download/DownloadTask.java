package com.quaralia.frame.core.download;

/**
 * One file to download: from downloadUrl into saveDir/fileName.
 */
public class DownloadTask {

	/**
	 * In DownloadTaskManager, addTask sets WAITING and startTask sets DOWNLOADING. The download
	 * then ends in FINISHED or ERROR.
	 */
	public static final int STATE_WAITING = 0;
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_PAUSED = 2;
	public static final int STATE_ERROR = 3;
	public static final int STATE_FINISHED = 4;

	/** Set by {@link DownloadTaskManager#addTask} when 0. */
	public long taskId;
	public String downloadUrl;
	/** Folder the file goes into (created when missing). */
	public String saveDir;
	public String fileName;
	/** Where the finished file is. */
	public String filePath;
	/** The expected size in bytes as text, as the message or server gives it ("" when unknown). */
	public String fileSize;
	/** A label for the kind of download (e.g. the module it belongs to). */
	public String category;
	/** One of the STATE_ values. */
	public int state = STATE_WAITING;
	/** Id of the download record the caller keeps for this file. */
	public String recordId;
}
