/*
 * Carries push messages, written as files in a temporary folder served by MngServer, through to
 * the client. A start without push loads nothing. A start with push loads every message, posts one
 * notification and shows a dismissable waiting screen, newest first. The desktop's push list takes
 * a message written later while the desktop is open, and its delete button empties both the list
 * and the store. The second test taps a message to open its app's page with the push id attached,
 * then uses the page's doclist link to bring the desktop forward. Services and its docs_ store are
 * static, so setUp and tearDown stop the service and tearDown clears the store.
 */
package com.welmerex.gaea.client.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.welmerex.gaea.client.html.PageTestSupport.settle;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.SettingActivity.PushNotiManner;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.activity.WelcomMessagePushActivity;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.DocInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.MngServer;

/**
 * 推送消息从管理服务器替身经推送替身到达客户端：启动时的消息、通知、桌面的推送列表、点消息打开应用、
 * 页面的 showdoclist 脚本、清空列表。
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	/**
	 * Each test gets a fresh root, so the push folder starts empty.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private MngServer server;

	@Before
	public void setUp() throws Exception {
		// Stops any service left running by an earlier test before the server starts.
		Services.stop();
		server = MngServer.start(folder.getRoot(), 0);
		Context ctx = RuntimeEnvironment.getApplication();
		GaeaMain.setContext(ctx);
		Global.loadSetting(ctx);
		// Points the client at the local server, using the port that start actually bound.
		Global.getOaSetInfo().mngIp_ = "127.0.0.1";
		Global.getOaSetInfo().mngPort_ = server.port_;
		Global.getOaSetInfo().isUsePushNightMode = false;
		// Clears modules 0 to 3 so that modules registered by other tests are not reached.
		for (int i = 0; i < 4; i++)
			EventManager.getInstance().registerModule(i, null);
	}

	@After
	public void tearDown() {
		Services.stop();
		// docs_ is static and shared by both tests, so it is emptied explicitly.
		Services.docMng.docs_.clear();
		server.stop();
	}

	/** 服务器替身为客户端保存的一条消息 */
	private void message(String id, String title, String date, String attach) throws Exception {
		// Each message is a key=value text file named by its id under push/. The id becomes
		// pushidentifier_ of the page opened in the second test.
		File f = new File(folder.getRoot(), "push/" + id + ".txt");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), ("appid=push@welmerex\ntitle=" + title + "\ndate=" + date + "\nattach=" + attach + "\n")
				.getBytes(StandardCharsets.UTF_8));
	}

	/** 启动客户端，返回启动页 */
	private static Activity start(boolean push) {
		// isUsePush must be set before the welcome activity is set up, because the setup is what
		// loads the messages.
		Global.getOaSetInfo().isUsePush = push;
		return Robolectric.buildActivity(WelcomActivity.class).setup().get();
	}

	private static ListView pushList(Activity desk) {
		return (ListView) desk.findViewById(R.id.push_listview);
	}

	private static String title(ListView list, int i) {
		return ((DocInfo) list.getAdapter().getItem(i)).title;
	}

	@Test
	public void pushesReachTheClientWhenPushIsOnAndTheListClears() throws Exception {
		message("a1", "周会通知", "2024-01-02 09:00", "false");
		message("a2", "新报表", "2024-01-03 10:30", "true");
		// With push off, nothing is loaded even though two messages wait. The started intent is
		// drained so that the next start's intents are read on their own.
		Activity welcome = start(false);
		assertTrue(Services.docMng.docs_.isEmpty());
		shadowOf(welcome).getNextStartedActivity();

		// The Vibrate manner yields a channel that vibrates and has no sound, and two messages
		// still make only one notification.
		Global.getOaSetInfo().pushManner = PushNotiManner.Vibrate;
		welcome = start(true);
		assertEquals(2, Services.docMng.docs_.size());
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		NotificationChannel channel = nm.getNotificationChannel(shadowOf(nm).getAllNotifications().get(0).getChannelId());
		assertTrue(channel.shouldVibrate());
		assertNull(channel.getSound());

		// 桌面之上显示等待着的全部消息，最新的在上，可以关闭
		Activity desk = Robolectric.buildActivity(DeskTopActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
		// After the desktop, the welcome activity starts the waiting-messages screen. Its text
		// lists the newer message above the older one.
		Intent next = shadowOf(welcome).getNextStartedActivity();
		Activity waiting = Robolectric.buildActivity(WelcomMessagePushActivity.class, next).setup().get();
		String text = ((TextView) waiting.findViewById(R.id.message)).getText().toString();
		assertTrue(text, text.indexOf("新报表") >= 0 && text.indexOf("新报表") < text.indexOf("周会通知"));
		waiting.findViewById(R.id.btn_ok).performClick();
		assertTrue(waiting.isFinishing());

		// 桌面的推送列表；桌面开着时新到的消息加在最上面
		ListView list = pushList(desk);
		((ListView) desk.findViewById(R.id.pagethree_more_list)).performItemClick(null, 3, 3);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("新报表", title(list, 0));
		// A message written now reaches the open desktop. settle is retried up to 30 times until
		// the list has three rows, and the new message sits at the top.
		message("a3", "临时通知", "2024-01-04 08:00", "false");
		for (int i = 0; i < 30 && list.getAdapter().getCount() < 3; i++)
			settle();
		assertEquals("临时通知", title(list, 0));
		assertEquals(3, Services.docMng.docs_.size());

		// Delete empties both the shown list and the static store.
		desk.findViewById(R.id.desktop_pushtaskbar_delete).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(Services.docMng.docs_.isEmpty());
	}

	@Test
	public void aTappedMessageOpensItsAppPageAndThePageShowsThePushList() throws Exception {
		// Copies the sample app's files into its installed location so that a tapped message can
		// open it. The path is relative to the working directory.
		File sample = new File("samples/apps/push@welmerex");
		for (File f : sample.listFiles())
			FileUtils.copyFile(f.getPath(), Utils.getAppIdFilePath("push@welmerex", f.getName()));
		message("b1", "请查看", "2024-01-05 09:00", "false");
		Activity welcome = start(true);
		ActivityController<DeskTopActivity> deskc = Robolectric.buildActivity(DeskTopActivity.class,
				shadowOf(welcome).getNextStartedActivity()).setup();
		DeskTopActivity desk = deskc.get();
		((ListView) desk.findViewById(R.id.pagethree_more_list)).performItemClick(null, 3, 3);
		ListView list = pushList(desk);
		list.performItemClick(null, 0, 0);
		settle();

		// 应用的首页带着推送标识打开，页面的 onpush 随后执行
		Intent next;
		// Drains started intents up to the GaeaAndroid one, stopping early if none are left.
		while ((next = shadowOf(desk).getNextStartedActivity()) != null
				&& !next.getComponent().getClassName().equals(GaeaAndroid.class.getName()))
			;
		Robolectric.buildActivity(GaeaAndroid.class, next).setup();
		settle();
		HtmlPage page = ((WinManagerModule) EventManager.getInstance().getModule(0)).getActiveWindow().getActivePage();
		// The page records which message opened it, and its onpush handler shows the toast.
		assertEquals("b1", page.pushidentifier_);
		assertEquals("这一页是从推送消息打开的",
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText());

		// 页面上的 showdoclist 链接把桌面提到前面显示推送消息
		((ListView) desk.findViewById(R.id.pagethree_more_list)).performItemClick(null, 4, 4);
		assertFalse(list.isShown());
		// The page is painted first so that the link's paintRect_ has a position to tap.
		paint();
		View link = page.getElementById("doclist");
		tap(link.paintRect_.x_ + link.paintRect_.width_ / 2, link.paintRect_.y_ + link.paintRect_.height_ / 2);
		next = shadowOf(desk).getNextStartedActivity();
		assertEquals(DeskTopActivity.class.getName(), next.getComponent().getClassName());
		// The link restarts DeskTopActivity. Delivering that intent to the existing desktop
		// through newIntent shows its push list with the message.
		deskc.newIntent(next);
		assertTrue(list.isShown());
		assertEquals("请查看", title(list, 0));
	}

	private static void paint() {
		com.welmerex.gaea.client.html.view.ScreenView screen = GaeaMain.getInstance().screenView;
		screen.measure(android.view.View.MeasureSpec.makeMeasureSpec(320, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 320, 480);
		screen.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
	}

	/**
	 * Taps with a down and an up 50 ms apart, then settles so the tap's work runs.
	 */
	private static void tap(int x, int y) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		GaeaMain.getInstance().screenView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		GaeaMain.getInstance().screenView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}
}
