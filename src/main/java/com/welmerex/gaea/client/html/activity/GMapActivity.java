/*
 * Shows the current page on a Baidu-engine map screen. onCreate builds one MapView and, depending
 * on HtmlPage.mapType, binds it either to the GmapView singleton or to every BaiduMapView of the
 * current page, then hands the same view to a GaeaProcessor. The map manager kept on the
 * Application is created once, started in onCreate and onResume and stopped in onPause; on an
 * emulator it is never created or started. Key events and successful activity results go to the
 * processor, each lifecycle step is reported to GaeaMain, and the page's two screen views are
 * placed over the map.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.base.GaeaProcessor;
import com.welmerex.gaea.client.base.GmapApiMan;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSCameraWindowHolder;
import com.welmerex.gaea.client.html.js.JSDecodeHolder;
import com.welmerex.gaea.client.html.view.BaiduMapView;
import com.welmerex.gaea.client.html.view.GmapView;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;

public class GMapActivity extends MapActivity implements GestureDetector.OnGestureListener {

	/**
	 * Set by onKeyDown and cleared by onKeyUp, so a release is forwarded only when its press
	 * reached this activity; a key pressed on an earlier screen and released here is consumed
	 * without reaching the processor.
	 */
	private boolean keyDown = false;
	private MapView baiDuMap;
	private GmapView gmapView;
	private  GaeaProcessor processor;
	
	HtmlPage thisPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);

		thisPage = Utils.getPageButAlertPage();
		// If mapType matches neither case, no MapView and no processor are created here.
		switch (HtmlPage.mapType) {
		case Gmap:
			baiDuMap = new MapView(this);

			// map的创建，需要注意的是，地图引擎单例运作，需要保证不用的mapview用同一个mapmanager
			GmapApiMan app = (GmapApiMan) this.getApplication();
			// On an emulator the manager is never built or started and initMapActivity is skipped,
			// so the map view runs without an engine.
			if (!Utils.isEmulator()) {
				// The manager lives on the Application so all map activities share one instance,
				// and init runs only the first time it is created.
				if (app.mBMapMan == null) {
					app.mBMapMan = new BMapManager(getApplication());
					app.mBMapMan.init(app.mStrKey, new GmapApiMan.MyGeneralListener());
				}
				app.mBMapMan.start();
				// 如果startAcitiviy中已经有地图了，此处则不能再调用 BMapManager.init（）
				super.initMapActivity(app.mBMapMan);
			}
			// The singleton may be null; then the map view is only handed to the processor and the
			// later refresh is skipped.
			gmapView = GmapView.getInstance();
			if (gmapView != null) {
				gmapView.setMapView(baiDuMap);
				gmapView.init(this);
				gmapView.getMapView().setBuiltInZoomControls(true);
				gmapView.getMapView().setDrawOverlayWhenZooming(true);
				gmapView.getMapView().setSatellite(gmapView.isSatellite);
			}

			processor = new GaeaProcessor(this);

			baiDuMap.setDrawingCacheEnabled(true);
			processor.initProcessor(baiDuMap);
			// 地图建好后显示页面 onload 已加入的标注点
			if (gmapView != null)
				gmapView.refresh();
			break;
		case BaiduMap:
			baiDuMap = new MapView(this);
			// map的创建，需要注意的是，地图引擎单例运作，需要保证不用的mapview用同一个mapmanager
			GmapApiMan app2 = (GmapApiMan) this.getApplication();
			if (!Utils.isEmulator()) {
				if (app2.mBMapMan == null) {
					app2.mBMapMan = new BMapManager(getApplication());
					app2.mBMapMan.init(app2.mStrKey, new GmapApiMan.MyGeneralListener());
				}
				app2.mBMapMan.start();
				// 如果startAcitiviy中已经有地图了，此处则不能再调用 BMapManager.init（）
				super.initMapActivity(app2.mBMapMan);
			}

			baiDuMap.setBuiltInZoomControls(true);
			baiDuMap.setDrawOverlayWhenZooming(true);
			// Every non-null BaiduMapView on the page shares this single MapView; null entries are
			// skipped.
			if (thisPage != null && thisPage.getBaidumapList() != null) {
				for (BaiduMapView baidumap : thisPage.getBaidumapList()) {
					if (baidumap != null) {
						baidumap.setMapView(baiDuMap);
						baidumap.init(this);
					}
				}
			}

			baiDuMap.setDrawingCacheEnabled(true);

			processor = new GaeaProcessor(this);
			processor.initProcessor(baiDuMap);

			break;
		}

		// addView requires each GaeaMain screen view to have no current parent.
		setContentView(R.layout.main);
		AbsoluteLayout ablolute1 = (AbsoluteLayout) findViewById(R.id.AbsoluteLayout01);
		ablolute1.addView(GaeaMain.getInstance().screenView);
		AbsoluteLayout ablolute2 = (AbsoluteLayout) findViewById(R.id.AbsoluteLayout02);
		ablolute2.addView(GaeaMain.getInstance().topScreenView);
		
		// 打开页面后短暂锁定屏幕，1秒后解锁
		HtmlPage.screenLock = true;
		// screenLock is static, so if a second page opens within that second, the first page's
		// runnable also clears the lock for the second page.
		Utils.openPageHander.postDelayed(new Runnable() {

			@Override
			public void run() {
				HtmlPage.screenLock = false;
			}
		}, 1000);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		keyDown = true;
		return processor.onKeyDown(keyCode, event);
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * A release with no matching press returns true, so Android treats it as handled.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyDown) {
			keyDown = false;
			return processor.onKeyUp(keyCode, event);
		} else {
			return true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Besides reporting the state, the processor is dropped and the shared GmapView is
		// destroyed.
		GaeaMain.getInstance().setActyStatus(EventObj.ActivityStatus.OnDestroy);
		if(processor != null){
			processor = null;
		}
		if(gmapView != null){
			gmapView.destroy();
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		GaeaMain.getInstance().setActyStatus(EventObj.ActivityStatus.OnStart);
	};

	@Override
	protected void onResume() {
		// The manager is restarted before super.onResume, mirroring the stop that comes before
		// super.onPause.
		GmapApiMan app = (GmapApiMan) this.getApplication();
		if (!Utils.isEmulator())
			app.mBMapMan.start();
		super.onResume();

		// With no OA settings, all activities are removed and the process is killed.
		if (Global.getOaSetInfo() == null) {
			GaeaMain.removeAllActivity();
			android.os.Process.killProcess(android.os.Process.myPid());
			finish();
			System.exit(0);
			ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(this.getPackageName());
		}
	};

	@Override
	protected void onPause() {
		GmapApiMan app = (GmapApiMan) this.getApplication();
		// The null check covers emulators, where the manager is never created.
		if (app.mBMapMan != null)
			app.mBMapMan.stop();
		super.onPause();
		GaeaMain.getInstance().setActyStatus(EventObj.ActivityStatus.OnPause);
	};

	@Override
	protected void onStop() {
		super.onStop();
		GaeaMain.getInstance().setActyStatus(EventObj.ActivityStatus.OnStop);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored entirely, including the call to super.
		if (resultCode == RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			processor.onActivityResult(requestCode, resultCode, data);
		}
	};

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	public void setJsCameraWindowHolder(JSCameraWindowHolder jsCameraWindowHolder) {
		processor.setJsCameraWindowHolder(jsCameraWindowHolder);
	}
	
	public void setJsDecodeHolder(JSDecodeHolder jsDecodeHolder) {
		processor.setJsDecodeHolder(jsDecodeHolder);
	}

	/**
	 * Every gesture callback either does nothing or returns false, so no gesture is consumed here.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		return false;
	}

	/**
	 * Returns null after onDestroy.
	 */
	public GaeaProcessor getProcessor() {
		return processor;
	}

	
}
