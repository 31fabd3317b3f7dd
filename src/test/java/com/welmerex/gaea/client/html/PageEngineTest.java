/*
 * Drives sample apps through the real launch path and checks page drawing and input in the
 * Robolectric runtime. Each test installs a sample and walks through the welcome, desktop and host
 * activities in openApp. It then acts on the active page with tap, drag or key. Results are read
 * either from page elements or from the text that paint recorded. All touch input goes through the
 * single GaeaMain screen view, and every action ends in settle so queued work has run before the
 * asserts. Coordinates come from paintRect_, so an element must have been painted before it can be
 * tapped or dragged.
 */
package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.welmerex.gaea.client.html.PageTestSupport.installSample;
import static com.welmerex.gaea.client.html.PageTestSupport.page;
import static com.welmerex.gaea.client.html.PageTestSupport.settle;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.view.ImgPreview;
import com.welmerex.gaea.client.html.view.MenubarView;
import com.welmerex.gaea.client.html.view.SelectView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.Rect_;


/**
 * 示例应用 Pages@welmerex（appid 带大写）从桌面打开：无样式页、固定层、菜单键、定位、脚本错误行号。
 */
@RunWith(RobolectricTestRunner.class)
public class PageEngineTest {

	/**
	 * The page host activity built by openApp; key sends its events here and the orientation test
	 * reads it.
	 */
	private GaeaAndroid host;

	/** 把示例应用放到文件根下，从桌面“进入”它，停在首页 */
	private void openApp() throws Exception {
		openApp("Pages@welmerex");
	}

	private void openApp(String appid) throws Exception {
		installSample(appid);
		// The welcome activity starts the desktop, and its next started intent is replayed to
		// build the desktop activity, so the test never switches activities for real.
		Activity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		DeskTopActivity desk = Robolectric.buildActivity(DeskTopActivity.class,
				shadowOf(welcome).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) desk.findViewById(R.id.gridView);
		// Clicking the entry button of the first grid cell opens the app; the desktop then starts
		// the host, and that intent builds host in the same way.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.desktop_grid_item_entery).performClick();
		settle();
		host = Robolectric.buildActivity(GaeaAndroid.class, shadowOf(desk).getNextStartedActivity()).setup().get();
		// The second settle lets the host finish loading its first page before the caller reads
		// page().
		settle();
	}

	/** 点屏幕上的一点 */
	private static void tap(int x, int y) throws InterruptedException {
		// Down and up share the same point and are 50 ms apart, so the screen view gets a single
		// tap; settle then runs whatever the tap queued.
		long t = SystemClock.uptimeMillis();
		GaeaMain.getInstance().screenView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		GaeaMain.getInstance().screenView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/** 拖过 view 里 inView 区域的中线，从下往上 */
	private static void drag(View view, Rect_ inView) throws InterruptedException {
		// x is the horizontal middle of inView and y its top edge, both in screen coordinates by
		// adding where the view was last painted.
		int x = view.paintRect_.x_ + inView.x_ + inView.width_ / 2;
		int y = view.paintRect_.y_ + inView.y_;
		long t = SystemClock.uptimeMillis();
		// The gesture starts 2 px above the bottom of inView, passes its middle and ends 2 px
		// below its top; for a 100 px tall area at y 40 that is down at 138, a move to 90, and a
		// move and up at 42.
		GaeaMain.getInstance().screenView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y + inView.height_ - 2, 0));
		GaeaMain.getInstance().screenView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + inView.height_ / 2, 0));
		GaeaMain.getInstance().screenView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y + 2, 0));
		GaeaMain.getInstance().screenView.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y + 2, 0));
		settle();
	}

	/** 在首页点链接打开示例的另一页 */
	private void openPage(String linkId) throws Exception {
		openApp();
		paint();
		// The paint just before fills paintRect_, so the tap below hits the centre of the link.
		View link = page().getElementById(linkId);
		tap(link.paintRect_.x_ + link.paintRect_.width_ / 2, link.paintRect_.y_ + link.paintRect_.height_ / 2);
	}

	/** 画一遍屏幕，返回画布记下的绘制 */
	private ShadowLegacyCanvas paint() {
		// Draws onto a fresh bitmap the same 320×480 size as the measured screen.
		return paint(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
	}

	private ShadowLegacyCanvas paint(Canvas canvas) {
		com.welmerex.gaea.client.html.view.ScreenView screen = GaeaMain.getInstance().screenView;
		// EXACTLY specs fix the screen at 320×480 before it is laid out and drawn, so positions do
		// not depend on the test display.
		screen.measure(android.view.View.MeasureSpec.makeMeasureSpec(320, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 320, 480);
		screen.draw(canvas);
		// The canvas shadow keeps a history of every text draw, and texts and the colour checks
		// read it.
		return (ShadowLegacyCanvas) shadowOf(canvas);
	}

	private static String texts(ShadowLegacyCanvas canvas) {
		StringBuilder text = new StringBuilder();
		// Joins the drawn strings in drawing order, each followed by '|', so a test can match
		// neighbouring values such as "39.30.0|116.15.0|".
		for (int i = 0; i < canvas.getTextHistoryCount(); i++)
			text.append(canvas.getDrawnTextEvent(i).text).append('|');
		return text.toString();
	}

	private void key(int code) throws InterruptedException {
		// Both a down and an up are sent, and settle then lets the page react to the key.
		host.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		host.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		settle();
	}

	@Test
	public void aPageWithoutStyleSheetShowsItsTextOnALightGround() throws Exception {
		openApp();
		// 记下铺满页面的矩形的颜色：页面的底色
		final int[] ground = { 0 };
		ShadowLegacyCanvas canvas = paint(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawRect(RectF rect, Paint paint) {
				// Only rectangles at least 320 wide and 400 tall count as the page ground, and the
				// last one drawn wins.
				if (rect.width() >= 320 && rect.height() >= 400)
					ground[0] = paint.getColor();
				super.drawRect(rect, paint);
			}
		});
		assertTrue(texts(canvas).contains("这一页没有样式表"));
		// 0xffffffff is opaque white; the first drawn text must use a different colour so it shows
		// against that ground.
		assertEquals(0xffffffff, ground[0]);
		assertNotEquals(ground[0], canvas.getDrawnTextEvent(0).paint.getColor());
	}

	@Test
	public void aFixsetPlacedWithRightStaysInsideThePage() throws Exception {
		openPage("tofixset");
		View corner = page().getElementById("corner");
		View body = corner.getParent();
		// The right edge of the corner must land 10 px inside its parent's width and its left edge
		// must stay right of 0, so the element sits inside the page.
		assertEquals(body.bounds_.width_ - 10, corner.bounds_.x_ + corner.bounds_.width_);
		assertTrue(corner.bounds_.x_ > 0);
	}

	@Test
	public void theMenuKeyOpensTheMenubarAndBackClosesIt() throws Exception {
		openPage("tomenubar");
		// Kept so the last assert can show that Back only closed the menu and did not leave the
		// page.
		HtmlPage menubarPage = page();
		MenubarView bar = (MenubarView) menubarPage.getElementById("bar");
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(bar.isShowPopMenu_);
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(bar.isShowPopMenu_);
		assertEquals(menubarPage, page());
	}

	@Test
	public void gpsShowsThePositionTheLocationServiceGives() throws Exception {
		openPage("togps");
		// A fix at 39.5, 116.25 must be drawn as degrees, minutes and seconds: 0.5° is 30 minutes
		// and 0.25° is 15 minutes, which gives 39.30.0 and 116.15.0.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.5);
		fix.setLongitude(116.25);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The shadow location manager hands the fix to its registered listeners, and settle lets
		// the page update before it is painted.
		shadowOf(lm).simulateLocation(fix);
		settle();
		String drawn = texts(paint());
		assertTrue(drawn, drawn.contains("39.30.0|116.15.0|"));
	}

	@Test
	public void aScriptErrorAfterAStyleBlockGivesItsLineInThePage() throws Exception {
		openPage("toerror");
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message);
		assertTrue(message.getText().toString(), message.getText().toString().contains("行号：12"));
	}

	@Test
	public void anAppIdWithCapitalsKeepsItsOrientation() throws Exception {
		openApp();
		// The appid used by openApp has capitals, and the host must still end up requesting
		// portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.getRequestedOrientation());
	}

	@Test
	public void aTapWhereTheHiddenPreviewMenuBarLiesShowsItAndPressesNoButton() throws Exception {
		openApp("docs@welmerex");
		ImgPreview preview = (ImgPreview) page().getElementById("doc");
		// Painting first gives the preview and its menu rectangles their screen positions.
		paint();
		// The image path before the tap; if it is unchanged afterwards, no button acted.
		String first = preview.imgPath;
		assertFalse(preview.isShowMenu_);
		// 下一页按钮所在处
		Rect_ next = preview.menuList_.get(3).rect_;
		// menuList_ rectangles are relative to the preview, so the paint origin is added to hit
		// the button's centre; with the menu hidden, this tap must only reveal the menu.
		tap(preview.paintRect_.x_ + next.x_ + next.width_ / 2, preview.paintRect_.y_ + next.y_ + next.height_ / 2);
		assertTrue(preview.isShowMenu_);
		assertEquals(first, preview.imgPath);
	}

	@Test
	public void aTapAfterADragOverTheSelectListPicksTheOption() throws Exception {
		openApp("web@welmerex");
		HtmlPage home = page();
		paint();
		SelectView city = (SelectView) home.getElementById("city");
		// Tapping the centre of the select opens its option list as a new page, and the first
		// option element there is used as the list.
		tap(city.paintRect_.x_ + city.paintRect_.width_ / 2, city.paintRect_.y_ + city.paintRect_.height_ / 2);
		View list = page().getElmentsByTagName("option").get(0);
		paint();
		// A rectangle covering the whole list in its own coordinates, so drag sweeps its full
		// height.
		Rect_ all = new Rect_(0, 0, list.paintRect_.width_, list.paintRect_.height_);
		drag(list, all);
		// The drag alone must leave the select value at 北京.
		assertEquals("北京", city.getValue());
		// 第二项“上海”
		tap(list.paintRect_.x_ + all.width_ / 2, list.paintRect_.y_ + all.height_ * 3 / 4);
		assertEquals(home, page());
		assertEquals("上海", city.getValue());
	}
}
