/*
 * Mutable record of one download, written by the download thread and read on the main thread, with
 * a byte-count formatter for display.
 */
package com.welmerex.gaea.client.manager;

/**
 * 一个下载任务。
 */
public class DownLoadInfo {
	public int transId_;
	public String fileName_ = "";
	/** 本地文件 */
	public String filePath_ = "";
	public long currentBytes_;
	/** 总长度，未知时为 0 */
	public long totalBytes_;
	/**
	 * Volatile because cancellation is set on the main thread and polled by the save loop on the
	 * download thread.
	 */
	public volatile boolean isCancel_;

	/** 如 "512KB/2.0MB" */
	public String getProgressInfo() {
		// An unknown total shows only the bytes received so far.
		if (totalBytes_ <= 0)
			return size(currentBytes_);
		return size(currentBytes_) + "/" + size(totalBytes_);
	}

	/**
	 * Integer division truncates below a megabyte: 1536 gives "1KB", while 1572864 gives "1.5MB".
	 */
	private static String size(long b) {
		if (b < 1024)
			return b + "B";
		if (b < 1024 * 1024)
			return (b / 1024) + "KB";
		return String.format("%.1fMB", b / (1024 * 1024.0));
	}
}
