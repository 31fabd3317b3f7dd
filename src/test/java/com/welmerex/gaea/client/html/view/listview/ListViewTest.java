/*
 * Loads a page with a two-row listview into an HtmlPage and paints it at 480×800. It then taps the
 * second row with direct pen events and checks that exactly one OpenLinkEvent reaches the module
 * registered under id 1, with c.xhtml as its target.
 */
package com.welmerex.gaea.client.html.view.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.OpenLinkEvent;
import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ListViewTest {

	@Test
	public void tapOnARowOpensItsLink() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		GaeaMain.setContext(ctx);
		GaeaMain.wndWidth_ = 480;
		GaeaMain.wndHeight_ = 800;
		File dir = new File(Global.getFileRootPath() + "apps/test/");
		dir.mkdirs();
		// Writes c.xhtml so the second row's link has a real file to resolve to.
		FileWriter w = new FileWriter(new File(dir, "c.xhtml"));
		w.write("<html><body>c</body></html>");
		w.close();
		final ArrayList<EventObj> netEvents = new ArrayList<EventObj>();
		// The module records each event and returns true, so the test can count link opens.
		EventManager.getInstance().registerModule(1, new Module() {
			@Override
			public boolean handleEvent(EventObj event, Context context) {
				netEvents.add(event);
				return true;
			}
		});
		HtmlPage page = new HtmlPage("test", "", dir.getPath() + "/");
		assertTrue(page.loadXhtml("<html><head><title show=\"false\"/></head><body style=\"margin:0;padding:0\">"
				+ "<listview id=\"l\"><item href=\"b.xhtml\">One</item><item href=\"c.xhtml\">Two</item></listview>"
				+ "</body></html>", false, ctx));
		ListView list = (ListView) page.getElementById("l");
		page.rootView_.paint(new Graphic(ctx, 480, 800, new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888))),
				new Rect_(0, 0, 480, 800), ctx, false, false);

		// Three quarters of the list's preferred span falls inside the second of two equal rows;
		// for example, a span of 100 gives y 75, below the row boundary at 50.
		int y = list.getPreferredSpan(1, ctx) * 3 / 4;
		PenDownEvent down = new PenDownEvent();
		down.x_ = 10;
		down.y_ = y;
		page.handlePenDownEvent(down);
		PenUpEvent up = new PenUpEvent();
		up.x_ = 10;
		up.y_ = y;
		page.handlePenUpEvent(up);
		// Runs the main looper so the link open posted by the pen-up handler happens before the
		// check.
		ShadowLooper.idleMainLooper();

		assertEquals(1, netEvents.size());
		// Comparing canonical paths keeps the check independent of how href_ joins the base
		// directory and c.xhtml.
		assertEquals(new File(dir, "c.xhtml").getCanonicalPath(),
				new File(((OpenLinkEvent) netEvents.get(0)).href_).getCanonicalPath());
	}
}
