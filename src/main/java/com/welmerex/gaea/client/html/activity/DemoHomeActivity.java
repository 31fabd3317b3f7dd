/*
 * Runs the demo home screen: a list of downloaded apps that opens an app when tapped, a left
 * button that finishes, and a right button that opens DemoAppManagerActivity with no animation.
 * onCreate syncs the installed-widget data, and each onResume rebuilds the list adapter, releasing
 * the previous one and toggling an empty-state background. onDestroy sends the exit notice through
 * Utils, clears the global demo flag, searches widgets again and releases the adapter.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.common.DeskTopAppListView;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;

public class DemoHomeActivity extends Activity {

	private ImageView demoLeft;
	private ImageView demoRight;
	private ListView pageoneAppListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);

		setContentView(R.layout.demo_home);
		// 获取控件
		demoLeft = (ImageView) findViewById(R.id.desktop_taskbar_goback_demo);
		demoRight = (ImageView) findViewById(R.id.desktop_taskbar_gohome_demo);
		// 设置左右边按钮监听事件
		demoLeft.setOnClickListener(backToHome);
		demoRight.setOnClickListener(goToAppmanager);

		pageoneAppListView = (ListView) findViewById(R.id.pagetwo_appmange_list);

		// 合并已安装的应用程序与初始化的图片对应
		AppManager.getInstance().searchInstalledWidget();

	}

	final View.OnClickListener backToHome = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	final View.OnClickListener goToAppmanager = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent startintent = new Intent(DemoHomeActivity.this, DemoAppManagerActivity.class);
			// A negative request code starts the activity without asking for a result, so no
			// onActivityResult follows; the zero transitions turn off the switch animation.
			startActivityForResult(startintent, -1);
			overridePendingTransition(0, 0);

		}
	};

	@Override
	protected void onResume() {
		// Re-registers this activity as GaeaMain's context on every resume, because
		// DemoAppManagerActivity puts itself there while it is on top.
		GaeaMain.setContext(this);
		// 初始化已下载的应用程序
		DeskTopAppListView deskTopAppListView = new DeskTopAppListView(
				DemoHomeActivity.this, 1);

		// 应用程序列表
		// 显示背景色
		ImageView image = (ImageView) findViewById(R.id.spaceImage);
		RelativeLayout rel = (RelativeLayout) findViewById(R.id.download_layout);

		// With no items, the download area shows the home background and the placeholder image;
		// otherwise both are cleared so the list is visible.
		if (deskTopAppListView.getCount() == 0) {
			rel.setBackgroundResource(R.drawable.syspage_homebg);
			image.setVisibility(View.VISIBLE);
		} else {
			rel.setBackgroundDrawable(null);
			image.setVisibility(View.GONE);
		}
		// The old adapter is released before it is replaced, so each resume leaves only one live
		// adapter.
		if (pageoneAppListView.getAdapter() != null)
			((DeskTopAppListView) pageoneAppListView.getAdapter()).release();
		pageoneAppListView.setAdapter(deskTopAppListView);
		pageoneAppListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Reads the item from whatever adapter the list holds at click time, which is the
				// one built by the latest resume.
				DeskTopAppListView deskTopAppListViewItemClick = (DeskTopAppListView) parent.getAdapter();
				AppDataInfo appdata = (AppDataInfo) deskTopAppListViewItemClick
						.getItem(position);
				
				Utils.openApp(appdata.appid_, DemoHomeActivity.this);
			}
		});
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 将返回键屏蔽
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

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
	protected void onDestroy() {


		// Order here is the exit notice, then the demo flag cleared, then the widget search, then
		// the adapter release, all before super.onDestroy.
		Utils.SendShowCenterExitClient();
		
		Global.getGlobal().isDemo=false;
		
		
		
		AppManager.getInstance().searchInstalledWidget();
		if (pageoneAppListView.getAdapter() != null)
			((DeskTopAppListView) pageoneAppListView.getAdapter()).release();
		super.onDestroy();
	}

}
