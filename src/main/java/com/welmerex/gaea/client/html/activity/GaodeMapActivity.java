/*
 * Shows the current page on an AMap map screen. onCreate builds one MapView, binds it to every
 * GaodeMapView of the current page and hands the same view to a GaeaProcessor, then places the
 * page's two screen views over it. No map manager is started or stopped. Key events and successful
 * activity results go to the processor, and each lifecycle step is reported to GaeaMain.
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

import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapView;
import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.base.GaeaProcessor;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSCameraWindowHolder;
import com.welmerex.gaea.client.html.js.JSDecodeHolder;
import com.welmerex.gaea.client.html.view.GaodeMapView;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;

public class GaodeMapActivity extends MapActivity implements
		GestureDetector.OnGestureListener {

	/**
	 * Pairs key presses with releases: only a release whose press reached this activity is
	 * forwarded to the processor.
	 */
	private boolean keyDown = false;
    private MapView gaodeMap;
    private GaeaProcessor processor;
    
    HtmlPage thisPage;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.setNoTitle(this);
        
        thisPage = Utils.getPageButAlertPage();

        // All map views of the page share this single MapView instance.
        gaodeMap = new MapView(this);

        gaodeMap.setBuiltInZoomControls(true);
        
        gaodeMap.setBuiltInZoomControls(true);
        
        // Null entries in the list are skipped; a missing page or list leaves the map unbound.
        if(thisPage != null && thisPage.getGaodemapList() != null){
        	for(GaodeMapView gaodemap : thisPage.getGaodemapList()){
        		if (gaodemap != null){
        			gaodemap.setMapView(gaodeMap);
        			gaodemap.init(this);
        		}
        	}
        }
        
        // initProcessor receives the same MapView that the page's map views were bound to.
        processor = new GaeaProcessor(this);

        gaodeMap.setDrawingCacheEnabled(true);
        processor.initProcessor(gaodeMap);
        
        // addView requires each GaeaMain screen view to have no current parent.
        setContentView(R.layout.main);
        AbsoluteLayout ablolute1 = (AbsoluteLayout) findViewById(R.id.AbsoluteLayout01);
        ablolute1.addView(GaeaMain.getInstance().screenView);
        AbsoluteLayout ablolute2 = (AbsoluteLayout) findViewById(R.id.AbsoluteLayout02);
        ablolute2.addView(GaeaMain.getInstance().topScreenView);
        
        // 打开页面后短暂锁定屏幕，1秒后解锁
		HtmlPage.screenLock = true;
		// screenLock is static, so a page opened within that second is also unlocked by this
		// runnable.
		Utils.openPageHander.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				HtmlPage.screenLock = false;
			}
		}, 1000);
    }

    
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	keyDown = true;
    	return processor.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }
    
    /**
     * A release with no matching press returns true, so Android treats it as handled.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	if(keyDown){
    		keyDown = false;
    		return processor.onKeyUp(keyCode, event);
    	}else{
    		return true;
    	}
	}
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the processor is dropped; the bound map views are left as they are.
		GaeaMain.getInstance().setActyStatus(EventObj.ActivityStatus.OnDestroy);
		if(processor != null){
			processor = null;
		}
    };

    @Override
	protected void onStart() {
		super.onStart();
		GaeaMain.getInstance().setActyStatus(EventObj.ActivityStatus.OnStart);
    };
    
    @Override
	protected void onResume() {
		// With no OA settings, all activities are removed and the process is killed.
		super.onResume();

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
		super.onPause();
		GaeaMain.getInstance().setActyStatus(EventObj.ActivityStatus.OnPause);
	};

	@Override
	protected void onStop() {
		super.onStop();
		GaeaMain.getInstance().setActyStatus(EventObj.ActivityStatus.OnStop);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Results other than RESULT_OK are ignored entirely, including the call to super.
		if (resultCode == RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			processor.onActivityResult(requestCode, resultCode,
					data);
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
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		return false;
	}
	
	 /**
	  * Returns null after onDestroy.
	  */
	 public GaeaProcessor getProcessor() {
			return processor;
		}

}
