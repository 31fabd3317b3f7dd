/*
 * Shows the finished downloads kept in list 1 of DownLoadManager, one row per entry with a type
 * icon chosen from the file extension, the name and a formatted size. Tapping a row's header opens
 * its Open/Save/Delete menu. The fields showView, clickView and isOpen are shared by all rows, so
 * only one menu stays open at a time. Save and the task observer cast the context to
 * DownLoadManagerActivity, so the adapter must be built with that activity. The observer is
 * registered in the constructor and redraws the list when tasks are added or finish.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.html.activity.SelectDirActivity;
import com.welmerex.gaea.client.manager.DownLoadInfo;
import com.welmerex.gaea.client.manager.DownLoadManager;
import com.welmerex.gaea.client.util.Utils;

public class DownLoadedAdapter extends BaseAdapter {

	private Context mContext;
	// 数据监听对象
	private MyDataSetObserver mObserver;
	private DownLoadManager downloadManager;

	/**
	 * Registers the observer with the shared manager, so the list redraws from construction onward
	 * whenever the manager reports a new or finished task.
	 */
	public DownLoadedAdapter(Context context) {
		mContext = context;
		mObserver = new MyDataSetObserver();
		downloadManager = DownLoadManager.getInstance(null);
		downloadManager.addObserver(mObserver);
	}
	
	/**
	 * Count and items both come from list 1 of the manager, so getItem must accept every position
	 * below this count.
	 */
	public int getCount() {

		return downloadManager.getCount(1);
	}

	public Object getItem(int position) {

		return downloadManager.getItem(1, position);
	}

	public long getItemId(int position) {

		return position;
	}

	
	/**
	 * These are adapter fields rather than per-row state: showView is the open menu, clickView is
	 * the header tapped last, and isOpen says whether a menu is open.
	 */
	private View showView;
	private View clickView ;
	private boolean isOpen;
	/**
	 * Listeners are set again on every call, including for recycled rows, so the final position
	 * they capture always matches the item currently bound to the row.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.downloaded_item, null);
		}
		final View itemView = convertView;
		final RelativeLayout rel = (RelativeLayout) convertView.findViewById(R.id.show_download_info);
		rel.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View arg0) {
				final View menu= itemView.findViewById(R.id.operation_menu_layout);
				// Three cases: nothing is open, so this menu opens; this row's menu is open, so it
				// closes; or another row's menu is open, so this one opens and the other closes.
				if(!isOpen ){
					menu.setVisibility(View.VISIBLE);
					ImageView icon = (ImageView)rel.findViewById(R.id.right_arrow);
					icon.setImageResource(R.drawable.icon_arrowdown);
					showView = menu;
					isOpen = true;
				}else{
					if(menu == showView){
						ImageView icon = (ImageView)rel.findViewById(R.id.right_arrow);
						icon.setImageResource(R.drawable.icon_arrow);
						menu.setVisibility(View.GONE);
						showView = null;
						isOpen = false;
					}else{
						menu.setVisibility(View.VISIBLE);
						ImageView icon = (ImageView)rel.findViewById(R.id.right_arrow);
						icon.setImageResource(R.drawable.icon_arrowdown);
						//最后一个展开的是否折叠起来
						ImageView laseIcon = (ImageView)clickView.findViewById(R.id.right_arrow);
						laseIcon.setImageResource(R.drawable.icon_arrow);
						showView.setVisibility(View.GONE);
						showView = menu;
						isOpen = true;
					}
				}
				// Recorded even when the menu closes, so the next tap on another row can reset
				// this row's arrow.
				clickView = rel;
			}
		});
		TextView operateOpen = (TextView)convertView
				.findViewById(R.id.operation_menu_layout_open);
		TextView operateSave = (TextView)convertView
				.findViewById(R.id.operation_menu_layout_save);
		TextView operateDelete = (TextView)convertView
				.findViewById(R.id.operation_menu_layout_delete);
		operateOpen.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DownLoadManager.getInstance(null).menuOpenFile(position);
			}
		});
		operateSave.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				((DownLoadManagerActivity)mContext).childIndex = position;
				Intent intent = new Intent(mContext, SelectDirActivity.class);
				String filePath = DownLoadManager.getInstance(null).getFilePath(
						position);
				
				intent.putExtra("filepath", filePath);
				((DownLoadManagerActivity)mContext).startActivityForResult(intent, 1001);			
			}
		});
		operateDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//将展开的内容隐藏
				if(showView!=null)
				{
					showView.setVisibility(View.GONE);
					showView = null;
				}
				// The open menu and the arrow are reset before the entry is removed, so no menu
				// state refers to a row that is gone.
				isOpen = false;
				//把箭头变为向右
				if(clickView!=null){
					
					ImageView icon = (ImageView)rel.findViewById(R.id.right_arrow);
					icon.setImageResource(R.drawable.icon_arrow);
					clickView = null;
				}
				
					
				DownLoadManager.getInstance(null).menuDelTaskAndFile(position);
			}
		});
		DownLoadInfo info = (DownLoadInfo) getItem(position);

		ImageView downloadedFileIcon = (ImageView) convertView
				.findViewById(R.id.downloaded_item_fileicon);
		TextView downloadedFileName = (TextView) convertView
				.findViewById(R.id.downloaded_item_filename);
		TextView downloadedFileSize = (TextView) convertView
				.findViewById(R.id.downloaded_item_filesize);
		
		// Takes the text after the last dot, so "a.tar.gz" gives "gz". A name with no dot gives -1
		// + 1 = 0 and yields the whole name.
		String extension = info.fileName_.substring(info.fileName_
				.lastIndexOf('.') + 1);
		downloadedFileIcon.setImageDrawable(Utils.getDrawableByMimetype(
				mContext, extension));
		downloadedFileName.setText(info.fileName_);
		downloadedFileSize.setText(getReasonableLabel(info.totalBytes_));
		return convertView;
	}

	/**
	 * 格式化文件大小
	 */
	public String getReasonableLabel(long size) {
		String label = null;
		// Values below 1000 print as bytes, and larger ones are divided by 1024. For example, 999
		// gives "999 B", 1000 gives 0.977 and so "1.0 KB", and 1048576 gives 1024.0, which is not
		// below 1024, so it becomes "1.0 MB". Anything larger also stays in MB, so 2 GiB prints as
		// "2048.0 MB".
		if (size < 1000) {
			label = size + " B";
		} else {
			float tempSize = size / 1024F;
			if (tempSize < 1024F) {
				label = String.format("%.1f", tempSize) + " KB";
			} else {
				tempSize = tempSize / 1024F;
				label = String.format("%.1f", tempSize) + " MB";
			}
		}
		return label;
	}

	// task内容观察者类
	private class MyDataSetObserver implements DownLoadManagerActivity.TaskObserver {

		public void onNewTask() {
			notifyDataSetChanged();
		}

		/**
		 * Asks the activity to react to the finished task, then redraws so the new entry in list 1
		 * appears.
		 */
		public void onFinishTask() {
			((DownLoadManagerActivity) mContext).downloadedClick();
			notifyDataSetChanged();
		}

		@Override
		public void onUpdateProgress(DownLoadInfo task) {
		}
	}
}
