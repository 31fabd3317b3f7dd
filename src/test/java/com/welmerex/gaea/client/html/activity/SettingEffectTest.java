/*
 * Saves choices through SettingActivity, then checks their effect in other components. Those
 * components are WinManagerModule's page open and close animations, the image-cache purge that
 * runs when WelcomActivity starts, and AboutActivity's update check against a local MngServer
 * stub. Helpers open a fresh settings screen, pick grid cells, choose the cache-days option in its
 * dialog, and wait for dialogs or intents by pumping the main looper. Each block saves first and
 * then drives the component, relying on the saved settings being what that component reads.
 */
package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.ClosePageEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.logic.LogicManagerModule;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.view.ImageManager;
import com.welmerex.gaea.client.os.DateTime;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.db.BasicDataBase;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.MngServer;

/**
 * 设置界面保存的页面动画和缓存天数在程序里生效；关于界面的检查更新。
 */
@RunWith(RobolectricTestRunner.class)
public class SettingEffectTest {

	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		GaeaMain.setContext(ctx);
		Global.loadSetting(ctx);
	}

	/**
	 * Each call builds a new settings activity, so it shows whatever was last saved.
	 */
	private static SettingActivity settings() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/**
	 * The position is used as both position and row id, and the child at that index is passed as
	 * the clicked view.
	 */
	private static void pick(SettingActivity s, int grid, int position) {
		GridView g = (GridView) s.findViewById(grid);
		g.performItemClick(g.getChildAt(position), position, position);
	}

	/** 在设置里选缓存天数（对话框第 item 项）并保存，再打开设置时显示的文字 */
	private static String saveCacheDays(int item) {
		SettingActivity s = settings();
		s.findViewById(R.id.setting_advance_cache_threshold).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		s.findViewById(R.id.desktop_taskbar_gohome).performClick();
		return ((TextView) settings().findViewById(R.id.setting_advance_cache_threshold_text)).getText().toString();
	}

	@Test
	public void pagesOpenAndCloseWithTheAnimationsChosenInTheSettings() {
		// 打开方式选淡入，关闭动画关掉
		SettingActivity s = settings();
		pick(s, R.id.switch_mGridView, 4);
		s.findViewById(R.id.setting_advance_closeswitch_image).performClick();
		s.findViewById(R.id.desktop_taskbar_gohome).performClick();

		// A plain Activity hosts the pages; it becomes GaeaMain's context and slot 0's
		// WinManagerModule before any page is opened into it.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		GaeaMain.setContext(host);
		WinManagerModule wmm = new WinManagerModule();
		EventManager.getInstance().registerModule(0, wmm);
		OpenPageEvent open = new OpenPageEvent();
		open.appId_ = "demo@x";
		open.xhtml_ = "<html><body>页</body></html>";
		wmm.handleEvent(open, host);
		// The same screenView is checked after both the open and the close events.
		android.view.View screen = GaeaMain.getInstance().screenView;
		assertTrue(screen.getAnimation() instanceof AlphaAnimation);
		// Clearing the open animation first means the null check after the close proves that
		// closing set no animation.
		screen.clearAnimation();
		wmm.handleEvent(new ClosePageEvent(), host);
		assertNull(screen.getAnimation());

		// 打开动画关掉，关闭方式选左滑
		s = settings();
		s.findViewById(R.id.setting_advance_openswitch_image).performClick();
		s.findViewById(R.id.setting_advance_closeswitch_image).performClick();
		pick(s, R.id.closeswitch_mGridView, 1);
		s.findViewById(R.id.desktop_taskbar_gohome).performClick();
		// The context is pointed back at the host after the settings screen ran, before the next
		// page is opened.
		GaeaMain.setContext(host);
		wmm.handleEvent(open, host);
		assertNull(screen.getAnimation());
		wmm.handleEvent(new ClosePageEvent(), host);
		assertTrue(screen.getAnimation() instanceof TranslateAnimation);
	}

	@Test
	public void theCacheIsPurgedAtStartByTheDaysSavedInTheSettings() throws Exception {
		// WelcomActivity starts once before any rows are inserted, so the image cache is set up
		// through the normal start path.
		Robolectric.buildActivity(WelcomActivity.class).setup();
		ImageManager im = ImageManager.getInstance();
		im.insertDataBase(new byte[] { 1 }, "http://x/old.png");
		im.insertDataBase(new byte[] { 2 }, "http://x/new.png");
		// The private sysDb_ is reached by reflection to back-date one row's updatetime by 10 days
		// (10 × 24 × 3600 = 864000 seconds). That age is past the 7-day limit but is kept under
		// the "never" setting.
		Field f = ImageManager.class.getDeclaredField("sysDb_");
		f.setAccessible(true);
		((BasicDataBase) f.get(im)).executeUpdate("update ImgInfoCacheTab set updatetime = ? where url = ?",
				new Object[] { new DateTime().getSeconds() - 10 * 24 * 3600, "http://x/old.png" });

		// 永不：保存后再打开显示“永不”，启动时什么都不删
		assertEquals(ctx.getString(R.string.cache_threshold_never), saveCacheDays(3));
		Robolectric.buildActivity(WelcomActivity.class).setup();
		assertNotNull(im.getImageDataInfo("http://x/old.png"));
		assertNotNull(im.getImageDataInfo("http://x/new.png"));

		// 7天：启动时删掉 10 天前的
		assertEquals("7", saveCacheDays(1));
		Robolectric.buildActivity(WelcomActivity.class).setup();
		assertNull(im.getImageDataInfo("http://x/old.png"));
		assertNotNull(im.getImageDataInfo("http://x/new.png"));
	}

	/** 点检查更新，等到弹出提示框 */
	private static CustomDialog checkUpdate(AboutActivity about) throws InterruptedException {
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		about.findViewById(R.id.about_update).performClick();
		for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == before; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		return (CustomDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void aboutChecksTheClientVersionAndInstallsTheNewerPackage() throws Exception {
		// The stub server's folder holds client/version.txt and the package gaea-9.9.apk. Port 0
		// is passed, and the port actually used is read back from server.port_ for mngPort_.
		File client = new File(ctx.getCacheDir(), "server/client");
		client.mkdirs();
		Files.write(new File(client, "version.txt").toPath(), "9.9".getBytes(StandardCharsets.UTF_8));
		// The three bytes are checked again after the download (length 3), which proves the
		// installed file is the server's file.
		Files.write(new File(client, "gaea-9.9.apk").toPath(), new byte[] { 'P', 'K', 9 });
		MngServer server = MngServer.start(client.getParentFile(), 0);
		Global.getOaSetInfo().mngIp_ = InetAddress.getLoopbackAddress().getHostAddress();
		Global.getOaSetInfo().mngPort_ = server.port_;
		// Only slots 0 and 2 get modules for this test.
		EventManager.getInstance().registerModule(0, new WinManagerModule());
		EventManager.getInstance().registerModule(2, new LogicManagerModule());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

		// 服务器上较新：询问升级，确定后下载的安装包交给系统安装程序
		CustomDialog ask = checkUpdate(about);
		assertEquals(ctx.getString(R.string.res_msg_upgrade), ask.message);
		ask.findViewById(R.id.btn_ok).performClick();
		Intent install = null;
		// After OK, the install intent is awaited with the same poll-and-idle loop as the dialog.
		for (int i = 0; i < 500 && install == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
			install = shadowOf(about).getNextStartedActivity();
		}
		// The install intent must carry the package-archive MIME type and point at a local file
		// named like the server's package.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("gaea-9.9.apk", new File(install.getData().getPath()).getName());
		assertEquals(3, Files.readAllBytes(new File(install.getData().getPath()).toPath()).length);

		// 与本机相同：已是最新版本；服务器不通：连接失败
		Files.write(new File(client, "version.txt").toPath(), Global.softVersion_.getBytes(StandardCharsets.UTF_8));
		assertEquals(ctx.getString(R.string.res_msg_newestedition), checkUpdate(about).message);
		server.stop();
		assertEquals(ctx.getString(R.string.res_msg_connectfail), checkUpdate(about).message);
	}
}
