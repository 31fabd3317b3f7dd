/*
 * Stand-in for the legacy Baidu map SDK (com.baidu.mapapi), which no registry serves:
 * an overlay of marked items. populate() reads size() and createItem(i) into its own list;
 * draw() puts the marker at each item's point (the focused item last, on top); a tap inside an
 * item's marker calls onTap(index).
 */
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable marker_;
	private final ArrayList<Item> items_ = new ArrayList<Item>();
	private Item focus_;

	public ItemizedOverlay(Drawable defaultMarker) {
		marker_ = defaultMarker;
	}

	/** 标记的底边中点对准坐标点 */
	protected static Drawable boundCenterBottom(Drawable d) {
		if (d != null) {
			int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
			d.setBounds(-w / 2, -h, w - w / 2, 0);
		}
		return d;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items_.clear();
		int n = size();
		for (int i = 0; i < n; i++)
			items_.add(createItem(i));
	}

	public final Item getItem(int i) {
		return items_.get(i);
	}

	public void setFocus(Item item) {
		focus_ = item;
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		if (marker_ == null)
			return false;
		Projection pr = mapView.getProjection();
		Point tap = pr.toPixels(p, null), pt = new Point();
		for (int i = items_.size() - 1; i >= 0; i--) {
			pr.toPixels(items_.get(i).getPoint(), pt);
			Rect r = marker_.copyBounds();
			r.offset(pt.x, pt.y);
			if (r.contains(tap.x, tap.y))
				return onTap(i);
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || marker_ == null)
			return;
		for (Item item : items_)
			drawMarker(canvas, mapView, item);
		if (focus_ != null)
			drawMarker(canvas, mapView, focus_);
	}

	private void drawMarker(Canvas canvas, MapView mapView, Item item) {
		Point pt = mapView.getProjection().toPixels(item.getPoint(), null);
		canvas.save();
		canvas.translate(pt.x, pt.y);
		marker_.draw(canvas);
		canvas.restore();
	}
}
