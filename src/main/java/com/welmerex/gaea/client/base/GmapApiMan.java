/*
 * Application subclass that stores itself in the static mBMapApp when created, so the static
 * listener below can reach its context. onCreate turns off both map support flags. onTerminate
 * destroys mBMapMan when it is set and the device is not an emulator.
 */
package com.welmerex.gaea.client.base;

import android.app.Application;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.welmerex.gaea.client.logupload.ums.common.UmsAgent;
import com.welmerex.gaea.client.util.Utils;

public class GmapApiMan extends Application {
	
	static public GmapApiMan mBMapApp = null;
	
	static public boolean baiduMapSupport = true;
	static public boolean gaodeMapSupport = true;


	
	//请替换为您自己申请的地图开发秘钥
    public static String mStrKey = "YOUR_BAIDU_MAP_KEY";
	
	public BMapManager mBMapMan = null;
	/**
	 * Starts true; only the permission callback below sets it to false.
	 */
	public boolean m_bKeyRight = true;	// 授权Key正确，验证通过
	
	
	// 常用事件监听，用来处理通常的网络错误，授权验证错误等
	public static class MyGeneralListener implements MKGeneralListener {
		
        @Override
        public void onGetNetworkState(int iError) {
        	// Any network error code shows the same toast; this relies on onCreate having already
        	// set mBMapApp.
        	Toast.makeText(GmapApiMan.mBMapApp.getApplicationContext(), 
        			"您的网络出错啦！",
			    Toast.LENGTH_LONG).show();
        }
        
        @Override
        public void onGetPermissionState(int iError) {
        	if (iError == 999999) {
        		//授权Key错误：
				Toast.makeText(GmapApiMan.mBMapApp.getApplicationContext(), 
						"请输入正确的授权密钥！", Toast.LENGTH_LONG).show();
				GmapApiMan.mBMapApp.m_bKeyRight = false;
        	}
        }
    }
	
	public void onCreate(){
		mBMapApp = this;
		// Both flags start true and are cleared as soon as the application is created.
		gaodeMapSupport = false;
		baiduMapSupport = false;
	}
	
	
	// 注册crash容错处理。
	private void initLogHandler(){
		
		UmsAgent.onError(this);
	}
	
	// 这里的terminate并不一定被执行。
	@Override
	public void onTerminate() {
		if (Utils.isEmulator() == false) {
			// Cleared after destroy, so a second call does nothing.
			if (mBMapMan != null) {
				mBMapMan.destroy();
				mBMapMan = null;
			}
		}
		super.onTerminate();
	}
		

}
