/*
 * Runs page scripts through JScript on a test HtmlPage subclass and checks three paths. The first:
 * handler calls reach the page through document.set and window.set, read back with page.get. The
 * second: a Rhino Function taken from the script is called with a NativeArray of Java JSAddrInfo
 * records. The third: a syntax error produces a CustomDialog whose message starts with the
 * location text from the page's getNumByErrorLineNum. Each setUp creates a host activity as
 * GaeaMain's context and registers WinManagerModule in slot 0 before building a JScript for the
 * page.
 */
package com.welmerex.gaea.client.html.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.CustomDialog;

@RunWith(RobolectricTestRunner.class)
public class JScriptTest {

	/** 记下脚本出错时换算的行号 */
	static class Page extends HtmlPage {
		/**
		 * Stays -1 until a script error is reported.
		 */
		int errorLine = -1;

		@Override
		public String getNumByErrorLineNum(int line) {
			errorLine = line;
			return "出错位置 " + hrefFilename_ + " 第 " + line + " 行";
		}
	}

	private Page page;
	private JScript js;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GaeaMain.setContext(activity);
		EventManager.getInstance().registerModule(0, new WinManagerModule());
		page = new Page();
		page.context_ = activity;
		page.hrefFilename_ = "apps/demo/index.xhtml";
		js = new JScript(page);
	}

	@Test
	public void handlersRunPageScriptThatCallsThePage() {
		// Both document and window write into the page, as the page.get checks show.
		assertTrue(js.parseScript("function f() { document.set('k', 'v' + (1 + 1)); }\n"
				+ "function g() { window.set('n', 'by name'); }", false));
		// callJSFunction accepts a call written as "f()" as well as a bare function name "g".
		js.callJSFunction("f()");
		assertEquals("v2", page.get("k"));
		js.callJSFunction("g");
		assertEquals("by name", page.get("n"));
	}

	@Test
	public void functionCallbacksGetArraysOfJavaRecords() {
		js.parseScript("function cb(arr, code) { document.set('r', arr.map(function (a) { return a.name; }).join() + ':' + code); }", false);
		// The text "(cb)" evaluates to the function object itself, which is then called with Java
		// arguments.
		Function cb = (Function) js.js_context_.callFunction("(cb)");
		JSAddrInfo a = new JSAddrInfo(), b = new JSAddrInfo();
		a.name = "天安门";
		b.name = "故宫";
		// The script reads .name from each Java record and joins the names, then appends the code
		// 0 after a colon.
		js.callJSFunction(cb, new Object[] { new NativeArray(new Object[] { a, b }), 0 });
		assertEquals("天安门,故宫:0", page.get("r"));
	}

	@Test
	public void syntaxErrorIsShownWithThePagesLocation() {
		assertFalse(js.parseScript("var a = 1;\nvar x = ;", false));
		ShadowLooper.idleMainLooper();
		assertEquals(2, page.errorLine);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CustomDialog);
		assertTrue(((CustomDialog) dialog).message.startsWith("出错位置 apps/demo/index.xhtml 第 2 行"));
	}
}
