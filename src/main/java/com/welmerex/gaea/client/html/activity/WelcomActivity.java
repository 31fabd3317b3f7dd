/*
 * Runs startup and then hands over to the desktop. It loads settings if none are held, copies the
 * sys and res asset trees into the file root when a marker SQL file is missing, and registers four
 * event modules at ids 0 to 3 unless id 0 is taken. It then opens the system database and binds
 * ImageManager and CacheManager to it, starts the push receiver, launches DeskTopActivity, and
 * launches the push message screen when messages are waiting. The splash screen finishes itself at
 * the end.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.common.PushReceiver;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.logic.LogicManagerModule;
import com.welmerex.gaea.client.core.net.GaeaReqModule;
import com.welmerex.gaea.client.core.net.NetModule;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.view.ImageManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.db.BasicDataBase;
import com.welmerex.gaea.client.view.CacheManager;
import com.welmerex.xpush.manager.Services;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 启动页（闪屏页）：载入设置，首次启动时铺设系统文件，登记事件模块，建好系统数据库，然后进入桌面。
 */
public class WelcomActivity extends Activity {
	public static final String tag = "WelcomActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GaeaMain.setContext(this);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.splashlayout);

		// Settings are loaded only when none are held, so a second launch in the same process
		// keeps them.
		if (Global.getOaSetInfo() == null)
			Global.loadSetting(this);
		String root = Global.getFileRootPath();
		// Paths are built by plain concatenation, so root is used as ending in a separator. The
		// marker file alone decides whether both trees are copied again.
		if (!new File(root + "sys/createimagetable.sql").exists()) {
			copyAssets("sys", root);
			copyAssets("res", root);
		}

		EventManager em = EventManager.getInstance();
		// If module 0 exists, an earlier launch already registered all four, so checking only id 0
		// avoids registering them twice.
		if (em.getModule(0) == null) {
			em.registerModule(0, new WinManagerModule());
			em.registerModule(1, new NetModule());
			em.registerModule(2, new LogicManagerModule());
			em.registerModule(3, new GaeaReqModule());
		}

		BasicDataBase sysDb = new BasicDataBase(root + "data/db/system.db3");
		GaeaMain.imagemanager_ = ImageManager.getInstance();
		ImageManager.getInstance(sysDb).createTable(this);
		CacheManager.getInstance(sysDb);

		PushReceiver.start();
		startActivity(new Intent(this, DeskTopActivity.class));
		// 有推送消息时在桌面之上显示等待着的消息
		if (!Services.docMng.docs_.isEmpty())
			startActivity(new Intent(this, WelcomMessagePushActivity.class));
		// Finishing means back from the desktop does not return to the splash screen.
		finish();
	}

	/**
	 * 把 assets 下的 path 目录原样复制到 root 下。
	 */
	private void copyAssets(String path, String root) {
		AssetManager am = getAssets();
		try {
			// An asset path that lists no children is treated as a file. For example, sys/a.sql is
			// copied to root + "sys/a.sql". An empty asset directory would fail to open, which is
			// logged.
			String[] names = am.list(path);
			if (names == null || names.length == 0) {
				File out = new File(root + path);
				// Creates any missing parent folders, such as root/sys/sub, before writing.
				out.getParentFile().mkdirs();
				InputStream in = am.open(path);
				OutputStream os = new FileOutputStream(out);
				byte[] buf = new byte[4096];
				int n;
				// read returns -1 at end of stream, which ends the loop.
				while ((n = in.read(buf)) > 0)
					os.write(buf, 0, n);
				os.close();
				in.close();
				return;
			}
			for (String name : names)
				copyAssets(path + "/" + name, root);
		} catch (IOException e) {
			Log.e(tag, "copyAssets(): " + path + " " + e.getMessage());
		}
	}
}
