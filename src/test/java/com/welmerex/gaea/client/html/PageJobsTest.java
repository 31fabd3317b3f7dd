/*
 * Runs the demo sample from start to finish: it opens the app from the desktop, then uses the home
 * page's toggle, grid and link and the Back key. Each step acts through tap or back, which both
 * end in settle. It then checks page elements, the text gathered by paint, or the toast shown. The
 * same host and page objects last across the steps, which is why home can be compared with page()
 * after going back.
 */
package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.welmerex.gaea.client.html.PageTestSupport.installSample;
import static com.welmerex.gaea.client.html.PageTestSupport.page;
import static com.welmerex.gaea.client.html.PageTestSupport.paint;
import static com.welmerex.gaea.client.html.PageTestSupport.settle;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.Rect_;


/**
 * 从桌面“进入”打开文件根下的示例应用，在页面宿主里操作它的页面。
 */
@RunWith(RobolectricTestRunner.class)
public class PageJobsTest {

	/**
	 * Host activity built from the desktop's intent; back sends key events to it.
	 */
	private GaeaAndroid host;

	private void tap(int x, int y) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		GaeaMain.getInstance().screenView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		GaeaMain.getInstance().screenView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/**
	 * inView is relative to the view's last painted position and the tap hits its centre, so the
	 * view must have been painted first.
	 */
	private void tap(View view, Rect_ inView) throws InterruptedException {
		tap(view.paintRect_.x_ + inView.x_ + inView.width_ / 2, view.paintRect_.y_ + inView.y_ + inView.height_ / 2);
	}

	private void back() throws InterruptedException {
		// Back is sent as a down and an up, and settle follows so any page switch or window close
		// completes.
		host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	@Test
	public void theSampleAppOpensFromTheDesktopAndItsPagesWork() throws Exception {
		installSample("demo@welmerex");
		Activity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		DeskTopActivity desk = Robolectric.buildActivity(DeskTopActivity.class,
				shadowOf(welcome).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) desk.findViewById(R.id.gridView);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.desktop_grid_item_entery).performClick();
		settle();
		// The desktop must start the host activity itself; its intent is checked and then reused
		// to build host.
		Intent next = shadowOf(desk).getNextStartedActivity();
		assertEquals(GaeaAndroid.class.getName(), next.getComponent().getClassName());
		host = Robolectric.buildActivity(GaeaAndroid.class, next).setup().get();
		settle();

		// 标题、网格、切换项、定位值都画在屏幕上；切换项绑定的段落先是隐藏的
		HtmlPage home = page();
		assertEquals("示例应用", home.title_);
		// paint also lays out the screen, which gives the elements the paintRect_ values the taps
		// below use.
		String drawn = paint();
		assertTrue(drawn, drawn.contains("示例应用") && drawn.contains("第二页") && drawn.contains("更多信息")
				&& drawn.contains("116.40,39.90"));
		assertFalse(drawn.contains("点开切换项才显示这一段"));

		View toggle = home.getElementById("more");
		tap(toggle, new Rect_(0, 0, toggle.paintRect_.width_, toggle.paintRect_.height_));
		// isCSSDisplay turning true shows the toggle revealed the detail paragraph.
		assertTrue(home.getElementById("detail").isCSSDisplay());
		assertTrue(paint().contains("点开切换项才显示这一段"));

		// 网格：点中的格子成为当前格；“提示”格运行脚本显示提示
		com.welmerex.gaea.client.html.view.GridView menu = (com.welmerex.gaea.client.html.view.GridView) home.getElementById("menu");
		// A cell's totalRc_ is relative to the grid, so this taps the centre of cell 1.
		tap(menu, menu.cellLists_.get(1).totalRc_);
		assertEquals(1, menu.currentIndex_);
		assertEquals("你好，这是提示", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText());

		// 链接打开第二页，返回键回到首页，再返回关闭窗口回到桌面
		tap(menu, menu.cellLists_.get(0).totalRc_);
		assertEquals("第二页", page().title_);
		back();
		assertEquals(home, page());
		// With only the home page left, a second Back closes the window and finishes the host.
		back();
		assertTrue(host.isFinishing());
	}
}
