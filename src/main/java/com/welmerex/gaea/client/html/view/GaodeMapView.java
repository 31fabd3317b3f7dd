/*
 * Puts a native map over this view's painted rectangle instead of drawing content itself.
 * setParent switches the page to GaodeMapActivity and registers this view; that activity then
 * supplies the MapView through setMapView and calls init. Each paint either hides the native map
 * and draws its cached snapshot, or shows the map at alloc when this page is the active one. The
 * map is hidden when the page is inactive, the soft keyboard, a dialog or a context menu is
 * showing, or a page switch is in progress.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.amap.mapapi.map.MapView;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.GaodeMapActivity;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.Utils;

/**
 * 高德地图控件：页面由 GaodeMapActivity 承载，原生 MapView 由该 Activity 创建后交给本控件。
 * 本控件在页面上不画任何东西，只把原生地图放到自己的位置上；被对话框、菜单等遮住时隐藏原生地图，画它的快照。
 */
public class GaodeMapView extends View {

	public MapView mapView;
	public HtmlPage pPage;
	private String onload = "";

	public GaodeMapView(Element pElem) {
		super(pElem);
		// size holds the last width and height computed by getPreferredSpan.
		size = new Size(-1, -1);
		onload = getAttributes().getAttribute_Str(HtmlConst.ATTR_ONLOAD, "");
	}

	/** 页面改由 GaodeMapActivity 承载，并登记到页面的高德地图列表 */
	public void setParent(View parent, Context context) {
		super.setParent(parent, context);
		pPage = getPage();
		// Each setParent call also adds this view to the page's map list again.
		pPage.initActivityClass = GaodeMapActivity.class;
		HtmlPage.mapType = HtmlPage.MapType.GaoDeMap;
		pPage.hasWebview = true;
		pPage.getGaodemapList().add(this);
		View pView = getParent();
		// Marks the enclosing page view as holding a native view.
		if (pView instanceof PageView) {
			((PageView) pView).hasSystemView = true;
		}
	}

	/** CSS 宽高优先；否则取屏宽与页面可见高度，减去 body 的内边距 */
	public int getPreferredSpan(int axis, Context context) {
		// The body is found as the direct parent or through a PageView parent. Its padding is
		// subtracted only when a body is found.
		View pView = getParent();
		if (pView instanceof PageView) {
			pView = pView.getParent();
		}
		BodyView body = pView instanceof BodyView ? (BodyView) pView : null;
		if (axis == 0) {
			// CSS width is resolved against the full screen width. A value that is not positive
			// falls back to the screen width minus the body's horizontal padding.
			size.width_ = cssTable_.getStyleWidth(Global.getGlobal().screenAllWidth_, -1);
			if (size.width_ <= 0) {
				size.width_ = Global.getGlobal().screenAllWidth_
						- (body != null ? body.viewPadding.leftPadding + body.viewPadding.rightPadding : 0);
			}
			return size.width_;
		}
		size.height_ = cssTable_.getStyleHeight(0, -1);
		// A height that is not positive falls back to the visible body height minus the body's
		// vertical padding.
		if (size.height_ <= 0) {
			size.height_ = getBodyVisibleSize(false)
					- (body != null ? body.viewPadding.topPadding + body.viewPadding.bottomPadding : 0);
		}
		return size.height_;
	}

	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}

	/** 地图就绪后执行控件的 onload 脚本 */
	public void init(Context myContext) {
		if (onload.length() > 0) {
			// The script is posted to the handler rather than run here. The page script is looked
			// up when the post runs, and the call is skipped if it is missing.
			Utils.openPageHander.post(new Runnable() {
				public void run() {
					JScript js = pPage != null ? pPage.getJS() : null;
					if (js != null) {
						js.callJSFunction(onload);
					}
				}
			});
		}
	}

	public void paint(Graphic g, Rect_ alloc, Context context, boolean isPageSwitch, boolean isSignature) {
		if (mapView == null) {
			return;
		}
		if (!getPage().isPageactive || GaeaMain.softInputShow || isHasDialogShow()
				|| getPage().currentShowContextMenu != null || isPageSwitch) {
			hideWindow();
			// The snapshot is drawn only if the map returns one; otherwise the area is left as is.
			Bitmap snap = mapView.getDrawingCache();
			if (snap != null) {
				g.drawImage(snap, alloc);
			}
			return;
		}
		// When another page is active, paint leaves the native map untouched.
		if (!isNeedHide()) {
			isActive = true;
			ScreenView.setGmapViewHide(false);
			// The map is sized and placed to match this view's allocated rectangle.
			GaeaMain.getInstance().showGmapView(new com.baidu.mapapi.MapView.LayoutParams(
					alloc.width_, alloc.height_, alloc.x_, alloc.y_, 0));
		}
	}

	/** 当前活动页不是本页时不显示地图 */
	private boolean isNeedHide() {
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance().getModule(0);
		Window window = wmm != null ? wmm.getActiveWindow() : null;
		HtmlPage activePage = window != null ? window.getActivePage() : null;
		// If there is no window manager, window or active page, the map is not hidden.
		return activePage != null && activePage != pPage;
	}

	public void hideWindow() {
		isActive = false;
		GaeaMain.getInstance().hideGmapView(false);
	}

	public void dispose() {
		GaeaMain.getInstance().hideGmapView(true);
	}

	public void destroy() {
		// After this, paint returns at once because mapView is null.
		mapView = null;
		pPage = null;
	}
}
