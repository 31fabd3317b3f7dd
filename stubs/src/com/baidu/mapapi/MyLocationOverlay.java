/*
 * Stand-in for the legacy Baidu map SDK (com.baidu.mapapi), which no registry serves:
 * the "my location" layer. The stand-in has no location source, so there is never a fix:
 * getMyLocation() is null and the first-fix runnable is kept but never run.
 */
package com.baidu.mapapi;

import android.content.Context;

public class MyLocationOverlay extends Overlay {

	private Runnable firstFix_;

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	/** 没有定位来源，返回 false */
	public boolean enableMyLocation() {
		return false;
	}

	public void disableMyLocation() {
		firstFix_ = null;
	}

	public boolean runOnFirstFix(Runnable runnable) {
		firstFix_ = runnable;
		return false;
	}

	public GeoPoint getMyLocation() {
		return null;
	}
}
