/*
 * Opens the sample web app against a MngServer that serves the samples/apps folder, then follows
 * its links to pages fetched from the server. The first test checks that a server page resolves
 * its style sheet, script, images and relative link from its location. The second picks a city in
 * a select and follows a script: link whose answer page comes from the server. follow opens links
 * through handleLinkOpen and waits on the page title, because each step finishes asynchronously.
 */
package com.welmerex.gaea.client.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.welmerex.gaea.client.html.PageTestSupport.installSample;
import static com.welmerex.gaea.client.html.PageTestSupport.page;
import static com.welmerex.gaea.client.html.PageTestSupport.paint;
import static com.welmerex.gaea.client.html.PageTestSupport.waitFor;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.view.ImageManager;
import com.welmerex.gaea.client.html.view.SelectView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.manager.OpenFileDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.MngServer;

/**
 * 示例应用 web@welmerex 对着管理服务器替身：服务器上的页面连同样式表、脚本、图片和相对链接，
 * 以及把表单交给服务器的 script: 命令。
 */
@RunWith(RobolectricTestRunner.class)
public class ServerPagesTest {
	private static final String ID = "web@welmerex";

	private Activity activity_;
	private MngServer server_;

	@Before
	public void setUp() throws Exception {
		// The sample is installed locally, and the server serves the same samples folder.
		installSample(ID);
		activity_ = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		server_ = MngServer.start(new File("samples/apps"), 0);
		Global.getOaSetInfo().mngIp_ = InetAddress.getLoopbackAddress().getHostAddress();
		Global.getOaSetInfo().mngPort_ = server_.port_;
		// setUp returns only once the app's home page, recognised by its title, is active.
		Utils.openApp(ID, activity_);
		waitFor(() -> page() != null && "网络页面示例".equals(page().title_));
	}

	@After
	public void tearDown() {
		server_.stop();
	}

	/** 点页面上 id 所指的链接，等标题为 title 的页面打开 */
	private HtmlPage follow(String id, String title) throws InterruptedException {
		// Builds the link from the element's attribute value and opens it from the current page.
		View v = page().getElementById(id);
		page().handleLinkOpen(new AttributeLink(v.getAttributes().getAttribute_Str(216, ""), "", ID), v, false, activity_);
		waitFor(() -> title.equals(page().title_));
		return page();
	}

	@Test
	public void serverPageGetsItsStyleSheetScriptImageAndLinksFromTheServer() throws Exception {
		HtmlPage news = follow("news", "服务器上的页面");
		// A server page's location is the server host with the app id as its directory. Relative
		// resources such as logo.png and banner.png resolve against it.
		assertEquals("http://mngserver/" + ID + "/", news.pageLocation_);
		assertEquals(Color.parseColor("#2a6fb0"), news.getElementById("news").cssTable_.getBackgroundColor(0, false));

		// hello() comes from the script fetched from the server and shows a toast.
		news.js_.callJSFunction("hello()");
		assertEquals("服务器上的脚本", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText());

		// The image is saved to a file, recorded in ImageManager, and cached in the window's image
		// cache keyed by that file's path.
		OpenFileDataInfo cached = ImageManager.getInstance().getImageDataInfo(news.pageLocation_ + "logo.png");
		assertNotNull(cached);
		assertTrue(new File(cached.path).isFile());
		assertNotNull(news.pWindow_.imageCacheList_.get(cached.path));
		// 背景图在画的时候同样从服务器取来进缓存
		paint();
		assertNotNull(ImageManager.getInstance().getImageDataInfo(news.pageLocation_ + "banner.png"));

		follow("more", "服务器上的下一页");
	}

	@Test
	public void scriptCommandSendsTheFormToTheServerAndOpensItsAnswer() throws Exception {
		((SelectView) page().getElementById("city")).setValueBySelectedIndex(1);
		HtmlPage answer = follow("ask", "上海的天气");
		// The answer page keeps the script link as its href.
		assertEquals("script:weather", answer.hrefFilename_);
	}
}
