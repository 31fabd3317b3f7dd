/*
 * Stand-in for the legacy Baidu map SDK (com.baidu.mapapi), which no registry serves:
 * converts between points and screen pixels. The stand-in map is a plain linear projection
 * around the map centre: 256 * 2^zoom pixels span 360 degrees on both axes.
 */
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection {

	private final MapView map_;

	Projection(MapView map) {
		map_ = map;
	}

	/** 每像素对应的微度数 */
	double e6PerPixel() {
		return 360E6 / (256.0 * Math.pow(2, map_.zoom_));
	}

	public Point toPixels(GeoPoint p, Point out) {
		if (out == null)
			out = new Point();
		double k = e6PerPixel();
		// Latitude is linear here, while the SDK's map uses a Mercator projection, where a degree
		// of latitude spans more pixels toward the poles.
		out.x = map_.getWidth() / 2 + (int) Math.round((p.getLongitudeE6() - map_.center_.getLongitudeE6()) / k);
		out.y = map_.getHeight() / 2 - (int) Math.round((p.getLatitudeE6() - map_.center_.getLatitudeE6()) / k);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double k = e6PerPixel();
		return new GeoPoint(map_.center_.getLatitudeE6() - (int) Math.round((y - map_.getHeight() / 2) * k),
				map_.center_.getLongitudeE6() + (int) Math.round((x - map_.getWidth() / 2) * k));
	}
}
