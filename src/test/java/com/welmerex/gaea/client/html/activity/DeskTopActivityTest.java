/*
 * Runs the launcher flow under Robolectric and then checks the desktop it reaches. The start
 * helper writes an app's config.xml, runs WelcomActivity, and checks that it finished, created the
 * sys SQL file and registered the four event modules in slots 0–3. It then builds DeskTopActivity
 * from the exact intent the welcome screen fired. Each test begins from that desktop and checks
 * one thing: the app grid, recycling of grid cells between apps, release of a replaced
 * app-management list, the "more" menu entries, or the double-back exit. The GaeaMain context and
 * the EventManager singleton are static state shared across these steps, so the order in start()
 * matters.
 */
package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.welmerex.gaea.client.html.PageTestSupport.assertCollected;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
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
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
public class DeskTopActivityTest {

	/** 启动页走完启动流程后的桌面，文件根下装有一个应用 */
	private DeskTopActivity start() {
		// The context goes into GaeaMain before any app path is built or any activity is created.
		Context ctx = RuntimeEnvironment.getApplication();
		GaeaMain.setContext(ctx);
		// Slots 0–3 are cleared to null first, so the instanceof checks below can only pass if the
		// welcome activity registered each module itself, not because an earlier test left one
		// behind.
		for (int i = 0; i < 4; i++)
			EventManager.getInstance().registerModule(i, null);
		AppDataInfo app = new AppDataInfo();
		app.appid_ = "demo@welmerex";
		app.name_ = "示例";
		app.version_ = "1.0";
		// This config.xml is the app that the first test expects to be the grid's only entry
		// (count 1).
		FileUtils.writeFile(Utils.getAppIdFilePath(app.appid_, "config.xml"), app.toXml());

		// setup() drives create, start and resume; the welcome activity finishes itself during
		// that, so on return it is finishing and its next-activity intent is already queued.
		WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		assertTrue(welcome.isFinishing());
		assertTrue(new File(Global.getFileRootPath() + "sys/createimagetable.sql").exists());
		assertTrue(EventManager.getInstance().getModule(0) instanceof WinManagerModule);
		assertTrue(EventManager.getInstance().getModule(1) instanceof NetModule);
		assertTrue(EventManager.getInstance().getModule(2) instanceof LogicManagerModule);
		assertTrue(EventManager.getInstance().getModule(3) instanceof GaeaReqModule);
		// The desktop is built with the intent the welcome screen actually started, so anything
		// that intent carried reaches DeskTopActivity.
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(DeskTopActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(DeskTopActivity.class, next).setup().get();
	}

	@Test
	public void theLauncherReachesTheDesktopWithTheInstalledApps() {
		DeskTopActivity desk = start();
		// GaeaMain must hold the very desktop instance that was just created, not a copy or an
		// older one.
		assertSame(desk, GaeaMain.getDeskTopActivyty());
		GridView grid = (GridView) desk.findViewById(R.id.gridView);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, grid.getVisibility());
	}

	/** 应用的中间图（图片文件 height 像素高） */
	private static void centerApp(String appid, int height) throws Exception {
		GaeaMain.setContext(RuntimeEnvironment.getApplication());
		AppDataInfo app = new AppDataInfo();
		app.appid_ = appid;
		app.name_ = appid;
		app.centerImage_ = Utils.getAppIdFilePath(appid, "center.png");
		// FileOutputStream does not create missing folders, so the app folder is made first.
		new File(app.centerImage_).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(app.centerImage_)) {
			Bitmap.createBitmap(100, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		FileUtils.writeFile(Utils.getAppIdFilePath(appid, "config.xml"), app.toXml());
	}

	/** 格子换给另一个应用时只留新应用的中间图：高图作背景，矮图作图片 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aReusedCellShowsOnlyTheCenterImageOfItsNewApp() throws Exception {
		centerApp("tall@x", 200);
		centerApp("low@x", 50);
		DeskTopActivity desk = start();
		GridView grid = (GridView) desk.findViewById(R.id.gridView);
		BaseAdapter cells = (BaseAdapter) grid.getAdapter();
		// Positions are found by appid because the grid order is not fixed by the test; an id that
		// is missing leaves -1, and getView then fails.
		int tall = -1, low = -1;
		for (int i = 0; i < cells.getCount(); i++) {
			String id = ((AppDataInfo) cells.getItem(i)).appid_;
			if (id.equals("tall@x"))
				tall = i;
			else if (id.equals("low@x"))
				low = i;
		}
		// A null convertView builds a fresh cell. The same view is then passed back as
		// convertView, the way list recycling works, so anything left from the previous app would
		// still show.
		View cell = cells.getView(tall, null, grid);
		ImageView logo = (ImageView) cell.findViewById(R.id.desktop_grid_item_logo);
		// Rebinding the tall app's cell to the short app must clear the background set for the
		// tall image and set a drawable instead; rebinding back reverses both.
		cells.getView(low, cell, grid);
		assertNull(logo.getBackground());
		assertNotNull(logo.getDrawable());
		cells.getView(tall, cell, grid);
		assertNotNull(logo.getBackground());
		assertNull(logo.getDrawable());
	}

	/** 应用管理换了分类，换下的列表不再被 AppManager 留着 */
	@Test
	public void aReplacedAppListIsFreed() throws Exception {
		DeskTopActivity desk = start();
		// The first child of pagetwo is used as the tab strip; clicking tab 0 and then tab 1
		// replaces the list's adapter.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) desk.findViewById(R.id.pagetwo)).getChildAt(0);
		tabs.getChildAt(0).performClick();
		ListView list = (ListView) desk.findViewById(R.id.pagetwo_appmange_list);
		// Only a weak reference is kept, so the test itself never keeps the first adapter alive;
		// it must become unreachable once tab 1 installs its own list.
		WeakReference<Object> old = new WeakReference<Object>(list.getAdapter());
		tabs.getChildAt(1).performClick();
		assertCollected(old);
	}

	@Test
	public void eachMenuEntryOpensItsScreen() {
		DeskTopActivity desk = start();
		desk.findViewById(R.id.desktop_more).performClick();
		ListView more = (ListView) desk.findViewById(R.id.pagethree_more_list);
		// Menu positions 0–2 start these screens in order. getNextStartedActivity consumes one
		// queued intent per call, so each check sees only the intent from its own click.
		Class<?>[] screens = { AboutActivity.class, SettingActivity.class, DownLoadManagerActivity.class };
		for (int i = 0; i < screens.length; i++) {
			more.performItemClick(null, i, i);
			assertEquals(screens[i].getName(), shadowOf(desk).getNextStartedActivity().getComponent().getClassName());
		}
		// Positions 3–5 start no activity: 3 shows the push list's container, 4 brings page one
		// back, and 5 finishes the desktop. Position 5 comes last because nothing can follow the
		// finish.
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
		// The same down event is sent twice in a row: the first press only shows the press-again
		// toast, and the second finishes the desktop.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		desk.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(desk.getString(R.string.desktop_press_exit), ShadowToast.getTextOfLatestToast());
		assertTrue(!desk.isFinishing());
		desk.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(desk.isFinishing());
	}
}
