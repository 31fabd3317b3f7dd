/*
 * Shows the download manager as two tabs, one list of downloads in progress and one of finished
 * downloads, each with its own adapter. onCreate opens the in-progress tab if it has items or the
 * intent extra showdowning is downing; otherwise it opens the finished tab. onResume switches to
 * the finished tab 1.5 seconds later when DownLoadManager reports no downloads in category 0. A
 * result with request code 1001 carries a target file name, and after the user confirms,
 * copyFileToNewFile copies the download at childIndex there through copy.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.DownLoadedAdapter;
import com.welmerex.gaea.client.common.DownLoadingAdapter;
import com.welmerex.gaea.client.manager.DownLoadInfo;
import com.welmerex.gaea.client.manager.DownLoadManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownLoadManagerActivity extends Activity{
	private ListView downLoadingList;
	private ListView downLoadedList;
	
	private LinearLayout operateDownLoading;
	private LinearLayout operateDownLoaded;
	
	/**
	 * Index passed with category 1 to DownLoadManager.getItem, and to getFilePath, when copying;
	 * it starts at -1.
	 */
	public int childIndex = -1;
	
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		
		// Without landscape support the screen is locked to portrait.
		if(!Global.getGlobal().supportLandscape ){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		    
		}
		GaeaMain.setContext(this);
		setContentView(R.layout.download_layout);
		String showDowning = getIntent().getStringExtra("showdowning");
		setDownLoadedItemOperate();
		
		ImageView left = (ImageView)this.findViewById(R.id.desktop_taskbar_goback);
		left.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView viewText = (TextView)this.findViewById(R.id.desktop_taskbar_text);
		viewText.setText("下载管理");
		
		downLoadingList = (ListView)this.findViewById(R.id.downloading_list);
		downLoadingList.setDividerHeight(0);
		downLoadedList = (ListView)this.findViewById(R.id.downloaded_list);
		downLoadedList.setDividerHeight(0);
		
		DownLoadingAdapter loadingAdapter = new DownLoadingAdapter(this);
		DownLoadedAdapter loadedAdapter = new DownLoadedAdapter(this);
		
		downLoadingList.setAdapter(loadingAdapter);
		downLoadedList.setAdapter(loadedAdapter);
		operateDownLoading = (LinearLayout)this.findViewById(R.id.download_operate_downloading);
		operateDownLoaded = (LinearLayout)this.findViewById(R.id.download_operate_downloaded);
		
		operateDownLoading.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				downLoadingList.setVisibility(View.VISIBLE);
				downLoadedList.setVisibility(View.GONE);
				operateDownLoading.setBackgroundResource(R.drawable.tab_click);
				operateDownLoaded.setBackgroundResource(R.drawable.tab);
			}
		});
		
		operateDownLoaded.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				downloadedClick();
				
			}
		});
		
		// The extra is compared ignoring case, so downing or DOWNING forces the in-progress tab
		// even when that list is empty.
		if(downLoadingList.getAdapter().getCount()>0||(showDowning!=null&&showDowning.equalsIgnoreCase("downing"))){
			downLoadingList.setVisibility(View.VISIBLE);
			downLoadedList.setVisibility(View.GONE);
			
			operateDownLoading.setBackgroundResource(R.drawable.tab_click);
			operateDownLoaded.setBackgroundResource(R.drawable.tab);
		}else{
			downLoadingList.setVisibility(View.GONE);
			downLoadedList.setVisibility(View.VISIBLE);
			operateDownLoading.setBackgroundResource(R.drawable.tab);
			operateDownLoaded.setBackgroundResource(R.drawable.tab_click);
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 1.5s 后若没有正在下载的任务则切换到已下载列表
		Utils.openPageHander.postDelayed(new Runnable(){
			@Override
			public void run(){
				if(DownLoadManager.getInstance(null).getDownLoadInfos(0).size()==0) downloadedClick();
			}
		}, 1500);
	}
	/**
	 * Shared by the finished-tab click and the delayed check in onResume.
	 */
	public void downloadedClick(){
		downLoadingList.setVisibility(View.GONE);
		downLoadedList.setVisibility(View.VISIBLE);
		operateDownLoading.setBackgroundResource(R.drawable.tab);
		operateDownLoaded.setBackgroundResource(R.drawable.tab_click);
		
	}
	
	private void setDownLoadedItemOperate(){
	}
	
	/**
	 * Copies the chosen finished download to fileName. Returns true for null or a copy to the
	 * source path itself, and false on any exception. An existing directory, or a new path ending
	 * in "/", gets the original file name appended. For example, "/sdcard/out/" with "a.apk"
	 * becomes /sdcard/out/a.apk. An existing file other than the source is deleted first.
	 * Otherwise missing parent directories are created.
	 */
	private boolean copyFileToNewFile(String fileName){
			// Starts true, so only an exception in the copy block makes the result false.
			boolean isCopy = true;
		if(fileName!=null){
				String orgFilePath = DownLoadManager.getInstance(null).getFilePath(childIndex);
				String orgFileName = DownLoadManager.getInstance(null).getItem(1, childIndex).fileName_;
				
				File orgFile = new File(orgFilePath);
				File newFile = new File(fileName);
				if(newFile.exists()){
					if(newFile.isDirectory()){
						// A file already at the joined path is not deleted first; FileOutputStream
						// truncates it when opened.
						newFile = new File(fileName +"/"+orgFileName);
					}else if(!newFile.getPath().equals(orgFilePath)){
						newFile.delete();
					}
				}else{
					//判断目录是否需要建立
					if(fileName.endsWith("/") ){
						newFile.mkdirs();
						newFile = new File(fileName +"/"+orgFileName);
					}else{
						String filepath = fileName.substring(0,fileName.lastIndexOf("/"));
						File dirFile = new File(filepath);
						dirFile.mkdirs();
					}
					
				}
				
				try {
					// A copy onto the source path is skipped, leaving the result true.
					if(!newFile.getPath().equals(orgFilePath)){
						newFile.createNewFile();
						// Try-with-resources closes both streams even when copy throws, and that
						// exception then reaches the catch and turns the result false.
						try (FileInputStream fis = new FileInputStream(orgFile);
								FileOutputStream fos = new FileOutputStream(newFile)) {
							copy(fis,fos);
						}
					}
				} catch (Exception e) {
					isCopy = false;
				}
		}
		return isCopy;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent result)
	{
		// Only RESULT_OK results are handled; any other result code is ignored.
		if ( resultCode==RESULT_OK )
		{
			super.onActivityResult(requestCode, resultCode, result);
			
			switch( requestCode){
			
			case 1001:
				// The prompt is filesaveinfo followed by the name and a question mark. The copy
				// runs only if the user presses ok, and a toast then reports success or failure.
				final String filename = result.getStringExtra("filename");
				String info = this.getResources().getString(R.string.filesaveinfo);
		    	info += filename+"?";
		    	AlertDialog.Builder ad = new AlertDialog.Builder(this);
		    	ad.setTitle(R.string.res_msg_tip);
		    	ad.setMessage(info);
		    	ad.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
							boolean res = copyFileToNewFile(filename);
							String restip = DownLoadManagerActivity.this.getResources().getString(R.string.filecopysucc);
							if(!res){
								restip = DownLoadManagerActivity.this.getResources().getString(R.string.filecopyfail);
							}
							Toast.makeText(DownLoadManagerActivity.this, restip, Toast.LENGTH_SHORT).show();
					}
		    	});
		    	ad.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						//取消
					}
				});
		    	ad.show();
		    	break;
		  
			}
		}
	}
	
	
	public static void copy( InputStream input, OutputStream ouput )
			throws IOException {

		// Moves data in 4096-byte chunks until read returns -1, so a 10000-byte input takes writes
		// of 4096, 4096 and 1808 bytes. Neither stream is closed or flushed here; the caller owns
		// both.
		byte[] buffer = new byte[4096];
		int read;
		while ((read = input.read(buffer)) != -1) {
			ouput.write(buffer, 0, read);
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 将返回键屏蔽
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Back is swallowed on key down, so the activity finishes here on release.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		boolean ret = false;
		// 将返回键屏蔽
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret = true;
			finish();
		} else {
			ret = super.onKeyUp(keyCode, event);
		}

		return ret;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		return super.onTouchEvent(event);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Callbacks for download task events: a new task, a progress update carrying its DownLoadInfo,
	 * and a finished task.
	 */
	public interface TaskObserver {
		
		public void onNewTask();
		public void onUpdateProgress(final DownLoadInfo downLoadInfo);
		public void onFinishTask();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
