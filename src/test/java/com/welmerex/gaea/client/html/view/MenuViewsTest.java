/*
 * Loads small XHTML pages straight into an HtmlPage, with no activity, and drives context menus,
 * menubars, marquees, animation menus, toggles and selects with synthetic pen and key events. A
 * Module registered under id 1 records every event handed to it. Opening a link therefore shows up
 * as exactly one OpenLinkEvent, whose href_ is compared with a file in the test app's directory.
 * setUp fixes the window at 480×800 and writes b.xhtml so that the links have a real file to open.
 */
package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.KeyUpEvent;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.OpenLinkEvent;
import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Graphic;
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
public class MenuViewsTest {

	private Context ctx;
	private File dir;
	/**
	 * Events the id-1 module receives, in arrival order; JUnit makes a new instance for every
	 * test, so each test starts with an empty list.
	 */
	private final ArrayList<EventObj> netEvents = new ArrayList<EventObj>();
	/**
	 * The clip rectangle passed to every paint, the same size as the window.
	 */
	private final Rect_ screen = new Rect_(0, 0, 480, 800);

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		GaeaMain.setContext(ctx);
		// The window size lives in static fields, so each test sets it again before loading a
		// page.
		GaeaMain.wndWidth_ = 480;
		GaeaMain.wndHeight_ = 800;
		dir = new File(Global.getFileRootPath() + "apps/test/");
		dir.mkdirs();
		FileWriter w = new FileWriter(new File(dir, "b.xhtml"));
		w.write("<html><body>b</body></html>");
		w.close();
		// The module returns true so each event counts as handled; tests read netEvents to see
		// whether a link was opened.
		EventManager.getInstance().registerModule(1, new Module() {
			@Override
			public boolean handleEvent(EventObj event, Context context) {
				netEvents.add(event);
				return true;
			}
		});
	}

	/** inRoot：body 之外、根下的元素（如固定层） */
	private HtmlPage load(String body, String inRoot) {
		// The base directory ends in "/" so relative hrefs such as b.xhtml resolve to files in
		// dir.
		HtmlPage page = new HtmlPage("test", "", dir.getPath() + "/");
		// With the body's margin and padding at 0, the first body element starts at (0,0), which
		// is why tap(page, 10, 10) hits it.
		String xhtml = "<html><head><title show=\"false\"/></head><body style=\"margin:0;padding:0\">" + body
				+ "</body>" + inRoot + "</html>";
		assertTrue(page.loadXhtml(xhtml, false, ctx));
		return page;
	}

	private Graphic graphic() {
		return new Graphic(ctx, 480, 800, new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
	}

	/**
	 * Feeds a down and an up at the same point straight to the page's handlers, bypassing Android
	 * views, then runs the main looper so posted work such as opening a link happens.
	 */
	private static void tap(HtmlPage page, int x, int y) {
		PenDownEvent down = new PenDownEvent();
		down.x_ = x;
		down.y_ = y;
		page.handlePenDownEvent(down);
		PenUpEvent up = new PenUpEvent();
		up.x_ = x;
		up.y_ = y;
		page.handlePenUpEvent(up);
		ShadowLooper.idleMainLooper();
	}

	private static boolean back(HtmlPage page, Context ctx) {
		KeyUpEvent key = new KeyUpEvent();
		// Key code 4 is Android's KEYCODE_BACK; the return value says whether the page consumed
		// the key.
		key.keyCode_ = 4;
		return page.handleKeyUpEvent(key, ctx);
	}

	private void assertOpened(String name) throws Exception {
		assertEquals(1, netEvents.size());
		// Comparing canonical paths keeps the check independent of how href_ joins the base
		// directory and the relative name.
		assertEquals(new File(dir, name).getCanonicalPath(),
				new File(((OpenLinkEvent) netEvents.get(0)).href_).getCanonicalPath());
	}

	/**
	 * A 40 px block link at the top whose href pops menu1; the menu's first item targets b.xhtml.
	 */
	private static final String CONTEXT_PAGE = "<a id=\"a1\" href=\"popcontextmenu(menu1)\" style=\"display:block;height:40px\">go</a>"
			+ "<contextmenu id=\"menu1\"><item href=\"b.xhtml\">Open</item><item href=\"c.xhtml\">Other</item></contextmenu>";

	@Test
	public void contextMenuPoppedByALinkOpensTheTappedItem() throws Exception {
		HtmlPage page = load(CONTEXT_PAGE, "");
		ContextMenuView menu = (ContextMenuView) page.getElementById("menu1");
		// Tapping (10,10) hits the link, which only shows the menu and opens nothing yet.
		tap(page, 10, 10);
		assertSame(menu, page.currentShowContextMenu);
		assertTrue(netEvents.isEmpty());

		Rect_ rc = menu.items_.rect_;
		// Taps the middle of the first row, y = rect top + rowHeight/2; for example, a menu rect
		// at y 300 with 40 px rows is tapped at y 320.
		tap(page, rc.x_ + 5, rc.y_ + menu.items_.rowHeight_ / 2);
		assertNull(page.currentShowContextMenu);
		assertOpened("b.xhtml");
	}

	@Test
	public void tapOutsideOrBackClosesTheContextMenuWithoutOpening() {
		HtmlPage page = load(CONTEXT_PAGE, "");
		ContextMenuView menu = (ContextMenuView) page.getElementById("menu1");
		tap(page, 10, 10);
		Rect_ rc = menu.items_.rect_;
		// A point 5 px below the bottom of the item rect counts as outside the menu.
		tap(page, rc.x_ + 5, rc.GetBottom() + 5);
		assertNull(page.currentShowContextMenu);

		tap(page, 10, 10);
		assertSame(menu, page.currentShowContextMenu);
		assertTrue(back(page, ctx));
		assertNull(page.currentShowContextMenu);
		assertTrue(netEvents.isEmpty());
	}

	@Test
	public void menubarButtonOpensItsPopMenuWhoseItemOpensALink() throws Exception {
		HtmlPage page = load("<menubar id=\"mb\" caption=\"More\"><menu><item href=\"b.xhtml\">Open</item></menu></menubar>", "");
		MenubarView bar = (MenubarView) page.getElementById("mb");
		// The menubar must be painted before the tap, because viewRc_ only holds its position
		// after a paint.
		page.rootView_.paint(graphic(), screen, ctx, false, false);
		tap(page, bar.viewRc_.x_ + 5, bar.viewRc_.y_ + 5);
		assertTrue(bar.isShowPopMenu_);
		assertSame(bar, page.currentShowMenubar);

		Rect_ rc = bar.items_.rect_;
		tap(page, rc.x_ + 5, rc.y_ + 5);
		assertFalse(bar.isShowPopMenu_);
		assertNull(page.currentShowMenubar);
		assertOpened("b.xhtml");
	}

	@Test
	public void marqueeScrollsFromItsFirstPaintUntilThePageStops() throws Exception {
		HtmlPage page = load("<marquee id=\"m\">Latest news</marquee>", "");
		MarqueeView m = (MarqueeView) page.getElementById("m");
		// onStart comes before the first paint; the marquee's offset_ only grows once both have
		// happened and the looper has run.
		page.onStart();
		page.rootView_.paint(graphic(), screen, ctx, false, false);
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertTrue(m.offset_ > 0);

		page.onStop();
		ShadowLooper.idleMainLooper();
		// After onStop the offset must stay at this value across a further paint and 200 ms.
		int offset = m.offset_;
		page.rootView_.paint(graphic(), screen, ctx, false, false);
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertEquals(offset, m.offset_);
	}

	@Test
	public void animationMenuExpandsOnTapAndBackCollapsesIt() {
		// The animation menu sits in a fixset under the root, outside the body, so it is painted
		// with paintFixSetView and not with rootView_.paint.
		HtmlPage page = load("", "<fixset style=\"right:10px;bottom:10px\"><animationmenu id=\"am\">"
				+ "<item href=\"b.xhtml\">Open</item></animationmenu></fixset>");
		AnimationMenuView am = (AnimationMenuView) page.getElementById("am");
		page.paintFixSetView(graphic(), screen, ctx, false, true, false);
		tap(page, am.paintRect_.x_ + am.paintRect_.width_ / 2, am.paintRect_.y_ + am.paintRect_.height_ / 2);
		assertTrue(am.isShowSubMenu);
		assertSame(am, page.currentShowMenu);

		assertTrue(back(page, ctx));
		assertFalse(am.isShowSubMenu);
		assertNull(page.currentShowMenu);
	}

	@Test
	public void tapOnAToggleRowShowsItsBoundView() {
		HtmlPage page = load("<toggle id=\"t\" caption=\"Details\" bindid=\"d\"/><div id=\"d\">x</div>", "");
		View bound = page.getElementById("d");
		// The bound div stays hidden until the toggle row is tapped.
		assertFalse(bound.isCSSDisplay());
		tap(page, 10, 10);
		assertTrue(bound.isCSSDisplay());
		assertTrue(((ToggleView) page.getElementById("t")).isExpandable_);
	}

	@Test
	public void aScriptTrimmingOffTheChosenOptionLeavesTheFirstOneToPost() {
		Global.loadSetting(ctx);
		HtmlPage page = load("<a href=\"javascript:document.getElementById('s').setLength(1)\" style=\"display:block;height:40px\">trim</a>"
				+ "<form><select id=\"s\" name=\"s\"><option value=\"a\">A</option>"
				+ "<option value=\"b\" selected=\"selected\">B</option></select></form>", "");
		// B is selected at first; the script trims the list to length 1, which drops B, so the
		// selection falls back to index 0 and "a" is posted.
		assertEquals("b", page.getPostParams(null).get("s"));
		tap(page, 10, 10);
		assertEquals("a", page.getPostParams(null).get("s"));
		assertEquals(0, ((SelectView) page.getElementById("s")).getSelectedIndex());
	}
}
