/*
 * Shows the active downloads in list 0 of DownLoadManager and lets each row cancel its task. Every
 * row is tagged with its task's transId_. Progress callbacks therefore rewrite only the matching
 * visible row instead of rebuilding the whole list, while onNewTask triggers a full redraw.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.manager.DownLoadInfo;
import com.welmerex.gaea.client.manager.DownLoadManager;
import com.welmerex.gaea.client.util.Utils;

/**
 * Lists list 0 of DownLoadManager and updates progress in place through the rows of the list that
 * getView last filled.
 */
public class DownLoadingAdapter extends BaseAdapter {
	private Context mContext;

	// 数据监听对象
	private MyDataSetObserver mObserver;
	private DownLoadManager downloadManager;
	/**
	 * Stays null until getView runs for the first time, and progress updates are dropped until
	 * then.
	 */
	private View downloadListView = null;

	public DownLoadingAdapter(Context context) {
		mContext = context;
		mObserver = new MyDataSetObserver();
		downloadManager = DownLoadManager.getInstance(null);
		// The manager's observers are cleared before this adapter's observer is added, and
		// deleteflag is reset first.
		downloadManager.removeAllObserver();
		downloadManager.deleteflag = false;
		downloadManager.addObserver(mObserver);
	}

	
	public int getCount() {
		return downloadManager.getCount(0);
	}

	public Object getItem(int position) {
		return downloadManager.getItem(0, position);
	}

	public long getItemId(int position) {
		return position;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.downloading_item, null);
		}
		final DownLoadInfo info = (DownLoadInfo) getItem(position);
		// Rows are recycled, so the tag is set again on every bind to keep the tag-based lookup
		// pointing at the current task.
		convertView.setTag(info.transId_);
		ImageView downloadingFileIcon = (ImageView) convertView
				.findViewById(R.id.downloading_item_fileicon);
		TextView downloadingFileName = (TextView) convertView
				.findViewById(R.id.downloading_item_info_filename);
		ProgressBar pb = (ProgressBar) convertView
				.findViewById(R.id.downloading_item_info_progress_horizontal);
		TextView downloadingFileProgressInfo = (TextView) convertView
				.findViewById(R.id.downloading_item_info_progress);

		ImageView downloadingCancel = (ImageView) convertView
				.findViewById(R.id.downloading_item_cancel);

		downloadingFileName.setText(info.fileName_);
		String extension = info.fileName_.substring(info.fileName_
				.lastIndexOf('.') + 1);
		downloadingFileIcon.setImageDrawable(Utils.getDrawableByMimetype(
				mContext, extension));
		downloadingFileProgressInfo.setText(info.getProgressInfo());
		// The multiplication by 100.0 forces floating-point division, so 512 of 2048 bytes gives
		// 25. With totalBytes_ and currentBytes_ both 0 the result is NaN, and the cast turns it
		// into 0.
		pb.setSecondaryProgress((int) ((info.currentBytes_ * 100.0) / info.totalBytes_));
		// Removal goes through the manager using the id converted to a String, and the activity is
		// then told to switch to its downloaded view.
		downloadingCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DownLoadManager.getInstance(null).processRemovefileandtask(
						info.transId_+"", mContext);
				((DownLoadManagerActivity) mContext).downloadedClick();
			}
		});
		// The list holding the rows, so onUpdateProgress finds any row by its tag.
		downloadListView = parent;
		return convertView;
	}

	// task内容观察者类
	private class MyDataSetObserver implements DownLoadManagerActivity.TaskObserver {

		public void onNewTask() {
			notifyDataSetChanged();
		}

		public void onFinishTask() {

		}

		@Override
		public void onUpdateProgress(DownLoadInfo task) {

			View v = null;
			if (downloadListView != null) {
				// Searches every row of the list. The tag sits on the row root.
				v = downloadListView.findViewWithTag(task.transId_);
			}
			// A task whose row is scrolled off screen has no view. It is skipped here, and the
			// next getView draws it from its current data.
			if (v != null) {
				TextView downloadingFileProgressInfo = (TextView) v
						.findViewById(R.id.downloading_item_info_progress);
				downloadingFileProgressInfo.setText(task.getProgressInfo());
				TextView downloadingFileName = (TextView) v
						.findViewById(R.id.downloading_item_info_filename);
				downloadingFileName.setText(task.fileName_);
				ProgressBar pb = (ProgressBar) v
						.findViewById(R.id.downloading_item_info_progress_horizontal);
				pb.setSecondaryProgress((int) ((task.currentBytes_ * 100.0) / task.totalBytes_));
			}
		}

	}

}
