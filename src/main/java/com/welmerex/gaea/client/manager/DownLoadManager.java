/*
 * Runs downloads and keeps two lists: running tasks, and finished files seeded from the download
 * directory. startDownLoad parses the script, adds a running entry and starts a thread that
 * connects, streams the body to disk and posts finish to the main thread, which moves a successful
 * task to the front of the finished list. Observers are called on the main thread: onNewTask
 * whenever a list changes, onUpdateProgress at most every 200 ms and onFinishTask only on success.
 * Cancellation is the isCancel_ flag, which the save loop polls; a cancelled or failed task loses
 * its partial file.
 */
package com.welmerex.gaea.client.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.net.HttpUtil;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity.TaskObserver;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 下载管理：列表 0 正在下载，列表 1 已下载（data/download 下的文件）。
 * 列表只在主线程改动，进度和完成在主线程通知观察者。
 */
public class DownLoadManager {

	/**
	 * Field separator of download scripts; it is passed through Pattern.quote because it contains
	 * regex metacharacters.
	 */
	private static final String SEP = ".@%#*";
	private static DownLoadManager instance_;

	/** 下载管理界面的删除模式 */
	public boolean deleteflag;
	private final ArrayList<DownLoadInfo> running_ = new ArrayList<DownLoadInfo>();
	private final ArrayList<DownLoadInfo> finished_ = new ArrayList<DownLoadInfo>();
	private final ArrayList<TaskObserver> observers_ = new ArrayList<TaskObserver>();
	/**
	 * Bound to the main looper; every callback from the download thread is posted through it.
	 */
	private final Handler handler_ = new Handler(Looper.getMainLooper());
	/**
	 * Ids are shared by seeded finished entries and new tasks, so they stay unique within the
	 * process.
	 */
	private int nextId_ = 1;

	public static synchronized DownLoadManager getInstance(Context context) {
		if (instance_ == null)
			instance_ = new DownLoadManager();
		return instance_;
	}

	/** 已下载列表取自下载目录，新的在前 */
	private DownLoadManager() {
		// listFiles returns null when the directory does not exist, leaving the finished list
		// empty.
		File[] files = new File(downloadDir()).listFiles();
		if (files == null)
			return;
		// Sorted newest first by modification time, the same order finish keeps by inserting at
		// the front.
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		for (File f : files) {
			// Subdirectories are skipped.
			if (f.isFile()) {
				DownLoadInfo info = new DownLoadInfo();
				info.transId_ = nextId_++;
				info.fileName_ = f.getName();
				info.filePath_ = f.getAbsolutePath();
				// Files already on disk count as complete, so both counts equal the file length.
				info.currentBytes_ = info.totalBytes_ = f.length();
				finished_.add(info);
			}
		}
	}

	private static String downloadDir() {
		return Global.getFileRootPath() + "data/download/";
	}

	public void addObserver(TaskObserver observer) {
		observers_.add(observer);
	}

	public void removeAllObserver() {
		observers_.clear();
	}

	/**
	 * Any value other than 0 selects the finished list; the live list is returned, not a copy.
	 */
	public List<DownLoadInfo> getDownLoadInfos(int list) {
		return list == 0 ? running_ : finished_;
	}

	public int getCount(int list) {
		return getDownLoadInfos(list).size();
	}

	public DownLoadInfo getItem(int list, int position) {
		return getDownLoadInfos(list).get(position);
	}

	/** 已下载第 position 项的本地文件 */
	public String getFilePath(int position) {
		// position indexes the finished list only.
		return finished_.get(position).filePath_;
	}

	public void menuOpenFile(int position) {
		Utils.openFile(getFilePath(position), GaeaMain.getContext());
	}

	public void menuDelTaskAndFile(int position) {
		// The entry is removed even if the file delete fails, because the delete result is not
		// checked.
		DownLoadInfo info = finished_.remove(position);
		new File(info.filePath_).delete();
		notifyNewTask();
	}

	/** 取消正在下载的任务并删除已下载的部分 */
	public void processRemovefileandtask(String transId, Context context) {
		// The id arrives as a string and is compared with the decimal form of transId_, for
		// example "7".
		for (DownLoadInfo info : running_) {
			if (String.valueOf(info.transId_).equals(transId)) {
				// The flag makes the worker's save loop stop and delete its file, and makes finish
				// skip the finished list and onFinishTask.
				info.isCancel_ = true;
				running_.remove(info);
				new File(info.filePath_).delete();
				notifyNewTask();
				return;
			}
		}
	}

	/**
	 * 执行下载脚本 script:download.&lt;appid&gt;.@%#*&lt;charset&gt;.@%#*&lt;pushid&gt;.@%#*&lt;file&gt;.@%#*&lt;param&gt;.@%#*&lt;channelid&gt;。
	 * param 为 http(s) 地址时直接 GET，否则作为 url 参数 POST 到管理服务器。fileName 非空时作为保存的文件名。
	 * script:openfile. 和 script:signature. 的字段相同，取到后用系统的查看程序打开。
	 */
	public void startDownLoad(String script, String fileName, Context context) {
		// Every script that does not start with the download prefix, such as openfile or
		// signature, is opened once it completes.
		final boolean open = !script.startsWith("script:download.");
		String[] f = script.substring(script.indexOf('.') + 1).split(Pattern.quote(SEP), -1);
		// Scripts with fewer than five fields are dropped without notice.
		if (f.length < 5)
			return;
		final String appid = f[0], charset = f[1], pushid = f[2], param = f[4];
		final String channelid = f.length > 5 ? f[5] : "";
		// A non-empty fileName from the caller wins over the script's file field.
		String name = fileName != null && fileName.length() > 0 ? fileName : f[3];
		if (name.length() == 0 || name.equals("temp.data")) {
			String path = param.split("\\?")[0];
			String last = path.substring(path.lastIndexOf('/') + 1);
			if (last.length() > 0)
				name = last;
		}
		// Only the last path component is kept, so "a/b.txt" becomes "b.txt" and the file always
		// lands directly in the download directory.
		name = new File(name).getName();
		final DownLoadInfo info = new DownLoadInfo();
		info.transId_ = nextId_++;
		info.fileName_ = name;
		info.filePath_ = downloadDir() + name;
		// The running list is changed on the calling thread, which the class expects to be the
		// main thread.
		running_.add(info);
		notifyNewTask();
		new Thread() {
			public void run() {
				try {
					HttpURLConnection c;
					// A full http(s) address is fetched directly; anything else is POSTed as form
					// fields to the management server, with the optional fields sent only when
					// non-empty.
					if (param.startsWith("http://") || param.startsWith("https://")) {
						HashMap<String, String> h = new HashMap<String, String>();
						Utils.setHttpCommonHeader(h, true, false);
						c = HttpUtil.connect(param, "GET", h, null);
					} else {
						LinkeHashMap p = new LinkeHashMap();
						p.put("url", param);
						p.put("appid", appid);
						if (charset.length() > 0)
							p.put("charset", charset);
						if (pushid.length() > 0)
							p.put("pushidentifier", pushid);
						if (channelid.length() > 0)
							p.put("channelid", channelid);
						c = HttpUtil.connect(Global.getGlobal().getMngServerUrl(), "POST", HttpUtil.formHeaders(),
								HttpUtil.formEncode(p));
					}
					// An unknown length of -1 is stored as 0, which getProgressInfo treats as
					// unknown.
					info.totalBytes_ = Math.max(c.getContentLengthLong(), 0);
					save(c, info);
					c.disconnect();
				} catch (IOException e) {
					// A failure counts as a cancellation: save has already deleted the partial
					// file, nothing is opened and onFinishTask is not called.
					info.isCancel_ = true;
					HttpUtil.alertConnectFail(GaeaMain.getContext());
				}
				// finish is always posted, on success or failure, so the running entry is always
				// removed.
				handler_.post(new Runnable() {
					public void run() {
						finish(info);
						if (open && !info.isCancel_)
							Utils.openFile(info.filePath_, GaeaMain.getContext());
					}
				});
			}
		}.start();
	}

	private void save(HttpURLConnection c, final DownLoadInfo info) throws IOException {
		File file = new File(info.filePath_);
		// Creates the download directory if it is missing.
		file.getParentFile().mkdirs();
		InputStream in = HttpUtil.openBody(c);
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			long last = 0;
			// The cancel flag is checked before each read, so a cancel from the main thread stops
			// the copy after the current chunk.
			while (!info.isCancel_ && (n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				// Written here and read on the main thread by the progress callbacks.
				info.currentBytes_ += n;
				long now = System.currentTimeMillis();
				// Throttles progress posts to one per 200 ms; the first chunk always posts because
				// last starts at 0.
				if (now - last > 200) {
					last = now;
					handler_.post(new Runnable() {
						public void run() {
							// Iterates over a copy so observers can add or remove observers during
							// the callback.
							for (TaskObserver o : new ArrayList<TaskObserver>(observers_))
								o.onUpdateProgress(info);
						}
					});
				}
			}
		} catch (IOException e) {
			// Marks the task cancelled so the finally block deletes the partial file before the
			// exception propagates.
			info.isCancel_ = true;
			throw e;
		} finally {
			out.close();
			in.close();
			// The file is deleted only after both streams are closed.
			if (info.isCancel_)
				file.delete();
		}
		// An unknown total becomes the received size, so a finished entry shows its full length.
		if (!info.isCancel_ && info.totalBytes_ == 0)
			info.totalBytes_ = info.currentBytes_;
	}

	/** 主线程：任务结束，成功的移入已下载列表 */
	private void finish(DownLoadInfo info) {
		// Removing an entry that processRemovefileandtask already removed has no effect.
		running_.remove(info);
		if (!info.isCancel_) {
			// The new file has overwritten any older one at the same path, so the old finished
			// entry is dropped.
			for (Iterator<DownLoadInfo> it = finished_.iterator(); it.hasNext();) {
				if (it.next().filePath_.equals(info.filePath_))
					it.remove();
			}
			finished_.add(0, info);
		}
		// onNewTask fires for every ended task; onFinishTask only for successful ones.
		notifyNewTask();
		if (!info.isCancel_) {
			for (TaskObserver o : new ArrayList<TaskObserver>(observers_))
				o.onFinishTask();
		}
	}

	private void notifyNewTask() {
		for (TaskObserver o : new ArrayList<TaskObserver>(observers_))
			o.onNewTask();
	}
}
