/*
 * Shows the demo's app-management list. On creation it registers itself as GaeaMain's context,
 * rebuilds the service panel data through AppManager, binds a DeskTopAppManageAdapter in mode 2,
 * and has SrvManager process the installed service packages. The adapter is released in onDestroy,
 * and both the top-right button and the back key finish the activity.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.common.DeskTopAppManageAdapter;
import com.welmerex.gaea.client.manager.SrvManager;

public class DemoAppManagerActivity extends Activity{

	private ImageView demoRight;
	private ListView pagetwoAppManageList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		
		setContentView(R.layout.demo_appmanager);
		GaeaMain.setContext(this);	
		
		// 获取控件
		demoRight = (ImageView)findViewById(R.id.desktop_taskbar_gohome_demo);

		// 设置左右边按钮监听事件
		demoRight.setOnClickListener(goToDemoHome);
	
	
		// 应用程序管理适配器
		pagetwoAppManageList = (ListView)findViewById(R.id.pagetwo_appmange_list);
		
		// 重写服务面板数据
		AppManager.getInstance().initServerWidget();
		
		// Built only after initServerWidget has run, so keep that order; onDestroy later reads
		// this same adapter back from the list to release it.
		DeskTopAppManageAdapter deskTopAppManageAdapter = new DeskTopAppManageAdapter(
				DemoAppManagerActivity.this, 2);
		
		pagetwoAppManageList.setAdapter(deskTopAppManageAdapter);
		
		  //发送异步通知已安装的服务包
		    SrvManager.processSrvMngList(null, this);
	}

	/**
	 * Relies on onCreate having set the adapter, since the cast and release run with no null
	 * check.
	 */
	@Override
	protected void onDestroy() {
		((DeskTopAppManageAdapter) pagetwoAppManageList.getAdapter()).release();
		super.onDestroy();
	}
	final View.OnClickListener goToDemoHome = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
		
	};

	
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
		
		// Back is swallowed on key down, so the activity closes here on release, through finish()
		// rather than the default back handling.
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

}
