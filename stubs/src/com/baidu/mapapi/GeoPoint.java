/*
 * Stand-in for the legacy Baidu map SDK (com.baidu.mapapi), which no registry serves:
 * a geographic point in micro-degrees (degrees * 1E6).
 */
package com.baidu.mapapi;

public class GeoPoint {

	private final int latE6_;
	private final int lonE6_;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		latE6_ = latitudeE6;
		lonE6_ = longitudeE6;
	}

	public int getLatitudeE6() {
		return latE6_;
	}

	public int getLongitudeE6() {
		return lonE6_;
	}
}
