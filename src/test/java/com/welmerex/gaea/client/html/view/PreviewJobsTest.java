/*
 * Runs the docs sample against a local MngServer stub that serves a copy of the sample directory.
 * The tests cover attachment preview paging, text mode, page picking and closing, as well as the
 * download, open-file and signature links. Before each test, openTheApp copies the sample twice,
 * to the cache directory for the server and to the install path for the client. It then points the
 * saved settings at the server's port and walks from the welcome screen to the desktop and the
 * host activity. Fetches are awaited with waitFor, which polls a condition while running the main
 * looper. Taps go through the real screen view after a paint, so paintRect_ coordinates are
 * current.
 */
package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.welmerex.gaea.client.html.PageTestSupport.page;
import static com.welmerex.gaea.client.html.PageTestSupport.paint;
import static com.welmerex.gaea.client.html.PageTestSupport.settle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.manager.DownLoadInfo;
import com.welmerex.gaea.client.manager.DownLoadManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubs.server.MngServer;

/**
 * 文档示例应用（samples/apps/docs@welmerex）对着管理服务器替身：附件预览的翻页、转文本、关闭和预览链接，
 * 下载、打开文件、签名和签名预览链接。
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewJobsTest {
	static final String ID = "docs@welmerex";
	/**
	 * Local files in the sample that serve as the expected bytes for fetched page images and the
	 * fetched document.
	 */
	static final String PAGES = "samples/apps/" + ID + "/files/contract.txt.pages/";
	static final String DOC = "samples/apps/" + ID + "/files/contract.txt";

	GaeaAndroid host_;
	File served_;
	private MngServer server_;

	/** 从启动画面、桌面打开已装在文件根下的文档示例应用 */
	@Before
	public void openTheApp() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		GaeaMain.setContext(ctx);
		// Module ids 0 to 3 are set to null in the shared EventManager before the app is opened.
		for (int i = 0; i < 4; i++)
			EventManager.getInstance().registerModule(i, null);
		// The server copy is kept apart from the client's copy, so a test can delete a file on the
		// server side only, as aPageTheServerLacksIsReported does.
		served_ = new File(ctx.getCacheDir(), "server/" + ID);
		FileUtils.copyAllDirectory("samples/apps/" + ID, served_.getPath(), ctx);
		// The server root is the parent directory, so the app id is the first path segment of what
		// it serves; it is started with port 0 and reports the port it took in port_.
		server_ = MngServer.start(served_.getParentFile(), 0);
		Global.loadSetting(ctx);
		Global.getOaSetInfo().mngIp_ = "127.0.0.1";
		Global.getOaSetInfo().mngPort_ = server_.port_;
		// Saving the settings makes the server address available to the activities built
		// afterwards.
		Global.getGlobal().saveSetting();
		FileUtils.copyAllDirectory("samples/apps/" + ID, Utils.getAppIdFilePath(ID, ""), ctx);
		Activity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		DeskTopActivity desk = Robolectric.buildActivity(DeskTopActivity.class,
				shadowOf(welcome).getNextStartedActivity()).setup().get();
		Utils.openApp(ID, desk);
		settle();
		host_ = Robolectric.buildActivity(GaeaAndroid.class, shadowOf(desk).getNextStartedActivity()).setup().get();
		settle();
	}

	@After
	public void stopServer() {
		server_.stop();
	}

	/**
	 * Polls up to 500 times with a 10 ms sleep and a looper run, about 5 s in all, then asserts
	 * the condition so that a timeout fails the test instead of returning quietly.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	/** 预览视图在它自己的画布上画出的文字 */
	static String drawn(ImgPreview preview) {
		shadowOf(preview.memCanvas).resetCanvasHistory();
		paint();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < shadowOf(preview.memCanvas).getTextHistoryCount(); i++)
			text.append(shadowOf(preview.memCanvas).getDrawnTextEvent(i).text).append('|');
		return text.toString();
	}

	/** 点 view 里的 inView 区域（view 为 null 时 inView 是屏幕坐标） */
	static void tap(View view, Rect_ inView) throws InterruptedException {
		paint();
		// The tap point is the centre of inView shifted by the view's paint origin; for example, a
		// view at (0,100) with inView (0,0,320,200) is tapped at (160,200).
		int x = inView.x_ + inView.width_ / 2 + (view == null ? 0 : view.paintRect_.x_);
		int y = inView.y_ + inView.height_ / 2 + (view == null ? 0 : view.paintRect_.y_);
		long t = SystemClock.uptimeMillis();
		GaeaMain.getInstance().screenView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		GaeaMain.getInstance().screenView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	static void tapLink(String id) throws InterruptedException {
		View a = page().getElementById(id);
		// Taps the centre of the element's whole paint rect.
		tap(a, new Rect_(0, 0, a.paintRect_.width_, a.paintRect_.height_));
	}

	static String latestAlert() {
		// Alerts are dialogs whose text is in the alert_message view.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message)).getText().toString();
	}

	@Test
	public void theMenuBarTurnsPagesSwitchesToTextPicksAPageAndCloses() throws Exception {
		final ImgPreview preview = (ImgPreview) page().getElementById("doc");
		paint();
		// Tapping the upper half of the preview shows its menu.
		tap(preview, new Rect_(0, 0, preview.paintRect_.width_, preview.paintRect_.height_ / 2));
		assertTrue(preview.isShowMenu_);

		// Menu entry 3 moves to the next page; the fetched file must end in 2.png and match the
		// local page image byte for byte.
		tap(preview, preview.menuList_.get(3).rect_);
		waitFor(() -> preview.imgPath.endsWith("/2.png"));
		assertArrayEquals(Files.readAllBytes(new File(PAGES + "2.png").toPath()), Files.readAllBytes(new File(preview.imgPath).toPath()));
		assertTrue(drawn(preview).contains("2/3"));

		// Menu entry 5 switches the preview to the text form of the current page.
		tap(preview, preview.menuList_.get(5).rect_);
		waitFor(() -> preview.imgPath.endsWith("/2.txt"));
		assertTrue(drawn(preview).contains("货物：办公用品一批"));

		// 选页：弹出的列表里点第 3 页
		tap(preview, preview.menuList_.get(2).rect_);
		View pages = page().getElmentsByTagName("option").get(0);
		paint();
		// Taps the bottom third of the first option view; for a height of 90 the rect starts at y
		// 60 with height 30, so the tap lands at y 75, on the third page.
		tap(pages, new Rect_(0, pages.paintRect_.height_ * 2 / 3, pages.paintRect_.width_, pages.paintRect_.height_ / 3));
		waitFor(() -> preview.imgPath.endsWith("/3.png"));
		assertTrue(drawn(preview).contains("3/3"));

		// Entry 4 of the operate menu closes the preview, which finishes the host activity.
		tap(preview, preview.operateMenuList_.get(4).rect_);
		assertTrue(host_.isFinishing());
	}

	@Test
	public void previewLinkOpensThePreviewOfTheAttachment() throws Exception {
		HtmlPage home = page();
		tapLink("preview");
		// page() returns a new HtmlPage once the preview page has loaded.
		waitFor(() -> page() != home);
		ImgPreview preview = (ImgPreview) page().getElmentsByTagName("preview").get(0);
		assertEquals(3, preview.totalPage_);
		assertEquals(1, preview.currentPage_);
		assertEquals("0", preview.swtichtype_);
		assertArrayEquals(Files.readAllBytes(new File(PAGES + "1.png").toPath()), Files.readAllBytes(new File(preview.imgPath).toPath()));
	}

	@Test
	public void aPageTheServerLacksIsReported() throws Exception {
		// Deletes page 2 only from the server copy, so the client's request for it fails.
		new File(served_, "files/contract.txt.pages/2.png").delete();
		ImgPreview preview = (ImgPreview) page().getElementById("doc");
		paint();
		tap(preview, new Rect_(0, 0, preview.paintRect_.width_, preview.paintRect_.height_ / 2));
		tap(preview, preview.menuList_.get(3).rect_);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.res_msg_nopriview), latestAlert());
	}

	private static Intent nextStarted() {
		// The application-level shadow sees activities started from any context.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** 系统查看程序收到的是取到本地的附件 */
	private static Intent assertViewerOpensTheDocument() throws Exception {
		// A one-element array lets the lambda keep the intent; the || short-circuits once it is
		// found, since getNextStartedActivity removes every intent it returns.
		Intent[] view = new Intent[1];
		waitFor(() -> view[0] != null || (view[0] = nextStarted()) != null);
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		assertEquals("text/plain", view[0].getType());
		// The file the viewer receives must be byte-identical to the sample's contract.txt.
		assertArrayEquals(Files.readAllBytes(new File(DOC).toPath()), Files.readAllBytes(new File(view[0].getData().getPath()).toPath()));
		return view[0];
	}

	@Test
	public void downloadLinkOpensTheManagerOnTheInProgressTab() throws Exception {
		tapLink("download");
		// The download link starts the manager activity at once, so no waiting is needed.
		Intent manager = nextStarted();
		assertEquals(DownLoadManagerActivity.class.getName(), manager.getComponent().getClassName());
		DownLoadManagerActivity activity = Robolectric.buildActivity(DownLoadManagerActivity.class, manager).setup().get();
		assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.downloading_list).getVisibility());
		assertEquals(android.view.View.GONE, activity.findViewById(R.id.downloaded_list).getVisibility());
	}

	@Test
	public void openFileLinkOpensTheFetchedFileInTheViewer() throws Exception {
		tapLink("openfile");
		// 链接的 name 属性是保存的文件名
		assertEquals("合同.txt", new File(assertViewerOpensTheDocument().getData().getPath()).getName());
	}

	@Test
	public void signatureLinksSayWhichAndOpenTheDocument() throws Exception {
		tapLink("signature");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.res_msg_signature), ShadowToast.getTextOfLatestToast());
		assertViewerOpensTheDocument();
		tapLink("signpreview");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.res_msg_signpriview), ShadowToast.getTextOfLatestToast());
		assertViewerOpensTheDocument();
	}

	@Test
	public void aFileTheServerLacksGivesTheErrorMessageAndLeavesAnEarlierFileOfItsName() throws Exception {
		tapLink("openfile");
		File earlier = new File(assertViewerOpensTheDocument().getData().getPath());
		// Builds an openfile link to a path the server lacks, saved under the same name as the
		// earlier file, and opens it directly through handleLinkOpen.
		AttributeLink lost = new AttributeLink("openfile:files/none.txt", (short) 0, ID);
		lost.name_ = earlier.getName();
		page().handleLinkOpen(lost, null, false, host_);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.res_msg_connectfail), latestAlert());
		// The failed fetch must leave the earlier file of that name in place.
		assertTrue(earlier.exists());
	}

	@Test
	public void eachRunningDownloadShowsItsOwnProgress() throws Exception {
		// 文件先给一半，放行后再给另一半
		CountDownLatch start = new CountDownLatch(1), rest = new CountDownLatch(1);
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", ex -> {
			try {
				start.await();
				// Declares a length of 2000 bytes but sends only the first 1000 until rest is
				// released.
				ex.sendResponseHeaders(200, 2000);
				OutputStream out = ex.getResponseBody();
				out.write(new byte[1000]);
				out.flush();
				rest.await();
				out.write(new byte[1000]);
				out.close();
			} catch (InterruptedException e) {
			}
		});
		// 两个下载同时取，谁先连上都一样
		slow.setExecutor(Executors.newCachedThreadPool());
		slow.start();
		String url = "http://127.0.0.1:" + slow.getAddress().getPort() + "/";
		DownLoadManager dm = DownLoadManager.getInstance(host_);
		for (String name : new String[] { "a.txt", "b.txt" })
			dm.startDownLoad("script:download." + ID + ".@%#*.@%#*.@%#*" + name + ".@%#*" + url + name, null, host_);
		DownLoadManagerActivity activity = Robolectric.buildActivity(DownLoadManagerActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.downloading_list);
		// The list is measured and laid out so that both rows are created before any progress
		// arrives.
		list.measure(android.view.View.MeasureSpec.makeMeasureSpec(320, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 480);
		assertEquals(2, list.getChildCount());
		DownLoadInfo first = dm.getItem(0, 0);
		// The row's progress view is captured before start is released, so the check below needs
		// that same row to be updated in place.
		TextView progress = (TextView) list.getChildAt(0).findViewById(R.id.downloading_item_info_progress);
		start.countDown();
		// 先排好的第一行也收到进度（总长 2000 字节）
		waitFor(() -> first.currentBytes_ > 0 && progress.getText().toString().endsWith("/1KB"));
		rest.countDown();
		// getCount(0) drops to 0 once both downloads have received their last bytes and finished.
		waitFor(() -> dm.getCount(0) == 0);
		slow.stop(0);
	}
}
