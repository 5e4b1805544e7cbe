package com.quaralia.frame.core.download;

/**
 * Told, on the main thread, how the downloads of a {@link DownloadTaskManager} go.
 */
public interface DownloadListener {

	/** The download began; size is the file's length in bytes (-1 when unknown). */
	void onStart(long taskId, int size);

	/** Progress: bytes transferred of totalSize (-1 when unknown). */
	void onPercent(long taskId, int totalSize, int transferred);

	/** The download was paused. */
	void onPause(long taskId);

	/** The file is complete at savePath. */
	void onFinish(long taskId, String savePath);

	/** The download failed. */
	void onError(long taskId, String message);
}
