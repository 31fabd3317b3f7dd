/*
 * Loads XHTML into an HtmlPage on a fixed 480×800 window and checks the resulting view tree. The
 * checks cover the root holding a TaskBarView and then the BodyView, block and inline layout
 * positions, and taps that send an OpenLinkEvent to network slot 1. They also cover drags that
 * scroll the body instead of following the link, and a body added before a leading footer. setUp
 * writes a real b.xhtml target and swaps slot 1 for a recorder, so the tests can check which
 * events the page sent.
 */
package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.OpenLinkEvent;
import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenMoveEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Rect_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BlockViewTest {

	private Context ctx;
	private File target;
	private final ArrayList<EventObj> netEvents = new ArrayList<EventObj>();

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		GaeaMain.setContext(ctx);
		// A fixed window size makes the body bounds (0,0,480,800) and the percentage widths
		// predictable.
		GaeaMain.wndWidth_ = 480;
		GaeaMain.wndHeight_ = 800;
		File dir = new File(Global.getFileRootPath() + "apps/test/");
		dir.mkdirs();
		target = new File(dir, "b.xhtml");
		FileWriter w = new FileWriter(target);
		w.write("<html><body>b</body></html>");
		w.close();
		// The recorder accepts every event it gets, so each test can count and inspect what
		// reached slot 1.
		EventManager.getInstance().registerModule(1, new Module() {
			@Override
			public boolean handleEvent(EventObj event, Context context) {
				netEvents.add(event);
				return true;
			}
		});
	}

	private HtmlPage load(String body) {
		// The base folder ends with a slash, so the relative href "b.xhtml" resolves to the file
		// written in setUp.
		HtmlPage page = new HtmlPage("test", "", target.getParent() + "/");
		// Zero margin and padding on the body make child positions in the asserts start at the
		// body's own origin.
		String xhtml = "<html><head><title show=\"false\"/></head><body style=\"margin:0;padding:0\">" + body
				+ "</body></html>";
		assertTrue(page.loadXhtml(xhtml, false, ctx));
		return page;
	}

	/** 视图在页面上的矩形（沿父链累加位置、减去滚动） */
	private static Rect_ abs(View v) {
		// Adds each ancestor's position and subtracts its scrollY_. Every ancestor is cast to
		// BlockView, so the result gives page coordinates only for views whose whole parent chain
		// is made of BlockViews.
		Rect_ rc = new Rect_(v.bounds_);
		for (View p = v.getParent(); p != null; p = p.getParent()) {
			rc.x_ += p.bounds_.x_;
			rc.y_ += p.bounds_.y_ - ((BlockView) p).scrollY_;
		}
		return rc;
	}

	/**
	 * Sends down, then a move only if upY differs, then up, so an equal y is a plain click. Idling
	 * the looper afterwards lets posted work such as opening a link finish before the asserts run.
	 */
	private static void tap(HtmlPage page, int x, int y, int upY) {
		PenDownEvent down = new PenDownEvent();
		down.x_ = x;
		down.y_ = y;
		page.handlePenDownEvent(down);
		if (upY != y) {
			PenMoveEvent move = new PenMoveEvent();
			move.x_ = x;
			move.y_ = upY;
			page.handlePenMoveEvent(move);
		}
		PenUpEvent up = new PenUpEvent();
		up.x_ = x;
		up.y_ = upY;
		page.handlePenUpEvent(up);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void buildsTheTreeAndLaysOutBlocksAndLines() {
		HtmlPage page = load("<div style=\"display:none;height:50px\">x</div>"
				+ "<div id=\"d1\" style=\"width:50%;height:100px;margin:10px\">Hello</div>"
				+ "<img id=\"i1\" src=\"none.png\" style=\"width:40px;height:30px\"/>"
				+ "<a id=\"a1\" href=\"b.xhtml\" style=\"width:60px;height:40px\">go</a>"
				+ "<p id=\"p1\" style=\"text-align:center;width:200px;padding:5px\">"
				+ "<img id=\"i2\" src=\"none.png\" style=\"width:40px;height:20px\"/></p>");
		BlockView root = (BlockView) page.rootView_;
		assertEquals(1, root.getTagType());
		assertTrue(root.getChildView(0) instanceof TaskBarView);
		View body = page.getElementById("d1").getParent();
		assertTrue(body instanceof BodyView);
		assertEquals("0,0,480,800", rectStr(body.bounds_));
		assertTrue(page.getElementById("d1").getChilds().get(0) instanceof TextItemView);
		assertTrue(page.getElementById("i1") instanceof ImgView);

		// display:none 不占位；宽度 50%、外边距 10
		assertEquals("10,10,240,100", rectStr(page.getElementById("d1").bounds_));
		// 块之后图片和链接排在同一行
		assertEquals("0,120,40,30", rectStr(page.getElementById("i1").bounds_));
		// Line y 120 is d1's top margin 10 + height 100 + bottom margin 10. The link starts at x
		// 40, right after the 40px image on the same line.
		assertEquals("40,120,60,40", rectStr(page.getElementById("a1").bounds_));
		View p1 = page.getElementById("p1");
		// p1 starts below that line, whose tallest item is 40 high: 120 + 40 = 160.
		assertEquals("0,160,200", p1.bounds_.x_ + "," + p1.bounds_.y_ + "," + p1.bounds_.width_);
		// 居中：内边距 5 + (190 - 40) / 2
		assertEquals("80,5,40,20", rectStr(page.getElementById("i2").bounds_));
	}

	@Test
	public void tapOnALinkOpensItThroughTheNetworkModule() throws Exception {
		HtmlPage page = load("<div style=\"height:300px\"></div>"
				+ "<a id=\"a1\" href=\"b.xhtml\" style=\"display:block;height:40px\">go</a>");
		// abs gives page coordinates, so tapping 5 and 10 pixels inside the link's box lands on it
		// below the 300px block.
		Rect_ rc = abs(page.getElementById("a1"));
		tap(page, rc.x_ + 5, rc.y_ + 10, rc.y_ + 10);
		assertEquals(1, netEvents.size());
		OpenLinkEvent ev = (OpenLinkEvent) netEvents.get(0);
		// Canonical paths are compared so equivalent spellings of the same file still match.
		assertEquals(target.getCanonicalPath(), new File(ev.href_).getCanonicalPath());
	}

	@Test
	public void dragScrollsTheBodyAndCancelsTheLink() {
		HtmlPage page = load("<div style=\"height:300px\"></div>"
				+ "<a id=\"a1\" href=\"b.xhtml\" style=\"display:block;height:40px\">go</a>"
				+ "<div style=\"height:2000px\"></div>");
		BlockView body = (BlockView) page.getElementById("a1").getParent();
		// The press starts at y 310, on the link that begins at 300, and releases at 210. That
		// 100px upward drag scrolls the body and the page's scrollPos_ by 100 and sends no link
		// event.
		tap(page, 5, 310, 210);
		assertEquals(100, body.scrollY_);
		assertEquals(100, page.scrollPos_);
		assertTrue(page.isBodyPenMove());
		assertTrue(netEvents.isEmpty());

		// 拖不过内容底部
		tap(page, 5, 700, 700 - 5000);
		// The scroll stops at the content height minus the window height: 300 + 40 + 2000 = 2340,
		// minus 800, gives 1540.
		assertEquals(300 + 40 + 2000 - 800, body.scrollY_);
	}

	@Test
	public void aBodyIsAddedRightBeforeAFooterThatComesFirst() {
		HtmlPage page = new HtmlPage("test", "", target.getParent() + "/");
		// When the footer comes first, a BodyView is inserted at root child 1 and the footer
		// follows at child 2.
		assertTrue(page.loadXhtml("<html><footer>f</footer></html>", false, ctx));
		BlockView root = (BlockView) page.rootView_;
		assertTrue(root.getChildView(1) instanceof BodyView);
		assertEquals(15, root.getChildView(2).getTagType());
	}

	private static String rectStr(Rect_ rc) {
		return rc.x_ + "," + rc.y_ + "," + rc.width_ + "," + rc.height_;
	}
}
