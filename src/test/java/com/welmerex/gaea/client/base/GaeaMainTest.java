/*
 * Checks how GaeaMain passes activity state to pages and decides on screen rotation, using
 * Robolectric activities. The first test opens an inline page whose script appends a letter to log
 * on load, start and stop, then reads log after each state is passed on. The second writes an app
 * config and builds GaeaAndroid on a landscape device to see whether a rotation is requested.
 */
package com.welmerex.gaea.client.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj.ActivityStatus;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GaeaMainTest {

	/** 宿主停下、重新开始时页面跟着 onstop/onstart；被盖住的别的 Activity 的状态不转给页面 */
	@Test
	public void onlyTheHostOfThePageForwardsItsLifecycle() {
		ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
		GaeaMain.setContext(host.get());
		GaeaMain.wndWidth_ = 480;
		GaeaMain.wndHeight_ = 800;
		WinManagerModule wmm = new WinManagerModule();
		EventManager.getInstance().registerModule(0, wmm);
		// Opening the page runs onload and then onstart, so log already holds "LT" before any
		// state is passed on.
		OpenPageEvent ev = new OpenPageEvent();
		ev.appId_ = "demo@x";
		ev.xhtml_ = "<html><head><script>function add(c){document.set('log',(document.get('log')||'')+c);}</script>"
				+ "</head><body onload=\"add('L')\" onstart=\"add('T')\" onstop=\"add('S')\">a</body></html>";
		wmm.handleEvent(ev, host.get());
		HtmlPage page = wmm.getActiveWindow().getActivePage();
		new GaeaProcessor(host.get());

		ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
		other.pause().stop();
		// This stop comes from another activity while the host is still running, so log must stay
		// "LT"; only the host's own pause and stop below add S.
		GaeaMain.getInstance().setActyStatus(ActivityStatus.OnStop);
		assertEquals("LT", page.get("log"));

		host.pause();
		GaeaMain.getInstance().setActyStatus(ActivityStatus.OnPause);
		host.stop();
		GaeaMain.getInstance().setActyStatus(ActivityStatus.OnStop);
		assertEquals("LTS", page.get("log"));
		// Restarting the host adds T again, giving "LTST".
		host.restart().start();
		GaeaMain.getInstance().setActyStatus(ActivityStatus.OnStart);
		assertEquals("LTST", page.get("log"));
	}

	/** 已经横着的设备：开要求横屏的应用、或开着全局横屏，都不用转屏 */
	@Test
	@Config(qualifiers = "land")
	public void aLandscapeDeviceNeedsNoRotationForLandscape() {
		GaeaMain.setContext(RuntimeEnvironment.getApplication());
		Global.loadSetting(RuntimeEnvironment.getApplication());
		AppDataInfo app = new AppDataInfo();
		app.appid_ = "land@x";
		app.isLand_ = false;
		app.landOrientation_ = true;
		// Written to the app's config.xml so that building GaeaAndroid reads these orientation
		// flags for the current app.
		FileUtils.writeFile(Utils.getAppIdFilePath(app.appid_, "config.xml"), app.toXml());
		Global.getGlobal().currentApp_ = app.appid_;
		// Reset first, so a true value afterwards could only come from the create call.
		Global.getGlobal().isRotate = false;
		Robolectric.buildActivity(GaeaAndroid.class).create();
		assertFalse(Global.getGlobal().isRotate);
		// The second case also turns on the global orientation setting; the device is still
		// landscape, so isRotate must stay false.
		Global.getOaSetInfo().isOrientation_ = true;
		Robolectric.buildActivity(GaeaAndroid.class).create();
		assertFalse(Global.getGlobal().isRotate);
	}
}
