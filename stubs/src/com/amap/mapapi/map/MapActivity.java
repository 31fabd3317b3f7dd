/*
 * Stand-in for the legacy AMap SDK (com.amap.mapapi.map), which no registry serves:
 * the base activity of screens that show a MapView.
 */
package com.amap.mapapi.map;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
