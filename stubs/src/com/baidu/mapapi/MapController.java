/*
 * Stand-in for the legacy Baidu map SDK (com.baidu.mapapi), which no registry serves:
 * moves and zooms its MapView (without animation).
 */
package com.baidu.mapapi;

public class MapController {

	private final MapView map_;

	MapController(MapView map) {
		map_ = map;
	}

	public void animateTo(GeoPoint p) {
		map_.center_ = p;
		map_.requestLayout();
		map_.invalidate();
	}

	/** 级别限制在 3 到 19 之间；返回实际级别 */
	public int setZoom(int level) {
		map_.zoom_ = Math.max(3, Math.min(19, level));
		map_.requestLayout();
		map_.invalidate();
		return map_.zoom_;
	}
}
