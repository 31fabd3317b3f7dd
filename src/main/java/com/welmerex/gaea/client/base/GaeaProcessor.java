package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.welmerex.gaea.client.core.event.ClosePageEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.KeyDownEvent;
import com.welmerex.gaea.client.core.event.KeyUpEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSCameraWindowHolder;
import com.welmerex.gaea.client.html.js.JSDecodeHolder;
import com.welmerex.gaea.client.os.Global;

/**
 * 页面宿主 Activity（GaeaAndroid、GMapActivity、GaodeMapActivity）各有一个：把共用画布和原生地图交给宿主，
 * 把按键转给窗口管理（0 号模块）。
 */
public class GaeaProcessor {

	private final Activity activity_;
	private JSCameraWindowHolder jsCameraWindowHolder_;
	private JSDecodeHolder jsDecodeHolder_;

	public GaeaProcessor(Activity activity) {
		activity_ = activity;
		GaeaMain.setContext(activity);
		GaeaMain.addActivity(activity);
		GaeaMain.getInstance().watchLifecycle(activity.getApplication());
		WinManagerModule wmm = wmm();
		if (wmm != null)
			wmm.bindHost(activity);
	}

	private static WinManagerModule wmm() {
		return (WinManagerModule) EventManager.getInstance().getModule(0);
	}

	public void initProcessor() {
		initProcessor(null);
	}

	/** mapView：百度或高德的地图视图，页面上的地图控件通过 GaeaMain.showGmapView 摆放它 */
	public void initProcessor(android.view.View mapView) {
		GaeaMain main = GaeaMain.getInstance();
		main.initScreenViews();
		if (mapView != null)
			main.setMapView(mapView);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		KeyDownEvent ev = new KeyDownEvent();
		ev.keyCode_ = keyCode;
		return EventManager.getInstance().handleEvent((short) 0, ev, activity_);
	}

	/**
	 * 页面没有处理的返回键关闭当前页面（窗口最后一页关闭时宿主随之结束）；没有页面时结束宿主。
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		KeyUpEvent ev = new KeyUpEvent();
		ev.keyCode_ = keyCode;
		boolean ret = EventManager.getInstance().handleEvent((short) 0, ev, activity_);
		if (ret || keyCode != KeyEvent.KEYCODE_BACK || HtmlPage.screenLock)
			return ret;
		WinManagerModule wmm = wmm();
		if (wmm != null && wmm.getActiveWindow() != null && wmm.getActiveWindow().getActivePage() != null) {
			ClosePageEvent close = new ClosePageEvent();
			close.htmlPage_ = wmm.getActiveWindow().getActivePage();
			wmm.handleEvent(close, activity_);
		} else {
			GaeaMain.removeActivity(activity_);
		}
		return true;
	}

	/** 子 Activity（拍照、录音列表等）的结果交给页面脚本的拍照窗口；页面重新显示：重绘 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (jsCameraWindowHolder_ != null)
			jsCameraWindowHolder_.onActivityResult(data);
		GaeaMain.getInstance().invalidate(null);
	}

	/** 旋转后记下新的屏幕尺寸；页面区尺寸由 ScreenView.onSizeChanged 更新，页面在下次绘制时重排 */
	public void onConfigurationChanged(Configuration newConfig) {
		DisplayMetrics dm = activity_.getResources().getDisplayMetrics();
		Global.getGlobal().screenAllWidth_ = dm.widthPixels;
		Global.getGlobal().screenAllHeight_ = dm.heightPixels;
		Global.getGlobal().isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public void setJsCameraWindowHolder(JSCameraWindowHolder jsCameraWindowHolder) {
		jsCameraWindowHolder_ = jsCameraWindowHolder;
	}

	public void setJsDecodeHolder(JSDecodeHolder jsDecodeHolder) {
		jsDecodeHolder_ = jsDecodeHolder;
	}
}
