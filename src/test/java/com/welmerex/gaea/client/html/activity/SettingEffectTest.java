package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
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

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.ClosePageEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.view.ImageManager;
import com.welmerex.gaea.client.os.DateTime;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.db.BasicDataBase;

import java.lang.reflect.Field;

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

	private static SettingActivity settings() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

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

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		GaeaMain.setContext(host);
		WinManagerModule wmm = new WinManagerModule();
		EventManager.getInstance().registerModule(0, wmm);
		OpenPageEvent open = new OpenPageEvent();
		open.appId_ = "demo@x";
		open.xhtml_ = "<html><body>页</body></html>";
		wmm.handleEvent(open, host);
		android.view.View screen = GaeaMain.getInstance().screenView;
		assertTrue(screen.getAnimation() instanceof AlphaAnimation);
		screen.clearAnimation();
		wmm.handleEvent(new ClosePageEvent(), host);
		assertNull(screen.getAnimation());

		// 打开动画关掉，关闭方式选左滑
		s = settings();
		s.findViewById(R.id.setting_advance_openswitch_image).performClick();
		s.findViewById(R.id.setting_advance_closeswitch_image).performClick();
		pick(s, R.id.closeswitch_mGridView, 1);
		s.findViewById(R.id.desktop_taskbar_gohome).performClick();
		GaeaMain.setContext(host);
		wmm.handleEvent(open, host);
		assertNull(screen.getAnimation());
		wmm.handleEvent(new ClosePageEvent(), host);
		assertTrue(screen.getAnimation() instanceof TranslateAnimation);
	}

	@Test
	public void theCacheIsPurgedAtStartByTheDaysSavedInTheSettings() throws Exception {
		Robolectric.buildActivity(WelcomActivity.class).setup();
		ImageManager im = ImageManager.getInstance();
		im.insertDataBase(new byte[] { 1 }, "http://x/old.png");
		im.insertDataBase(new byte[] { 2 }, "http://x/new.png");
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
}
