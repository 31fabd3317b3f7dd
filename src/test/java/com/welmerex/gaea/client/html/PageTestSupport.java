/*
 * Shared helpers for page tests that install a sample, find the active page, let queued work run
 * and draw the screen. They are static only and act on the process-wide GaeaMain and EventManager
 * singletons. So installSample must run before activities are built, and page() only returns a
 * page once module 0 has an active window.
 */
package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.function.BooleanSupplier;

/**
 * 页面测试共用：示例应用放到文件根下、当前页面、让主线程空转、画一遍屏幕。
 */
public final class PageTestSupport {

	private PageTestSupport() {
	}

	/** 注册 0 到 3 号模块，把 samples/apps 下的示例应用复制到文件根下它的目录 */
	public static void installSample(String appid) throws Exception {
		GaeaMain.setContext(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 4; i++)
			EventManager.getInstance().registerModule(i, null);
		// The source folder uses the lowercased appid while the copy goes under the appid as
		// given, so "Pages@welmerex" reads samples/apps/pages@welmerex; if that folder is missing,
		// listFiles returns null and the loop throws.
		for (File f : new File("samples/apps/" + appid.toLowerCase()).listFiles())
			FileUtils.copyFile(f.getPath(), Utils.getAppIdFilePath(appid, f.getName()));
	}

	/** 活动窗口的当前页面；没有窗口时为 null */
	public static HtmlPage page() {
		// Module 0 must be the WinManagerModule; anything else there makes the cast fail.
		Window win = ((WinManagerModule) EventManager.getInstance().getModule(0)).getActiveWindow();
		return win == null ? null : win.getActivePage();
	}

	/** 让后台线程和主线程上排着的事做完 */
	public static void settle() throws InterruptedException {
		// Twenty rounds of a 20 ms sleep and a main-looper idle, about 400 ms in all, give
		// background threads time to post results and the main thread time to run them.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	/** 主线程空转，直到 done 成立（最多约十秒） */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// done is checked before each round so the wait stops early; 1000 rounds of 10 ms bound
		// it, and the final assert fails the test if done never held.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** 回收几次之后 ref 指的对象已不在：再没有谁留着它 */
	public static void assertCollected(WeakReference<?> ref) throws InterruptedException {
		// Up to 20 gc requests, each followed by 10 ms, since one request may not clear the
		// reference.
		for (int i = 0; i < 20 && ref.get() != null; i++) {
			System.gc();
			Thread.sleep(10);
		}
		assertNull(ref.get());
	}

	/** 画一遍屏幕（320×480），返回画出的文字 */
	public static String paint() {
		// Measures and lays out the screen at exactly 320×480 before drawing, so positions match
		// the taps that tests compute.
		ScreenView screen = GaeaMain.getInstance().screenView;
		screen.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 320, 480);
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		screen.draw(canvas);
		StringBuilder text = new StringBuilder();
		// Drawn strings are joined in drawing order with '|' after each.
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++)
			text.append(shadowOf(canvas).getDrawnTextEvent(i).text).append('|');
		return text.toString();
	}
}
