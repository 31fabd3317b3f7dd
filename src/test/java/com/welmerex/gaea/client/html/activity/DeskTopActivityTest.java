package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.logic.LogicManagerModule;
import com.welmerex.gaea.client.core.net.GaeaReqModule;
import com.welmerex.gaea.client.core.net.NetModule;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeskTopActivityTest {

	/** 启动页走完启动流程后的桌面，文件根下装有一个应用 */
	private DeskTopActivity start() {
		Context ctx = RuntimeEnvironment.getApplication();
		GaeaMain.setContext(ctx);
		for (int i = 0; i < 4; i++)
			EventManager.getInstance().registerModule(i, null);
		AppDataInfo app = new AppDataInfo();
		app.appid_ = "demo@welmerex";
		app.name_ = "示例";
		app.version_ = "1.0";
		FileUtils.writeFile(Utils.getAppIdFilePath(app.appid_, "config.xml"), app.toXml());

		WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		assertTrue(welcome.isFinishing());
		assertTrue(new File(Global.getFileRootPath() + "sys/createimagetable.sql").exists());
		assertTrue(EventManager.getInstance().getModule(0) instanceof WinManagerModule);
		assertTrue(EventManager.getInstance().getModule(1) instanceof NetModule);
		assertTrue(EventManager.getInstance().getModule(2) instanceof LogicManagerModule);
		assertTrue(EventManager.getInstance().getModule(3) instanceof GaeaReqModule);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(DeskTopActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(DeskTopActivity.class, next).setup().get();
	}

	@Test
	public void theLauncherReachesTheDesktopWithTheInstalledApps() {
		DeskTopActivity desk = start();
		assertSame(desk, GaeaMain.getDeskTopActivyty());
		GridView grid = (GridView) desk.findViewById(R.id.gridView);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, grid.getVisibility());
	}

	@Test
	public void eachMenuEntryOpensItsScreen() {
		DeskTopActivity desk = start();
		desk.findViewById(R.id.desktop_more).performClick();
		ListView more = (ListView) desk.findViewById(R.id.pagethree_more_list);
		Class<?>[] screens = { AboutActivity.class, SettingActivity.class, DownLoadManagerActivity.class };
		for (int i = 0; i < screens.length; i++) {
			more.performItemClick(null, i, i);
			assertEquals(screens[i].getName(), shadowOf(desk).getNextStartedActivity().getComponent().getClassName());
		}
		more.performItemClick(null, 3, 3);
		assertEquals(View.VISIBLE, ((View) desk.findViewById(R.id.push_listview).getParent()).getVisibility());
		more.performItemClick(null, 4, 4);
		assertEquals(View.VISIBLE, desk.findViewById(R.id.pageone).getVisibility());
		more.performItemClick(null, 5, 5);
		assertTrue(desk.isFinishing());
	}

	@Test
	public void backTwiceExits() {
		DeskTopActivity desk = start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		desk.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(desk.getString(R.string.desktop_press_exit), ShadowToast.getTextOfLatestToast());
		assertTrue(!desk.isFinishing());
		desk.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(desk.isFinishing());
	}
}
