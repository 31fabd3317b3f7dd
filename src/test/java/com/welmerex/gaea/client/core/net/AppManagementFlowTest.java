/*
 * Runs modules 1 to 3 against a MngServer that serves one app at version 2.0.0. Module 0 is
 * replaced by RecordingWin, so alerts and pages land in shown_ instead of on screen. The work
 * finishes off the test thread, so each check goes through waitFor, which turns the main looper
 * and sleeps until a condition holds. The tests cover the server app list, install and uninstall,
 * an update offer, the demo and plain split of installed apps, a page over http, a missing local
 * page, a stopped server and a download script.
 */
package com.welmerex.gaea.client.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.event.AlertShowEvent;
import com.welmerex.gaea.client.core.event.ConnentURLEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.OpenLinkEvent;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.event.QueryLatestAppEvent;
import com.welmerex.gaea.client.core.logic.LogicManagerModule;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.manager.DownLoadManager;
import com.welmerex.gaea.client.manager.SrvManager;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.UIbase.AlertType;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.MngServer;

/**
 * 客户端的 1、2、3 号模块对着管理服务器替身：应用列表、安装、卸载、页面、版本查询、下载。
 */
@RunWith(RobolectricTestRunner.class)
public class AppManagementFlowTest {
	private static final String ID = "demo@welmerex";
	private static final String PAGE = "<html><head><title>首页</title></head><body><div>你好</div></body></html>";

	/**
	 * Filled by RecordingWin and searched by waitShown and by the missing-page test.
	 */
	private final ArrayList<EventObj> shown_ = new ArrayList<EventObj>();
	private Activity activity_;
	private MngServer server_;
	private String root_;
	private final AppManager apps_ = AppManager.getInstance();

	/** 0 号模块：记下发给它的提示和页面 */
	private class RecordingWin extends WinManagerModule {
		@Override
		public boolean handleEvent(EventObj event, Context context) {
			// Alerts and page openings are kept and reported as handled, so the real window
			// manager never shows them. Every other event goes to WinManagerModule.
			if (event instanceof AlertShowEvent || event instanceof OpenPageEvent) {
				shown_.add(event);
				return true;
			}
			return super.handleEvent(event, context);
		}
	}

	@Before
	public void setUp() throws Exception {
		activity_ = Robolectric.buildActivity(Activity.class).setup().get();
		GaeaMain.setContext(activity_);
		Global.loadSetting(activity_);
		// With isDemo false, only non-demo apps count as installed, which the installed-list test
		// depends on.
		Global.getGlobal().isDemo = false;
		root_ = Global.getFileRootPath();
		File folder = new File(activity_.getCacheDir(), "server");
		// The app directory, named by the id, is written before the server starts serving the
		// folder.
		writeApp(new File(folder, ID), "2.0.0", false);
		server_ = MngServer.start(folder, 0);
		Global.getOaSetInfo().mngIp_ = InetAddress.getLoopbackAddress().getHostAddress();
		Global.getOaSetInfo().mngPort_ = server_.port_;
		EventManager em = EventManager.getInstance();
		em.registerModule(0, new RecordingWin());
		em.registerModule(1, new NetModule());
		em.registerModule(2, new LogicManagerModule());
		em.registerModule(3, new GaeaReqModule());
		// Called last, once all four modules are registered.
		apps_.initServerWidget();
	}

	@After
	public void tearDown() {
		// Null when the unreachable-server test has already stopped the server.
		if (server_ != null)
			server_.stop();
	}

	private static void writeApp(File dir, String version, boolean demo) throws Exception {
		dir.mkdirs();
		// config.xml takes the id from the directory name. index.xhtml holds PAGE, so the page and
		// download tests can compare contents exactly.
		String config = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config><appid>" + dir.getName() + "</appid><name>示例</name><version>"
				+ version + "</version><homepage>index.xhtml</homepage><demo>" + demo + "</demo></config>\n";
		Files.write(new File(dir, "config.xml").toPath(), config.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "index.xhtml").toPath(), PAGE.getBytes(StandardCharsets.UTF_8));
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 1000 rounds of 10 ms, about ten seconds, then it asserts so that a timeout fails
		// the test.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private <T extends EventObj> T waitShown(final Class<T> type) throws InterruptedException {
		waitFor(() -> shown_.stream().anyMatch(type::isInstance));
		// Returns the first recorded event of that type.
		return type.cast(shown_.stream().filter(type::isInstance).findFirst().get());
	}

	@Test
	public void listsInstallsAndUninstallsAnAppThroughTheServer() throws Exception {
		SrvManager.processSrvMngList(null, activity_);
		// List 2 holds server apps that are not installed, and after the reply it has just the one
		// app.
		waitFor(() -> apps_.size(2) == 1);
		assertEquals(ID, apps_.get(0, 2).appid_);
		assertEquals("2.0.0", apps_.get(0, 2).serversion_);

		apps_.addWidget(ID, "2.0.0", activity_);
		final File config = new File(root_ + "apps/" + ID + "/config.xml");
		// The install counts as done when the config is on disk and the installed list has the
		// app. The app then leaves list 2, and its database file exists.
		waitFor(() -> config.isFile() && apps_.getInstalledWidgets().size() == 1);
		assertEquals(ID, apps_.getInstalledWidgets().get(0).appid_);
		assertEquals(AppDataInfo.SETUP_STATUS.SETUPED, apps_.get(0, 1).setupStatus_);
		assertEquals(0, apps_.size(2));
		assertTrue(new File(root_ + "data/db/" + ID + ".db3").isFile());

		apps_.removeWidget(ID, "2.0.0", activity_);
		// The uninstall is reported to the server through uninstalls_ and removes the app
		// directory and the database. The app then returns to list 2.
		waitFor(() -> server_.uninstalls_.contains(ID) && apps_.getInstalledWidgets().isEmpty());
		assertFalse(config.getParentFile().exists());
		assertFalse(new File(root_ + "data/db/" + ID + ".db3").exists());
		assertEquals(1, apps_.size(2));
	}

	@Test
	public void newerServerVersionIsOfferedAsUpdate() throws Exception {
		// A local copy at 1.0.0 against 2.0.0 on the server puts the app in list 3, marked as
		// needing an update.
		writeApp(new File(root_ + "apps/" + ID), "1.0.0", false);
		SrvManager.processSrvMngList(null, activity_);
		waitFor(() -> apps_.size(3) == 1);
		assertEquals(AppDataInfo.SETUP_STATUS.NEEDUPDATE, apps_.get(0, 3).setupStatus_);

		// Asking module 1 for the latest version raises an ask alert whose next action sets up the
		// server's version.
		EventManager.getInstance().postEvent(1, new QueryLatestAppEvent(ID, "1.0.0"), activity_);
		AlertShowEvent ask = waitShown(AlertShowEvent.class);
		assertEquals(AlertType.ALERT_ASK, ask.itype_);
		assertEquals("script:srvmng.setup?id=" + ID + ".@%#*2.0.0", ask.nextaction_);
	}

	@Test
	public void installedListShowsOnlyTheAppsOfTheCurrentMode() throws Exception {
		// One plain app and one demo app are written. With isDemo false only the plain one is
		// found, and with isDemo true only the demo one.
		writeApp(new File(root_ + "apps/plain@x"), "1.0", false);
		writeApp(new File(root_ + "apps/show@x"), "1.0", true);
		apps_.searchInstalledWidget();
		assertEquals(1, apps_.getInstalledWidgets().size());
		assertEquals("plain@x", apps_.getInstalledWidgets().get(0).appid_);
		Global.getGlobal().isDemo = true;
		apps_.searchInstalledWidget();
		assertEquals("show@x", apps_.getInstalledWidgets().get(0).appid_);
		assertEquals(1, apps_.size(1));
	}

	@Test
	public void pageOverHttpOpensWithTheServersPage() throws Exception {
		String url = "http://" + Global.getOaSetInfo().mngIp_ + ":" + server_.port_ + "/" + ID + "/index.xhtml";
		// The fetched page comes back carrying the same url as href_, the app id and target 1.
		ConnentURLEvent ev = new ConnentURLEvent(ID, 6);
		ev.target_ = 1;
		ev.postParam_.put("url", url);
		ev.postParam_.put("appid", ID);
		EventManager.getInstance().postEvent(1, ev, activity_);
		OpenPageEvent page = waitShown(OpenPageEvent.class);
		assertEquals(PAGE, page.xhtml_);
		assertEquals(url, page.href_);
		assertEquals(ID, page.appId_);
		assertEquals(1, page.target_);
	}

	@Test
	public void missingLocalPageRaisesAnError() throws Exception {
		// An href to a file that does not exist raises an error alert and opens no page.
		OpenLinkEvent ev = new OpenLinkEvent();
		ev.href_ = root_ + "apps/" + ID + "/none.xhtml";
		EventManager.getInstance().postEvent(1, ev, activity_);
		assertEquals(AlertType.ALERT_ERROR, waitShown(AlertShowEvent.class).itype_);
		assertFalse(shown_.stream().anyMatch(e -> e instanceof OpenPageEvent));
	}

	@Test
	public void unreachableServerRaisesAConnectionError() throws Exception {
		// With the server stopped, the list request fails with the connect-fail text. Nulling the
		// field keeps tearDown from stopping the server twice.
		server_.stop();
		server_ = null;
		SrvManager.processSrvMngList(null, activity_);
		AlertShowEvent err = waitShown(AlertShowEvent.class);
		assertEquals(AlertType.ALERT_ERROR, err.itype_);
		assertEquals(ResMng.getResString("res_msg_connectfail"), err.msg_);
	}

	@Test
	public void downloadScriptSavesTheFileAndMovesItToTheFinishedList() throws Exception {
		final DownLoadManager dm = DownLoadManager.getInstance(activity_);
		// The finished count is read first, so the check below is relative to it.
		final int before = dm.getCount(1);
		// The download enters list 0 at once, moves to list 1 when done, and is saved under
		// data/download.
		dm.startDownLoad("script:download." + ID + ".@%#*.@%#*.@%#*temp.data.@%#*index.xhtml.@%#*", null, activity_);
		assertEquals(1, dm.getCount(0));
		waitFor(() -> dm.getCount(0) == 0 && dm.getCount(1) == before + 1);
		assertEquals("index.xhtml", dm.getItem(1, 0).fileName_);
		File saved = new File(dm.getFilePath(0));
		assertEquals(new File(root_ + "data/download/index.xhtml"), saved);
		assertEquals(PAGE, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
	}
}
