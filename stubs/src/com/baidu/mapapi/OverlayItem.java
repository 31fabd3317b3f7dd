/*
 * Stand-in for the legacy Baidu map SDK (com.baidu.mapapi), which no registry serves:
 * one marked point of an ItemizedOverlay.
 */
package com.baidu.mapapi;

public class OverlayItem {

	protected final GeoPoint point_;
	protected final String title_;
	protected final String snippet_;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		point_ = point;
		title_ = title;
		snippet_ = snippet;
	}

	public GeoPoint getPoint() {
		return point_;
	}
}
