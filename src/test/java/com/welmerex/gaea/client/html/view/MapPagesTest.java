/*
 * Drives the maps sample app from start to finish under Robolectric. It installs the app, walks
 * from the welcome screen to the desktop and then to the GaeaAndroid host, taps a home-page link
 * on the screen view, and builds whatever activity the resulting intent names. Tests then reach
 * the GmapView or BaiduMapView element through page() and check overlays, drawn pixels, the marker
 * pop-up, marker removal, routing and late lookup answers. settle() and layout() are called again
 * and again because work posted to the main looper only runs as the looper is driven. Views only
 * get real sizes once the decor view is measured at a fixed 320×480.
 */
package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.welmerex.gaea.client.html.PageTestSupport.installSample;
import static com.welmerex.gaea.client.html.PageTestSupport.page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.util.Utils;

import java.util.concurrent.TimeUnit;

/**
 * 地图示例应用 maps@welmerex：从桌面打开，点首页的链接进入 gmap 或百度地图页面。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapPagesTest {

	/**
	 * Lets background threads and main-looper work interleave. It runs 20 rounds of a real 20 ms
	 * sleep, each followed by running up to 100 ms of queued main-looper work, which is about 400
	 * ms of wall time; work that takes longer is not waited for.
	 */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Sends a down and an up at one point, 50 ms apart in event time, then settles so handlers
	 * posted to the looper run.
	 */
	private static void tap(android.view.View v, int x, int y) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/** 装上示例应用，从桌面打开，点首页上 id 为 link 的链接，返回地图宿主（已排版、画过一遍） */
	private static Activity openMapPage(String link) throws Exception {
		installSample("maps@welmerex");
		// Each step builds the next activity from the intent the previous one recorded through
		// getNextStartedActivity(), so the welcome screen must come first and the steps must keep
		// this order.
		Activity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		Activity desk = Robolectric.buildActivity(DeskTopActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
		Utils.openApp("maps@welmerex", desk);
		settle();
		Activity host = Robolectric.buildActivity(GaeaAndroid.class, shadowOf(desk).getNextStartedActivity()).setup().get();
		settle();
		View a = page().getElementById(link);
		ScreenView screen = GaeaMain.getInstance().screenView;
		// The host must be laid out and drawn before the tap, since the link's paintRect_ only
		// holds screen coordinates after a paint.
		layout(host);
		// Taps the link's centre; for example, a link at x 0 with width 320 is tapped at x 160.
		tap(screen, a.paintRect_.x_ + a.paintRect_.width_ / 2, a.paintRect_.y_ + a.paintRect_.height_ / 2);
		Intent next = shadowOf(host).getNextStartedActivity();
		// The activity class is read from the intent's component, so the same helper serves both
		// the gmap and the Baidu pages.
		Activity map = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		settle();
		// The map activity is laid out, settled and laid out again, so that whatever the settle
		// step changes is also measured and drawn before a test inspects it.
		layout(map);
		settle();
		layout(map);
		return map;
	}

	/**
	 * Measures the decor view at exactly 320×480, lays it out and draws it into an offscreen ARGB
	 * bitmap, so every view gets a size and a paint pass.
	 */
	private static void layout(Activity activity) {
		android.view.View root = activity.getWindow().getDecorView();
		root.measure(android.view.View.MeasureSpec.makeMeasureSpec(320, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 320, 480);
		root.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
	}

	/** gmap 页面上点故宫博物院的标注点（它前面有一个没有坐标的标注点） */
	private static GmapView tapGugong() throws Exception {
		openMapPage("togmap");
		GmapView g = (GmapView) page().getElementById("g");
		MapView mv = g.getMapView();
		// Projects the marker's GeoPoint to screen pixels through the map's own projection, then
		// taps 4 px above that point; the same offset is used to sample the marker's image pixel
		// in aGmapMarkerWithAnImageDrawsTheImage.
		Point p = mv.getProjection().toPixels(new GeoPoint(39916345, 116397155), null);
		tap(mv, p.x, p.y - 4);
		return g;
	}

	@Test
	public void markersThatTheOnloadScriptAddsShowOnceTheGmapIsUp() throws Exception {
		openMapPage("togmap");
		MapView mv = ((GmapView) page().getElementById("g")).getMapView();
		// The markers added by the onload script end up as two items in a single ItemizedOverlay.
		assertEquals(1, mv.getOverlays().size());
		assertEquals(2, ((ItemizedOverlay<?>) mv.getOverlays().get(0)).size());
	}

	@Test
	public void aSatelliteGmapDrawsTheSatelliteMap() throws Exception {
		openMapPage("togmap");
		MapView mv = ((GmapView) page().getElementById("g")).getMapView();
		Bitmap bm = Bitmap.createBitmap(mv.getWidth(), mv.getHeight(), Bitmap.Config.ARGB_8888);
		mv.draw(new Canvas(bm));
		// Samples pixel (1,1) of a fresh full-size draw of the map view and compares it with a
		// fixed ARGB value.
		assertEquals(0xFF3B4A3C, bm.getPixel(1, 1));
	}

	@Test
	public void theGmapPopUpShowsTheTappedMarkersNameAndDescription() throws Exception {
		// The marker pop-up is the MapView's first child; tapping the marker makes it visible and
		// fills in its title and description.
		android.view.View pop = tapGugong().getMapView().getChildAt(0);
		assertEquals(android.view.View.VISIBLE, pop.getVisibility());
		assertEquals("故宫博物院", ((TextView) pop.findViewById(R.id.map_pop_title)).getText().toString());
		assertEquals("北京市东城区景山前街4号", ((TextView) pop.findViewById(R.id.map_pop_description)).getText().toString());
	}

	@Test
	public void aClickOnTheGmapPopUpRunsTheTappedMarkersCallback() throws Exception {
		tapGugong().getMapView().getChildAt(0).performClick();
		// The callback's toast uses a custom view, so its text is read from the toast_tv TextView
		// rather than through getTextOfLatestToast.
		assertEquals("点了故宫博物院", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText());
	}

	@Test
	public void baiduRemoveWorksWhenAMarkerWasLookedUpByNameAndCity() throws Exception {
		openMapPage("tobaidu");
		BaiduMapView b = (BaiduMapView) page().getElementById("bm");
		assertEquals(2, b.gmapInfoList.size());
		// 按名字搜到的标注没有 id，remove(id) 跳过它
		b.addMarksByNameJS("天安门", "北京");
		settle();
		// The lookup by name adds a third entry only after settle() lets its answer arrive.
		assertEquals(3, b.gmapInfoList.size());
		View a = page().getElementById("remove");
		tap(GaeaMain.getInstance().screenView, a.paintRect_.x_ + a.paintRect_.width_ / 2, a.paintRect_.y_ + a.paintRect_.height_ / 2);
		// After the remove link runs, three entries drop to two and both remaining are named 天安门,
		// so the id-less entry found by name stayed in the list.
		assertEquals(2, b.gmapInfoList.size());
		assertEquals("天安门", b.gmapInfoList.get(0).storeName);
		assertEquals("天安门", b.gmapInfoList.get(1).storeName);
	}

	@Test
	public void aGmapMarkerWithAnImageDrawsTheImage() throws Exception {
		openMapPage("togmap");
		GmapView g = (GmapView) page().getElementById("g");
		// Gives the second marker entry an image path relative to the app; refresh() rebuilds the
		// overlays so the next draw uses the image.
		g.gmapInfoList.get(1).imgPath = "logo.png";
		g.refresh();
		MapView mv = g.getMapView();
		Point p = mv.getProjection().toPixels(new GeoPoint(39916345, 116397155), null);
		Bitmap bm = Bitmap.createBitmap(mv.getWidth(), mv.getHeight(), Bitmap.Config.ARGB_8888);
		mv.draw(new Canvas(bm));
		Bitmap logo = BitmapFactory.decodeFile("samples/apps/maps@welmerex/logo.png");
		// Expects logo pixel (24,40) to land 4 px above the projected marker point on the drawn
		// map.
		assertEquals(logo.getPixel(24, 40), bm.getPixel(p.x, p.y - 4));
	}

	@Test
	public void aBaiduRouteWithoutTheMapAppSaysToInstallIt() throws Exception {
		openMapPage("tobaidu");
		BaiduMapView b = (BaiduMapView) page().getElementById("bm");
		// Gives the view a current location so that startRoute gets past its location check to the
		// step that launches the map app.
		b.currentLocation = new Location("");
		// checkActivities(true) makes Robolectric throw on startActivity when no installed
		// activity resolves the intent, which is how a missing Baidu map app is simulated.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		b.startRoute("gugong");
		assertEquals("请安装百度地图", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aBaiduLookUpThatAnswersAfterThePageClosedIsDropped() throws Exception {
		Activity map = openMapPage("tobaidu");
		BaiduMapView b = (BaiduMapView) page().getElementById("bm");
		b.addGeoMarkByNameJS("天安门", "北京");
		// Back key down and then up close the map page while the lookup's answer is still pending.
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		map.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
		// The test expects gmapInfoList to be null after the page closed, so the late answer must
		// not write into it.
		assertEquals(null, b.gmapInfoList);
	}
}
