/*
 * Stand-in for the legacy AMap SDK (com.amap.mapapi.map), which no registry serves:
 * the map view, an Android ViewGroup that paints a plain map background; the built-in zoom
 * buttons are shown at the bottom right and change its zoom level.
 */
package com.amap.mapapi.map;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

public class MapView extends FrameLayout {

	public int zoom_ = 12;
	private ZoomControls zoomControls_;

	public MapView(Context context) {
		super(context);
		setBackgroundColor(0xFFEFEBE3);
	}

	public void setBuiltInZoomControls(boolean on) {
		if (on && zoomControls_ == null) {
			zoomControls_ = new ZoomControls(getContext());
			zoomControls_.setOnZoomInClickListener(v -> zoom_ = Math.min(18, zoom_ + 1));
			zoomControls_.setOnZoomOutClickListener(v -> zoom_ = Math.max(3, zoom_ - 1));
			addView(zoomControls_, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM | Gravity.RIGHT));
		} else if (!on && zoomControls_ != null) {
			removeView(zoomControls_);
			zoomControls_ = null;
		}
	}
}
