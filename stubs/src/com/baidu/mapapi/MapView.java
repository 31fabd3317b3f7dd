/*
 * Stand-in for the legacy Baidu map SDK (com.baidu.mapapi), which no registry serves:
 * the map view. It is an Android ViewGroup with a centre and a zoom level (see Projection),
 * paints a plain background, draws its overlays in order, pans on drag, offers taps to the
 * overlays from the top one down, and places child views either at a point (MODE_MAP) or at
 * pixel x, y (MODE_VIEW), shifted by the Gravity bits of their alignment.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	GeoPoint center_ = new GeoPoint(0, 0);
	int zoom_ = 12;
	private boolean satellite_;
	private boolean drawOverlayWhenZooming_;
	private final List<Overlay> overlays_ = new ArrayList<Overlay>();
	private final MapController controller_ = new MapController(this);
	private final Projection projection_ = new Projection(this);
	private ZoomControls zoomControls_;
	private float downX_, downY_, lastX_, lastY_;
	private boolean moved_;

	public MapView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int MODE_MAP = 0;
		public static final int MODE_VIEW = 1;
		public int mode;
		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.mode = MODE_MAP;
			this.point = point;
			this.alignment = alignment;
		}

		public LayoutParams(int width, int height, int x, int y, int alignment) {
			super(width, height);
			this.mode = MODE_VIEW;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}

	public MapController getController() {
		return controller_;
	}

	public List<Overlay> getOverlays() {
		return overlays_;
	}

	public Projection getProjection() {
		return projection_;
	}

	public void setSatellite(boolean on) {
		satellite_ = on;
		invalidate();
	}

	public void setDrawOverlayWhenZooming(boolean on) {
		drawOverlayWhenZooming_ = on;
	}

	/** 内置缩放按钮，放在右下角 */
	public void setBuiltInZoomControls(boolean on) {
		if (on && zoomControls_ == null) {
			zoomControls_ = new ZoomControls(getContext());
			zoomControls_.setOnZoomInClickListener(v -> controller_.setZoom(zoom_ + 1));
			zoomControls_.setOnZoomOutClickListener(v -> controller_.setZoom(zoom_ - 1));
			addView(zoomControls_, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, 0));
		} else if (!on && zoomControls_ != null) {
			removeView(zoomControls_);
			zoomControls_ = null;
		}
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		measureChildren(widthSpec, heightSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point pt = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (c.getVisibility() == GONE)
				continue;
			int w = c.getMeasuredWidth(), h = c.getMeasuredHeight();
			if (c == zoomControls_) {
				c.layout(r - l - w, b - t - h, r - l, b - t);
				continue;
			}
			ViewGroup.LayoutParams p = c.getLayoutParams();
			LayoutParams lp = p instanceof LayoutParams ? (LayoutParams) p : new LayoutParams(0, 0, 0, 0, 0);
			int x = lp.x, y = lp.y;
			if (lp.mode == LayoutParams.MODE_MAP) {
				if (lp.point != null)
					projection_.toPixels(lp.point, pt);
				x = lp.point != null ? pt.x : 0;
				y = lp.point != null ? pt.y : 0;
			}
			int hg = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK, vg = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
			if (hg == Gravity.CENTER_HORIZONTAL)
				x -= w / 2;
			else if (hg == Gravity.RIGHT)
				x -= w;
			if (vg == Gravity.CENTER_VERTICAL)
				y -= h / 2;
			else if (vg == Gravity.BOTTOM)
				y -= h;
			c.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A flat colour stands in for the map, where the SDK's view draws map tiles; satellite
		// mode only swaps that colour rather than showing imagery.
		canvas.drawColor(satellite_ ? 0xFF3B4A3C : 0xFFEFEBE3);
		for (int i = 0; i < overlays_.size(); i++) {
			if (overlays_.get(i) != null)
				overlays_.get(i).draw(canvas, this, false);
		}
	}

	/** 拖动平移；未拖动的抬起是一次点击，从最上层的图层往下交给 onTap */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX_ = lastX_ = e.getX();
			downY_ = lastY_ = e.getY();
			moved_ = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!moved_ && Math.hypot(e.getX() - downX_, e.getY() - downY_) < ViewConfiguration.get(getContext()).getScaledTouchSlop())
				break;
			moved_ = true;
			double k = projection_.e6PerPixel();
			center_ = new GeoPoint(center_.getLatitudeE6() + (int) ((e.getY() - lastY_) * k),
					center_.getLongitudeE6() - (int) ((e.getX() - lastX_) * k));
			lastX_ = e.getX();
			lastY_ = e.getY();
			requestLayout();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			if (!moved_) {
				GeoPoint p = projection_.fromPixels((int) e.getX(), (int) e.getY());
				for (int i = overlays_.size() - 1; i >= 0; i--) {
					if (overlays_.get(i) != null && overlays_.get(i).onTap(p, this))
						break;
				}
				invalidate();
			}
			break;
		}
		return true;
	}
}
