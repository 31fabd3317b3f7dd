/*
 * Hosts the app's main screen as an Android activity and passes key, result and configuration
 * events to a GaeaProcessor built in onCreate. onCreate first picks a screen orientation from
 * global settings or the current sub-app's config.xml, then places GaeaMain's two shared views
 * into the layout. Each lifecycle callback reports its status to the GaeaMain singleton. The
 * active page's view thread is started in onResume and stopped in onPause. When orientation
 * following is enabled, accelerometer readings are sorted into four rotation bins that drive
 * setRequestedOrientation.
 */
package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj.ActivityStatus;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.WelcomMessagePushActivity;
import com.welmerex.gaea.client.html.js.JSCameraWindowHolder;
import com.welmerex.gaea.client.html.js.JSDecodeHolder;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.List;

public class GaeaAndroid extends Activity implements SensorEventListener {
	public static final String tag = "GaeaAndroid";
	/**
	 * Static page-opening event shared across the app; onDestroy resets it to null.
	 */
	public static OpenPageEvent openPage = null;
	private GaeaProcessor processor;
	
	private SensorManager mSensorManager;
	private boolean mRegisteredSensor;
	/**
	 * Indexes into SensorEvent.values for the accelerometer axes.
	 */
	private final static int _DATA_X = 0;
	private final static int _DATA_Y = 1;
	private final static int _DATA_Z = 2; 	
	/**
	 * Last rotation bin applied by onSensorChanged; -1 means no bin yet, so the first valid
	 * reading always applies.
	 */
	private int mSensorRotation = -1;
	/**
	 * Tilt window in degrees for the Z-axis angle; readings outside it are ignored, e.g. a device
	 * lying flat gives 90.
	 */
	private static final int PIVOT_LOWER = -10;
	private static final int PIVOT_UPPER = 65;
	/**
	 * Set by onPause and cleared by the next key-up, so the first Back release after a pause is
	 * handled in onKeyUp.
	 */
	private boolean isComeFromPause = false;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActivityUtil.setNoTitle(this);
		// The orientation is requested before the processor and the content view are created.
		initAppOrientation();
		
		processor = new GaeaProcessor(this);
		processor.initProcessor();
		
		setContentView(R.layout.main);
		
		AbsoluteLayout ablolute1 = (AbsoluteLayout) findViewById(R.id.AbsoluteLayout01);
		// GaeaMain's singleton views are placed into two stacked absolute layouts from
		// R.layout.main.
		ablolute1.addView(GaeaMain.getInstance().screenView);
		
		AbsoluteLayout ablolute2 = (AbsoluteLayout) findViewById(R.id.AbsoluteLayout02);
		ablolute2.addView(GaeaMain.getInstance().topScreenView);
		
		// 如果推送广告正在显示，关闭推送广告界面
		if (WelcomMessagePushActivity.welcomePushActivityInstance != null) {
			WelcomMessagePushActivity.welcomePushActivityInstance.finish();
			WelcomMessagePushActivity.welcomePushActivityInstance = null;
		}
	}
	
	private void initAppOrientation(){
		// 如果正在打开一个子应用，则根据子应用的配置信息初始化Activity的横竖屏模式
		String appid = "";
		if(Global.getGlobal().currentApp_ != null && Global.getGlobal().currentApp_.length() > 0)
			appid = Global.getGlobal().currentApp_;
						
		int orientation =  this.getResources().getConfiguration().orientation;
		
		if (Global.getOaSetInfo() != null
				&& Global.getOaSetInfo().isOrientation_)  {
			mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			// 初始化横屏
			if(orientation != Configuration.ORIENTATION_LANDSCAPE){
				Global.getGlobal().isRotate = true;
			}
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if(appid.length() > 0){			
			StringBuffer s = new  StringBuffer();
			// The sub-app id is lowercased to build a path like sys:apps/<id>/config.xml, which
			// Utils.getSysFilePath resolves.
			s.append("sys:apps/").append(appid.toLowerCase()).append("/config.xml");
			String path = s.toString();
			path = Utils.getSysFilePath(path);
			File fi = new File(path);
			// With no config file, the activity keeps its default orientation.
			if (fi.exists() == false)
				return;		
			AppDataInfo app = Utils.getAppDataInfo(path, GaeaMain.getContext());
			// A null config or a set isLand_ flag falls to SCREEN_ORIENTATION_USER; otherwise
			// landOrientation_ picks landscape or portrait.
			if(app != null && !app.isLand_)
			{

				if(app.landOrientation_){
					if(orientation != Configuration.ORIENTATION_LANDSCAPE){
						Global.getGlobal().isRotate = true;
					}
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}else{
					if(orientation != Configuration.ORIENTATION_PORTRAIT){
						Global.getGlobal().isRotate = true;
					}
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}else{
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			}

		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return processor.onKeyDown(keyCode, event);
	}



	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// A Back release directly after a pause is consumed here and never reaches the processor;
		// any other key-up clears the flag and is forwarded.
		if((KeyEvent.KEYCODE_BACK == keyCode) && isComeFromPause){
			isComeFromPause = false;
			return true;
		}else {
			isComeFromPause = false;
			return processor.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		openPage = null;
		GaeaMain.removeActivity(this);
		GaeaMain.getInstance().setActyStatus(ActivityStatus.OnDestroy);
	}
	
	@Override
	protected void onStart() {
		super.onStart();	
		GaeaMain.getInstance().setActyStatus(ActivityStatus.OnStart);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// With no OA settings, onResume takes the checkProcessKill path and nothing else below
		// runs.
		if(Global.getOaSetInfo() == null){
			checkProcessKill();
		}else{
			GaeaMain.setContext(this);		
			GaeaMain.getInstance().setActyStatus(ActivityStatus.OnResume);
		
			// Module 0 is cast to the window manager; the active window's active page gets its
			// view thread restarted, and onPause stops it.
			WinManagerModule wmg = (WinManagerModule) EventManager.getInstance()
					.getModule(0);
			if (wmg != null) {
				Window win = wmg.getActiveWindow();
				HtmlPage page = win == null ? null : win.getActivePage();
				if (page != null && page.rootView_ != null)
					page.rootView_.startViewThread();
			}
			
		    if(Global.getOaSetInfo() == null || Global.getOaSetInfo().isOrientation_){
				if (mSensorManager != null) {
					List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
				
					if (sensors.size() > 0) {
						// Use the first accel sensor we find
						Sensor sensor = sensors.get(0);
						// The result is kept so onPause unregisters only a listener that was
						// really registered.
						mRegisteredSensor = mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
					}
				}
		    }
		}
	}
	
	private void checkProcessKill() {
		try {
			// Shows a long toast, then a background thread waits 3000 ms before killing this
			// process by its pid.
			Toast.makeText(this, R.string.res_msg_memory_errormsg, Toast.LENGTH_LONG).show();
			final int pid = android.os.Process.myPid();
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					android.os.Process.killProcess(pid);
					finish();
					System.exit(0);
					return;
				}
			}).start();
		} catch (Exception e) {

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isComeFromPause = true;
	
		GaeaMain.getInstance().setActyStatus(ActivityStatus.OnPause);
		WinManagerModule wmg = (WinManagerModule) EventManager.getInstance()
				.getModule(0);
		if (wmg != null) {
			Window win = wmg.getActiveWindow();
			HtmlPage page = win == null ? null : win.getActivePage();
			if (page != null && page.rootView_ != null)
				page.rootView_.stopViewThread();
		}
		// Unregisters only in orientation mode and only if onResume's registration succeeded.
		if (Global.getOaSetInfo() != null
				&& Global.getOaSetInfo().isOrientation_ && mRegisteredSensor
				&& mSensorManager != null) {
			mSensorManager.unregisterListener(this);
			mRegisteredSensor = false;
		}
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		GaeaMain.getInstance().setActyStatus(ActivityStatus.OnStop);
	}

	
	@Override
	public void finish() {
		// Before the normal finish, the desktop activity, if one exists, is told to turn its black
		// background off.
		DeskTopActivity desktop = GaeaMain.getDeskTopActivyty();

		if (desktop != null) {
			desktop.setBackgroundBlack(false);
		}

		super.finish();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are logged and not forwarded to the processor.
		if (resultCode != RESULT_OK) {
			Log.e(tag, "onActivityResult(): resultCode = " + resultCode);
			return;
		}
		processor.onActivityResult(requestCode, resultCode, data);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		processor.onConfigurationChanged(newConfig);
		// postInvalidate queues a redraw of the shared screen view after the processor has handled
		// the change.
		GaeaMain.getInstance().screenView.postInvalidate();
	}

	public void setJsCameraWindowHolder(
			JSCameraWindowHolder jsCameraWindowHolder) {
		processor.setJsCameraWindowHolder(jsCameraWindowHolder);
	}

	public void setJsDecodeHolder(JSDecodeHolder jsDecodeHolder) {
		processor.setJsDecodeHolder(jsDecodeHolder);
	}

	public GaeaProcessor getProcessor() {
		return processor;
	}

	public void setProcessor(GaeaProcessor myGaeaProcessor) {
		this.processor = myGaeaProcessor;
		
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if(Global.getOaSetInfo().isOrientation_){
			float[] values = event.values;

			float X = values[_DATA_X];
			float Y = values[_DATA_Y];
			float Z = values[_DATA_Z];
			float OneEightyOverPi = 57.29577957855f;		 
			// Length of the acceleration vector; zyangle is then the tilt of the screen plane in
			// degrees, e.g. X=0, Y=9.8, Z=0 gives 0.
			float gravity = (float)Math.sqrt(X*X+Y*Y+Z*Z);	 
			float zyangle = (float)Math.asin(Z/gravity)*OneEightyOverPi;

			if((zyangle <= PIVOT_UPPER)&&(zyangle >= PIVOT_LOWER)) {

				// The 90 - angle step maps the X/Y direction to compass-style degrees: Y=9.8, X=0
				// gives atan2 = 90 and orientation 0; X=9.8, Y=0 gives 180, so -90, normalized to
				// 270.
				float angle = (float)Math.atan2(Y,-X)*OneEightyOverPi;
				int orientation = 90 - Math.round(angle);				 
				// normalize to 0 - 359 range
				while (orientation >= 360) {
					orientation -= 360;
				} 
				while (orientation < 0) {
					orientation += 360;
				} 
				// find the rotation bin
				int rotation;
			 	// Bins: (45,135] gives 3, (135,225) gives 2, [225,325] gives 1, and anything above
			 	// 325 or at most 45 gives 0; e.g. 270 gives 1 and 0 gives 0.
			 	if (orientation <= 325 && orientation > 45) {
					if (orientation > 45 && orientation <= 135) {
						rotation = 3;
					} else if (orientation > 135 && orientation < 225) {
						rotation = 2;
					} else {
						rotation = 1;
					}
				} else {
					rotation = 0;
				}
				// Only a change of bin triggers a request, so repeated readings in the same bin
				// cost nothing.
				if ( rotation != -1 && rotation != mSensorRotation) {
                	mSensorRotation = rotation;
					// On a "phone" device type, bins 1 and 3 hand control to the sensor while 0
					// and 2 force landscape; on other types, bin 2 uses the sensor, 1 and 3 force
					// landscape, and 0 only updates mSensorRotation.
					if(Global.getGlobal().getDeviceType().equals("phone")){
						if(rotation == 3 || rotation == 1){
							this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						}else{
							this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						}
					}else{
						if(rotation != 0){
							if(rotation == 2){
								this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
							}else{
								this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							}
						}	
					}
				}	
			}
		}
	}
}
