/*
 * Runs the client's whole start-up under Robolectric against a local management server that serves
 * a folder of apps. The settings are pointed at that server and saved, the launcher activity is
 * built, and follow chases each activity it starts. If start.open names an app, it is found in the
 * server list, installed through the app manager and opened. The final screen is printed as a view
 * tree and a page element tree, then drawn to a PNG.
 */
package com.welmerex.gaea.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.manager.SrvManager;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.MngServer;

/**
 * The program's start under Robolectric (README): the management server stand-in over a folder of apps on
 * 127.0.0.1, the settings pointed at it, then the launcher activity and the real start sequence to the
 * desktop. With -Dstart.open=&lt;appid&gt; the app is installed from the server through the app manager and
 * opened. Prints what the screen shows and saves target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

	@Test
	public void start() throws Exception {
		// The folder comes from start.apps and defaults to samples/apps; 0 is passed as the port,
		// and the port in use is read from server.port_ below.
		MngServer server = MngServer.start(new File(System.getProperty("start.apps", "samples/apps")), 0);
		try {
			Context ctx = RuntimeEnvironment.getApplication();
			GaeaMain.setContext(ctx);
			Global.loadSetting(ctx);
			Global.getOaSetInfo().mngIp_ = "127.0.0.1";
			Global.getOaSetInfo().mngPort_ = server.port_;
			Global.getOaSetInfo().isUsePush = true;
			// Saved before any activity is built, so the start sequence can find the local server
			// in the stored settings.
			Global.getGlobal().saveSetting();

			Activity screen = follow(Robolectric.buildActivity(WelcomActivity.class).setup().get());
			String appid = System.getProperty("start.open");
			if (appid != null) {
				// Asks for the server app list; the loop below polls list 2 of the app manager up
				// to 100 times, each settle sleeping 50 ms, for an appid that matches ignoring
				// case.
				SrvManager.processSrvMngList(null, screen);
				AppDataInfo app = null;
				for (int i = 0; i < 100 && app == null; i++) {
					settle();
					for (int j = 0; j < AppManager.getInstance().size(2); j++)
						if (AppManager.getInstance().get(j, 2).appid_.equalsIgnoreCase(appid))
							app = AppManager.getInstance().get(j, 2);
				}
				if (app != null) {
					AppManager.getInstance().addWidget(app.appid_, app.serversion_, screen);
					// Install counts as done once the app's config.xml exists, again waiting at
					// most 100 settles; if it never appears the test still goes on to open the
					// app.
					for (int i = 0; i < 100 && !new File(Utils.getAppIdFilePath(appid, "config.xml")).exists(); i++)
						settle();
					settle();
				}
				// Runs even when no matching app was found; follow then picks up any activity the
				// open started.
				Utils.openApp(appid, screen);
				settle();
				screen = follow(screen);
			}
			settle();
			print(screen);
			save(screen, new File("target/screenshot.png"));
		} finally {
			// In finally, so the server stops even when a step above throws.
			server.stop();
		}
	}

	/**
	 * Gives background threads 50 ms, then runs everything queued on the main looper.
	 */
	private static void settle() throws InterruptedException {
		Thread.sleep(50);
		ShadowLooper.idleMainLooper();
	}

	/** 跟随被启动的 Activity，直到没有新的 */
	private static Activity follow(Activity activity) throws InterruptedException {
		Intent next;
		// Each started intent is built and set up as a real activity and then settled, so a chain
		// such as launcher to desktop is followed to its last activity; an unknown class stops the
		// chase and keeps the current one.
		while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
			try {
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				activity = Robolectric.buildActivity(cls, next).setup().get();
			} catch (ClassNotFoundException e) {
				System.out.println("cannot start " + next);
				break;
			}
			settle();
		}
		return activity;
	}

	private static void print(Activity activity) {
		System.out.println("=== screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
		printViews(activity.getWindow().getDecorView(), "");
		// Module 0 is cast to the window manager; with no active window or page only the view tree
		// is printed.
		Window win = ((WinManagerModule) EventManager.getInstance().getModule(0)).getActiveWindow();
		HtmlPage page = win == null ? null : win.getActivePage();
		if (page != null && page.rootView_ != null) {
			System.out.println("=== page " + page.hrefFilename_ + " \"" + page.title_ + "\"");
			printPage(page.rootView_.getElement(), "");
		}
	}

	private static void printViews(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(indent + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printViews(((ViewGroup) v).getChildAt(i), indent + "  ");
	}

	/** 页面的元素树及其文字（文本、标题、值） */
	private static void printPage(Element el, String indent) {
		StringBuilder line = new StringBuilder(indent).append('<').append(HtmlConst.TagIdToName(el.getTagId())).append('>');
		// Blank values are dropped; each kept value is trimmed and appended after the tag name.
		for (int attr : new int[] { 201, 233, 251 }) {
			String v = el.getAttributes().getAttribute_Str(attr, "");
			if (v.trim().length() > 0)
				line.append(' ').append(v.trim());
		}
		System.out.println(line);
		// 脚本和样式的源码不是屏幕上的内容
		for (int i = 0; el.getTagId() != 87 && el.getTagId() != 88 && i < el.getElementCount(); i++)
			printPage(el.getElement(i), indent + "  ");
	}
	private static void save(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		int w = activity.getResources().getDisplayMetrics().widthPixels;
		int h = activity.getResources().getDisplayMetrics().heightPixels;
		// Measured and laid out at exactly the display size so the view bounds match the bitmap
		// created at that size.
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("=== screenshot: " + file.getAbsolutePath());
	}
}
