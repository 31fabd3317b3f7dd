/*
 * Runs the app-management flows under Robolectric against a MngServer that serves a cache folder
 * holding two apps, A at 2.0.0 and B at 1.0.0. start() saves the loopback address and the server's
 * port as the management server, then launches WelcomActivity and the DeskTopActivity it starts.
 * Each test triggers work through script: links posted to event module 2, desktop clicks or
 * AppManager.addWidget, and then polls with waitFor until a page type, list size or file shows up.
 * A copy written under local(appid) makes an app look installed at an older version. waitInstalled
 * decides when an install has finished.
 */
package com.welmerex.gaea.client.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.welmerex.gaea.client.html.PageTestSupport.assertCollected;
import static com.welmerex.gaea.client.html.PageTestSupport.page;
import static com.welmerex.gaea.client.html.PageTestSupport.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.activity.AppViewActivity;
import com.welmerex.gaea.client.html.activity.CustomDialog;
import com.welmerex.gaea.client.html.activity.DemoAppManagerActivity;
import com.welmerex.gaea.client.html.activity.DemoHomeActivity;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ResMng;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.MngServer;

/**
 * 应用管理的各项操作，从启动页到桌面，对着管理服务器替身：页面脚本的应用列表和应用信息、差量更新、
 * 更新的提示、安装提示的关闭、演示模式、详情页的主页按钮。
 */
@RunWith(RobolectricTestRunner.class)
public class SrvManagerJobsTest {
	/**
	 * App ids used as the served folder names; writeApp copies the folder name into appid and name
	 * of config.xml, and local(id) finds the installed copy.
	 */
	private static final String A = "a@x";
	private static final String B = "b@x";

	/**
	 * Folder served by MngServer; tests edit it between calls to publish a new version or drop a
	 * file.
	 */
	private File served_;
	private MngServer server_;
	/**
	 * Desktop started from the welcome screen; it is the context for posted events and for
	 * addWidget.
	 */
	private DeskTopActivity desk_;

	/**
	 * Order matters: the context and event modules come first, the served files exist before the
	 * server starts, and the settings are saved before the activities read them.
	 */
	@Before
	public void start() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		GaeaMain.setContext(ctx);
		// Modules 0 to 3 are registered with a null second argument before anything posts events;
		// script() later posts to module 2, and a test reads module 0 back as a WinManagerModule.
		for (int i = 0; i < 4; i++)
			EventManager.getInstance().registerModule(i, null);
		served_ = new File(ctx.getCacheDir(), "server");
		writeApp(new File(served_, A), "2.0.0", "首页");
		writeApp(new File(served_, B), "1.0.0", "首页");
		server_ = MngServer.start(served_, 0);
		// loadSetting replaces the settings object (GlobalTest gets a new one after a reload), so
		// the address and port are set only after it and then saved.
		Global.loadSetting(ctx);
		Global.getOaSetInfo().mngIp_ = InetAddress.getLoopbackAddress().getHostAddress();
		// The port is read back from the running server rather than fixed, so the saved setting
		// matches whatever port it listens on.
		Global.getOaSetInfo().mngPort_ = server_.port_;
		Global.getGlobal().saveSetting();
		AppManager.getInstance().initServerWidget();
		Activity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		// The desktop is built from the intent the welcome screen started, so it gets the same
		// extras a normal launch would pass.
		desk_ = Robolectric.buildActivity(DeskTopActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
	}

	@After
	public void stop() {
		server_.stop();
	}

	/**
	 * Writes config.xml (appid and name from the folder name, the given version, homepage
	 * index.xhtml) and an index.xhtml whose title and body both carry the page text; writeApp(new
	 * File(served_, B), "1.1.0", "新首页") gives a 1.1.0 config and a page that contains "新首页".
	 */
	private static void writeApp(File dir, String version, String page) throws Exception {
		dir.mkdirs();
		String config = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config><appid>" + dir.getName() + "</appid><name>" + dir.getName()
				+ "</name><version>" + version + "</version><homepage>index.xhtml</homepage></config>\n";
		Files.write(new File(dir, "config.xml").toPath(), config.getBytes(StandardCharsets.UTF_8));
		page = "<html><head><title>" + page + "</title></head><body><div>" + page + "</div></body></html>";
		Files.write(new File(dir, "index.xhtml").toPath(), page.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Does not lower-case the id, unlike Utils.getAppIdFilePath in UtilsTest ("Demo@X" goes to
	 * apps/demo@x), so it is only right for lower-case ids such as A and B.
	 */
	private static File local(String appid) {
		return new File(Global.getFileRootPath() + "apps/" + appid);
	}

	/** 安装或更新完成：应用数据库建好之后再空转一会儿 */
	private static void waitInstalled(String appid) throws InterruptedException {
		final File db = new File(Global.getFileRootPath() + "data/db/" + appid + ".db3");
		// The database file alone is not enough; the request id must also be empty again before
		// the install counts as done.
		waitFor(() -> db.isFile() && SrvManager.reqSrvId_.length() == 0);
		// Five rounds of 20 ms sleep and a main-looper idle, about 100 ms, let main-thread
		// callbacks that follow the install run, such as the dialog checked in
		// updateFromTheDetailScreen.
		for (int i = 0; i < 5; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	/** 页面上的 script: 链接：交给 2 号模块执行 */
	private void script(String href) {
		ExecuteScriptEvent ev = new ExecuteScriptEvent();
		ev.script_ = href;
		// Goes to module 2 with the desktop as the context, as a script: link tapped on a desktop
		// page would.
		EventManager.getInstance().postEvent(2, ev, desk_);
	}

	/** 页面元素的文字和链接 */
	private static String content(Element el) {
		StringBuilder s = new StringBuilder();
		// Appends the four attributes of each element in a fixed order, each followed by '|' even
		// when unset, then recurses depth-first into the children; an element whose only set one
		// is the second, "v", gives "|v|||".
		for (int attr : new int[] { 201, 216, 233, 251 })
			s.append(el.getAttributes().getAttribute_Str(attr, "")).append('|');
		for (int i = 0; i < el.getElementCount(); i++)
			s.append(content(el.getElement(i)));
		return s.toString();
	}

	/**
	 * With A installed at 1.0.0 and served at 2.0.0, the list page (type 21) is expected to offer
	 * setup links for both apps and an open link for A.
	 */
	@Test
	public void listLinkOfAPageOpensTheAppManagerPage() throws Exception {
		writeApp(local(A), "1.0.0", "首页");
		script("script:srvmng.list");
		waitFor(() -> page() != null && page().pageType_ == 21);
		assertEquals("应用管理", page().title_);
		String links = content(page().rootView_.getElement());
		// The setup link carries the id, the literal ".@%#*" and the server's version, 2.0.0 here,
		// not the local 1.0.0.
		assertTrue(links, links.contains("script:srvmng.setup?id=" + A + ".@%#*2.0.0"));
		assertTrue(links, links.contains("script:srvmng.setup?id=" + B + ".@%#*1.0.0"));
		assertTrue(links, links.contains("script:srvmng.open?id=" + A));
		// 点一行展开它的操作菜单
		page().handleLinkOpen(new AttributeLink("javascript:popMenu('0');", "", page().appid_), null, false, desk_);
		assertTrue(page().getElementById("0").isCSSDisplay());
	}

	/**
	 * With A installed locally, list 2 is expected to hold one app; with nothing installed
	 * (installOverlay test) it holds both.
	 */
	@Test
	public void openLinkShowsTheServersVersionAndStatus() throws Exception {
		writeApp(local(A), "1.0.0", "首页");
		desk_.findViewById(R.id.desktop_appmange).performClick();
		waitFor(() -> AppManager.getInstance().size(2) == 1);
		script("script:srvmng.open?id=" + A);
		waitFor(() -> page() != null && page().pageType_ == 22);
		String text = content(page().rootView_.getElement());
		// A is served at 2.0.0 and installed at 1.0.0, so its info page shows the server version
		// and the need-update status.
		assertTrue(text, text.contains(ResMng.getResString("res_msg_versionserver") + ":2.0.0"));
		assertTrue(text, text.contains(ResMng.getResString("res_msg_status") + ":" + ResMng.getResString("res_inter_needupdate")));
		script("script:srvmng.open?id=" + B);
		// The page type is still 22 from the first open, so the wait checks for B's id to know
		// that the page has been replaced.
		waitFor(() -> content(page().rootView_.getElement()).contains(":" + B));
		text = content(page().rootView_.getElement());
		assertTrue(text, text.contains(ResMng.getResString("res_msg_status") + ":" + ResMng.getResString("res_msg_notsetup")));
	}

	@Test
	public void openLinkShowsTheInfoPageInEnglish() throws Exception {
		writeApp(local(A), "1.0.0", "首页");
		// Only the in-memory setting is changed and not saved; the test expects that alone to
		// switch the info page title to English.
		Global.getOaSetInfo().language_ = "EN";
		script("script:srvmng.open?id=" + A);
		waitFor(() -> page() != null && page().pageType_ == 22);
		assertEquals("App Info", page().title_);
		assertTrue(content(page().rootView_.getElement()).contains(":" + A));
	}

	@Test
	public void updateOfAnInstalledAppIsDifferentialAndKeepsTheUsersFiles() throws Exception {
		// old.txt is served with B's first install, so the update later has a file to remove.
		Files.write(new File(served_, B + "/old.txt").toPath(), new byte[] { 1 });
		script("script:srvmng.setup?id=" + B + ".@%#*1.0.0");
		waitInstalled(B);
		assertTrue(new File(local(B), "old.txt").isFile());
		Files.write(new File(local(B), "user.txt").toPath(), new byte[] { 2 });

		new File(served_, B + "/old.txt").delete();
		// Republishes B at 1.1.0 with a new home page and without old.txt.
		writeApp(new File(served_, B), "1.1.0", "新首页");
		script("script:srvmng.setup?id=" + B + ".@%#*1.1.0");
		// B's database already exists from the first install, so waitInstalled alone could return
		// before the update starts; waiting for old.txt to go first proves the update ran.
		waitFor(() -> !new File(local(B), "old.txt").exists());
		waitInstalled(B);
		assertTrue(new String(Files.readAllBytes(new File(local(B), "index.xhtml").toPath()), StandardCharsets.UTF_8).contains("新首页"));
		assertTrue(new String(Files.readAllBytes(new File(local(B), "config.xml").toPath()), StandardCharsets.UTF_8).contains("1.1.0"));
		// user.txt was never on the server, so the update is expected to keep it while removing
		// old.txt.
		assertTrue(new File(local(B), "user.txt").isFile());
	}

	@Test
	public void updateFromTheDetailScreenReportsAnUpdate() throws Exception {
		writeApp(local(A), "1.0.0", "首页");
		desk_.findViewById(R.id.desktop_appmange).performClick();
		// With A installed at 1.0.0 under a served 2.0.0, list 3 is expected to hold exactly A,
		// which item 0 in the intent below points to.
		waitFor(() -> AppManager.getInstance().size(3) == 1);
		Intent intent = new Intent(desk_, AppViewActivity.class).putExtra("item", 0).putExtra("type", 3).putExtra("updatetype", "update");
		AppViewActivity detail = Robolectric.buildActivity(AppViewActivity.class, intent).setup().get();
		detail.findViewById(R.id.app_detail_summary_operate1).performClick();
		// The operate button opens a confirm dialog; its OK button starts the update.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		waitInstalled(A);
		// The idle rounds in waitInstalled let the result dialog appear; it is expected to be a
		// CustomDialog carrying the update-success text.
		assertEquals(ResMng.getResString("RES_MSG_UPDASUCC"), ((CustomDialog) ShadowDialog.getLatestDialog()).message);
	}

	@Test
	public void installOverlayIsClosedAfterTheInstall() throws Exception {
		desk_.findViewById(R.id.desktop_appmange).performClick();
		waitFor(() -> AppManager.getInstance().size(2) == 2);
		AppManager.getInstance().addWidget(B, "1.0.0", desk_);
		waitInstalled(B);
		// After the install, the overlay view held by module 0 is expected to be hidden again.
		assertFalse(((WinManagerModule) EventManager.getInstance().getModule(0)).ncView_.isShow());
	}

	@Test
	public void demoEntryInstallsAndOpensADemoApp() throws Exception {
		// The demo button is expected to switch the global demo flag on and start the demo home
		// screen read below.
		desk_.findViewById(R.id.demo).performClick();
		assertTrue(Global.getGlobal().isDemo);
		ActivityController<DemoHomeActivity> home = Robolectric.buildActivity(DemoHomeActivity.class,
				shadowOf(desk_).getNextStartedActivity()).setup();
		home.get().findViewById(R.id.desktop_taskbar_gohome_demo).performClick();
		Intent next = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(DemoAppManagerActivity.class.getName(), next.getComponent().getClassName());
		DemoAppManagerActivity manager = Robolectric.buildActivity(DemoAppManagerActivity.class, next).setup().get();
		waitFor(() -> AppManager.getInstance().size(2) == 2);
		// The manager screen is the context here, so the install runs while the demo flag is set.
		AppManager.getInstance().addWidget(B, "1.0.0", manager);
		waitInstalled(B);
		manager.finish();

		// The test relies on the pause and resume after the install for the home list to show B's
		// single entry.
		home.pause().resume();
		ListView list = (ListView) home.get().findViewById(R.id.pagetwo_appmange_list);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		// Tapping row 0 is expected to open B's home page, whose title "首页" comes from writeApp.
		waitFor(() -> page() != null && "首页".equals(page().title_) && B.equals(page().appid_));

		// Destroying the demo home is expected to clear the demo flag and leave no installed
		// widgets.
		home.pause().stop().destroy();
		assertFalse(Global.getGlobal().isDemo);
		assertTrue(AppManager.getInstance().getInstalledWidgets().isEmpty());
	}

	/** 关掉的详情页不再被 AppManager 留着 */
	@Test
	public void aClosedDetailScreenIsFreed() throws Exception {
		ActivityController<AppViewActivity> detail = Robolectric.buildActivity(AppViewActivity.class).setup();
		WeakReference<AppViewActivity> ref = new WeakReference<AppViewActivity>(detail.get());
		detail.pause().stop().destroy();
		// Drops the controller's strong reference so the weak reference is the only one left from
		// the test.
		detail = null;
		// GaeaMain's context is pointed at the desktop before the collection check; the test then
		// expects the destroyed detail screen to be collectable.
		GaeaMain.setContext(desk_);
		assertCollected(ref);
	}

	@Test
	public void homeButtonOfTheDetailScreenClosesIt() {
		// Built without an intent; the home button alone is expected to finish the screen.
		AppViewActivity detail = Robolectric.buildActivity(AppViewActivity.class).setup().get();
		detail.findViewById(R.id.desktop_taskbar_gohome).performClick();
		assertTrue(detail.isFinishing());
	}
}
