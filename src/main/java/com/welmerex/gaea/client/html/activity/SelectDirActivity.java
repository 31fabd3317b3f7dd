/*
 * Browses folders downward from Global's file root and returns the chosen folder. dirs_ and names_
 * are parallel lists filled by showDir. names_ backs the ArrayAdapter and dirs_ supplies the File
 * for a clicked position, so both must be cleared and appended in step. current_ holds the folder
 * on show, and the pick button returns it.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.os.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 目录选择：从数据根目录向下浏览文件夹，选定后以 RESULT_OK 返回，extra "filename" 为以 "/" 结尾的目录。
 */
public class SelectDirActivity extends Activity {
	private File root_;
	private File current_;
	private final ArrayList<File> dirs_ = new ArrayList<File>();
	private final ArrayList<String> names_ = new ArrayList<String>();
	private ArrayAdapter<String> adapter_;
	private TextView pathText_;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.filelist);
		pathText_ = (TextView) findViewById(R.id.directory_text);
		ListView list = (ListView) findViewById(android.R.id.list);
		list.setEmptyView(findViewById(R.id.empty));
		adapter_ = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names_);
		list.setAdapter(adapter_);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes dirs_, which lines up with names_, including the ".." row.
				showDir(dirs_.get(position));
			}
		});
		findViewById(R.id.button_home_pick).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDir(root_);
			}
		});
		findViewById(R.id.button_directory_pick).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A trailing "/" is appended, so /root/data is returned as "/root/data/".
				setResult(RESULT_OK, new Intent().putExtra("filename", current_.getAbsolutePath() + "/"));
				finish();
			}
		});
		root_ = new File(Global.getFileRootPath());
		showDir(root_);
	}

	/** 列出 dir 的子目录；不在根目录时第一行 ".." 回到上一级 */
	private void showDir(File dir) {
		current_ = dir;
		pathText_.setText(dir.getAbsolutePath() + "/");
		dirs_.clear();
		names_.clear();
		// The root gets no ".." row and each child's ".." leads back to its parent, so the listing
		// never offers a way above root_.
		if (!dir.equals(root_)) {
			dirs_.add(dir.getParentFile());
			names_.add("..");
		}
		// listFiles returns null for an unreadable folder. Only ".." then shows, or the empty view
		// when at root.
		File[] files = dir.listFiles();
		if (files != null) {
			// Files sort by path name, so subfolders appear in name order.
			Arrays.sort(files);
			for (File f : files) {
				if (f.isDirectory()) {
					dirs_.add(f);
					names_.add(f.getName() + "/");
				}
			}
		}
		adapter_.notifyDataSetChanged();
	}
}
