/*
 * Stand-in for the legacy Baidu map SDK (com.baidu.mapapi), which no registry serves:
 * a layer drawn over the map; MapView draws its overlays in order and offers taps to them from
 * the top one down.
 */
package com.baidu.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** 点击地图上的点；返回 true 表示已处理 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
