/*
 * Stand-in for the legacy Baidu map SDK (com.baidu.mapapi), which no registry serves:
 * an overlay of search results, drawn with a round red marker of its own.
 */
package com.baidu.mapapi;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import java.util.ArrayList;

public class PoiOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<MKPoiInfo> data_ = new ArrayList<MKPoiInfo>();

	public PoiOverlay(Activity activity, MapView mapView) {
		super(boundCenterBottom(marker(activity)));
	}

	private static Drawable marker(Activity activity) {
		ShapeDrawable d = new ShapeDrawable(new OvalShape());
		d.getPaint().setColor(0xFFE53935);
		int s = Math.round(16 * activity.getResources().getDisplayMetrics().density);
		d.setIntrinsicWidth(s);
		d.setIntrinsicHeight(s);
		return d;
	}

	public void setData(ArrayList<MKPoiInfo> data) {
		data_ = data != null ? data : new ArrayList<MKPoiInfo>();
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		MKPoiInfo p = data_.get(i);
		return new OverlayItem(p.pt, p.name, p.address);
	}

	@Override
	public int size() {
		return data_.size();
	}
}
