/*
 * Drives WinManagerModule directly with events: opening pages into windows, the back key, a
 * self-targeted open, a popup page, and an alert whose OK runs a script. Module 2 is a recorder
 * that keeps whatever the window manager sends it, and the alert test reads that as an
 * ExecuteScriptEvent. Every page built by open has lifecycle handlers that append letters to its
 * log data, so the order of onload, onstart and onstop calls reads as a string.
 */
package com.welmerex.gaea.client.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.base.GaeaProcessor;
import com.welmerex.gaea.client.core.event.AlertShowEvent;
import com.welmerex.gaea.client.core.event.ClosePageEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.event.KeyUpEvent;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.event.PopupPageEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.UIbase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WinManagerModuleTest {

	private Activity activity_;
	private WinManagerModule wmm_;
	private final ArrayList<EventObj> scripts_ = new ArrayList<EventObj>();

	@Before
	public void setUp() {
		activity_ = Robolectric.buildActivity(Activity.class).setup().get();
		GaeaMain.setContext(activity_);
		Global.loadSetting(activity_);
		// The window size is set before any page is opened.
		GaeaMain.wndWidth_ = 480;
		GaeaMain.wndHeight_ = 800;
		wmm_ = new WinManagerModule();
		EventManager.getInstance().registerModule(0, wmm_);
		EventManager.getInstance().registerModule(2, new Module() {
			@Override
			public boolean handleEvent(EventObj event, Context context) {
				scripts_.add(event);
				return true;
			}
		});
	}

	/** 页面脚本把生命周期记进页面数据 log：L onload，T onstart，S onstop */
	private HtmlPage open(String name, int target) {
		OpenPageEvent ev = new OpenPageEvent();
		ev.appId_ = "demo@x";
		ev.href_ = "/apps/demo@x/" + name + ".xhtml";
		// Target 0 adds a page to the window's stack, and target 1 replaces the active page.
		ev.target_ = target;
		ev.xhtml_ = "<html><head><script>function add(c){document.set('log',(document.get('log')||'')+c);}</script>"
				+ "</head><body onload=\"add('L')\" onstart=\"add('T')\" onstop=\"add('S')\">" + name + "</body></html>";
		// The active page afterwards is the one just opened.
		assertTrue(wmm_.handleEvent(ev, activity_));
		return wmm_.getActiveWindow().getActivePage();
	}

	private static String log(HtmlPage page) {
		// valueOf turns an unset log into text instead of failing.
		return String.valueOf(page.get("log"));
	}

	private boolean back() {
		KeyUpEvent ev = new KeyUpEvent();
		ev.keyCode_ = KeyEvent.KEYCODE_BACK;
		return wmm_.handleEvent(ev, activity_);
	}

	@Test
	public void openPageShowsItInANewWindowAndStartsItsHost() {
		HtmlPage page = open("a", 0);
		assertEquals(1, wmm_.getWindowsCount());
		assertEquals("demo@x", wmm_.getActiveWindow().appId_);
		assertSame(wmm_.getActiveWindow(), page.pWindow_);
		assertEquals("/apps/demo@x/a.xhtml", page.hrefFilename_);
		// A new page runs onload and then onstart, giving LT, and the window's host GaeaAndroid is
		// started.
		assertEquals("LT", log(page));
		assertEquals(GaeaAndroid.class.getName(),
				shadowOf(activity_).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backReturnsToThePreviousPageAndClosesTheWindowAfterTheLast() {
		HtmlPage first = open("a", 0);
		new GaeaProcessor(activity_);
		HtmlPage second = open("b", 0);
		assertEquals(2, wmm_.getActiveWindow().getHtmlPages().size());
		// Opening a second page stops the first, so S follows LT.
		assertEquals("LTS", log(first));

		assertTrue(back());
		assertSame(first, wmm_.getActiveWindow().getActivePage());
		// Back drops the second page's view, and restarting the first page adds a T.
		assertNull(second.rootView_);
		assertEquals("LTST", log(first));
		assertFalse(activity_.isFinishing());

		// Back on the last page removes the window, which leaves the active index at -1 and
		// finishes the host activity.
		assertTrue(back());
		assertEquals(0, wmm_.getWindowsCount());
		assertEquals(-1, wmm_.activeWindowIndex_);
		assertNull(wmm_.getActiveWindow());
		assertTrue("the window's host activity finishes", activity_.isFinishing());
	}

	@Test
	public void selfTargetReplacesTheActivePage() {
		HtmlPage first = open("a", 0);
		HtmlPage second = open("b", 1);
		assertEquals(1, wmm_.getActiveWindow().getHtmlPages().size());
		assertSame(second, wmm_.getActiveWindow().getActivePage());
		// The replaced page loses its view, and the stack stays at one page.
		assertNull(first.rootView_);
	}

	@Test
	public void popPageLiesOverThePageAndClosesAlone() {
		HtmlPage base = open("a", 0);
		PopupPageEvent pop = new PopupPageEvent();
		pop.xhtml = "<html><body><option><item value=\"1\" caption=\"一\"/></option></body></html>";
		pop.client = new Rect_(40, 200, 400, 300);
		pop.pageType_ = 3;
		assertTrue(wmm_.handleEvent(pop, activity_));
		HtmlPage top = wmm_.getActiveWindow().getActivePage();
		assertTrue(top.isPopPage_);
		// The popup's pageRect_ takes its y from the client rect, 200.
		assertEquals(200, top.pageRect_.y_);

		ClosePageEvent close = new ClosePageEvent();
		close.closeAllPopupPage_ = true;
		wmm_.handleEvent(close, activity_);
		assertSame(base, wmm_.getActiveWindow().getActivePage());
		// A popup does not stop the page below, so its log stays LT.
		assertEquals("the page below was not stopped", "LT", log(base));
	}

	@Test
	public void alertOkRunsTheNextActionAsAScript() {
		wmm_.handleEvent(new AlertShowEvent(UIbase.AlertType.ALERT_INFO, "提示", "完成", "script:gosetting", "", null),
				activity_);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		// Idles the main looper so the work posted by the click has run before the checks.
		ShadowLooper.idleMainLooper();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, scripts_.size());
		// The event sent to module 2 carries the alert's next action unchanged as its script.
		assertEquals("script:gosetting", ((ExecuteScriptEvent) scripts_.get(0)).script_);
	}
}
