/*
 * Stand-in for the legacy Baidu map SDK (com.baidu.mapapi), which no registry serves:
 * the base activity of screens that show a MapView; it keeps the map engine it is bound to.
 */
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected BMapManager mapManager_;

	public boolean initMapActivity(BMapManager manager) {
		mapManager_ = manager;
		return manager != null;
	}

	protected abstract boolean isRouteDisplayed();
}
