/*
 * Draws a horizontal pen-width slider and keeps the thumb in step with penSize_. onSizeChanged
 * lays out the bar and thumb rectangles, and every later change of width or mode goes through
 * placeThumb. placeThumb maps the width onto the bar using the current mode's min–max range, then
 * requests a redraw. setPenSize also stores the width in the InfoConstants settings and the
 * HandWritingView for the active mode, so each is updated only if it was attached before the call.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.welmerex.gaea.client.os.Point;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.util.Utils;

/**
 * 笔宽滑块。滑条左端距控件左边 20dp（HandwritingActivity 按此换算笔宽），滑块中心的位置对应当前笔宽；
 * 拖动由 HandwritingActivity 处理，它直接改 brushPosRect_、penSize_。
 */
public class PaintSliderView extends android.view.View {

	public int brushPos_;
	public Rect_ brushPosRect_ = new Rect_();
	public Rect_ brushProgressBarRect_ = new Rect_();
	public Point lastPoint_ = new Point();
	public int penSize_ = InfoConstants.minBrushSize;
	private InfoConstants info_;
	private HandWritingView writingView_;
	private int mode_ = InfoConstants.HANDWRITINGMODE_HANDWRITING;
	private boolean isShow_;
	private final Paint paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PaintSliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		int margin = Utils.changeDipToPx(20), thumb = Utils.changeDipToPx(24), bar = Utils.changeDipToPx(4);
		brushProgressBarRect_.x_ = margin;
		brushProgressBarRect_.y_ = (h - bar) / 2;
		// Keeps the bar at least 1 px wide when the view is narrower than its two margins.
		brushProgressBarRect_.width_ = Math.max(1, w - 2 * margin);
		brushProgressBarRect_.height_ = bar;
		brushPosRect_.y_ = (h - thumb) / 2;
		brushPosRect_.width_ = thumb;
		brushPosRect_.height_ = thumb;
		placeThumb();
	}

	private boolean isHandwriting() {
		return mode_ == InfoConstants.HANDWRITINGMODE_HANDWRITING;
	}

	/** 由笔宽定滑块位置 */
	private void placeThumb() {
		int min = isHandwriting() ? InfoConstants.minBrushSize : InfoConstants.minGraffiti;
		int max = isHandwriting() ? InfoConstants.maxBrushSize : InfoConstants.maxGraffiti;
		// Maps the width linearly onto the bar; e.g. with min 2, max 12 and a 200 px bar starting
		// at x 20, a width of 7 gives 20 + 5 * 200 / 10 = 120. Math.max(1, …) avoids dividing by
		// zero when min equals max.
		int center = brushProgressBarRect_.x_ + (penSize_ - min) * brushProgressBarRect_.width_ / Math.max(1, max - min);
		brushPosRect_.x_ = center - brushPosRect_.width_ / 2;
		brushPos_ = brushPosRect_.x_;
		invalidate();
	}

	public void setInfoConstants(InfoConstants info) {
		info_ = info;
	}

	public void setMode(int mode) {
		mode_ = mode;
		if (info_ != null) {
			// The stored width for the new mode is picked up only when settings are attached;
			// otherwise penSize_ keeps its old value and only the thumb range changes.
			penSize_ = isHandwriting() ? info_.penSize_ : info_.graffitiPenSize_;
		}
		placeThumb();
	}

	/**
	 * Only flips mode_. penSize_ and the thumb stay as they were until setMode, setPenSize or
	 * setWritingView runs.
	 */
	public void changeMode() {
		mode_ = isHandwriting() ? InfoConstants.HANDWRITINGMODE_GRAFFITI : InfoConstants.HANDWRITINGMODE_HANDWRITING;
	}

	/** 取控件保存的当前模式笔宽 */
	public void setWritingView(HandWritingView view) {
		writingView_ = view;
		penSize_ = isHandwriting() ? view.getBrushSize() : view.getgraffitiSize();
		placeThumb();
	}

	/** 设笔宽，同时写入笔设置和控件 */
	public void setPenSize(int size) {
		penSize_ = size;
		if (isHandwriting()) {
			if (info_ != null)
				info_.setPenSize(size);
			if (writingView_ != null)
				writingView_.setBrushSize(size);
		} else {
			if (info_ != null)
				info_.setGraffitiPenSize(size);
			if (writingView_ != null)
				writingView_.setgraffitiSize(size);
		}
		placeThumb();
	}

	public void setSliderShow(boolean show) {
		isShow_ = show;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect_ b = brushProgressBarRect_, t = brushPosRect_;
		float cx = t.x_ + t.width_ / 2f;
		paint_.setColor(Color.LTGRAY);
		canvas.drawRect(b.x_, b.y_, b.x_ + b.width_, b.y_ + b.height_, paint_);
		paint_.setColor(0xFF3A8EE6);
		// The second colour fills the bar from its left end to the thumb centre, and the thumb
		// circle is then drawn in the same colour on top.
		canvas.drawRect(b.x_, b.y_, cx, b.y_ + b.height_, paint_);
		canvas.drawCircle(cx, t.y_ + t.height_ / 2f, t.width_ / 2f, paint_);
	}
}
