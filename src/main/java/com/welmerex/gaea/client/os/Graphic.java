/*
 * Wraps a Canvas and draws through one reused Paint that each call resets, so an instance suits a
 * single drawing thread. Rect_ values become Android rectangles with right = x + width and bottom
 * = y + height.
 */
package com.welmerex.gaea.client.os;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.html.view.View;

/**
 * 绘图：包装一个 Canvas，坐标用 Rect_（x, y, 宽, 高）。
 */
public class Graphic {
	/** drawHalfRoundRect 中圆角所在的一侧 */
	public static final int DIRECTION_LEFT = 0;
	/**
	 * Any direction other than LEFT or RIGHT, including DOWN, rounds the two bottom corners.
	 */
	public static final int DIRECTION_RIGHT = 1;
	public static final int DIRECTION_DOWN = 3;

	public Canvas canvas_;
	public int width_;
	public int height_;
	public Context context_;

	/**
	 * Reused by every call; a Paint returned by paint() is valid only until the next drawing call.
	 */
	private final Paint paint_ = new Paint();

	public Graphic(Context context, int width, int height, Canvas canvas) {
		context_ = context;
		width_ = width;
		height_ = height;
		canvas_ = canvas;
	}

	public Canvas getCanvas() {
		return canvas_;
	}

	private Paint paint(int color, double opacity, Paint.Style style, int strokeWidth) {
		paint_.reset();
		paint_.setAntiAlias(true);
		paint_.setColor(color);
		// Opacity scales the colour's own alpha, so alpha 255 with opacity 0.5 gives 127; -1 or
		// values of 1 and above keep the colour's alpha.
		if (opacity >= 0 && opacity < 1)
			paint_.setAlpha((int) (Color.alpha(color) * opacity));
		paint_.setStyle(style);
		paint_.setStrokeWidth(strokeWidth);
		return paint_;
	}

	private static RectF rectF(Rect_ rc) {
		return new RectF(rc.x_, rc.y_, rc.x_ + rc.width_, rc.y_ + rc.height_);
	}

	/**
	 * 在 rc 内画一行文字并裁剪到 rc。hAlign、vAlign 为百分比：0 左/上，50 居中，100 右/下。
	 * 文字宽于 rc 时从左边开始。last 保留，调用方总传 -1。
	 */
	public void drawString(String text, int color, Rect_ rc, int hAlign, int vAlign, Font font, int last) {
		// Null or empty text, or a zero-area rectangle, draws nothing.
		if (text == null || text.length() == 0 || rc.width_ <= 0 || rc.height_ <= 0)
			return;
		Paint p = paint(color, -1, Paint.Style.FILL, 0);
		font.apply(p);
		Paint.FontMetrics fm = p.getFontMetrics();
		float tw = p.measureText(text);
		float th = fm.descent - fm.ascent;
		// Example: rc width 100, text width 40 and hAlign 50 give an offset of 30.
		float x = rc.x_ + (tw < rc.width_ ? (rc.width_ - tw) * hAlign / 100f : 0);
		// Subtracting the negative ascent moves from the text top to the baseline; with height 30,
		// text height 20 and vAlign 50 the text top sits 5 below rc.y_.
		float y = rc.y_ + (th < rc.height_ ? (rc.height_ - th) * vAlign / 100f : 0) - fm.ascent;
		// save and restore keep the clip from affecting later drawing.
		canvas_.save();
		canvas_.clipRect(rc.x_, rc.y_, rc.x_ + rc.width_, rc.y_ + rc.height_);
		canvas_.drawText(text, x, y, p);
		canvas_.restore();
	}

	/** opacity 为 0 到 1 之间的透明度，-1 表示不透明 */
	public void drawRect(Rect_ rc, int color, int strokeWidth, double opacity, Paint.Style style) {
		Paint p = paint(color, opacity, style, strokeWidth);
		// Antialiasing is turned off so rectangle edges stay on whole pixels.
		p.setAntiAlias(false);
		canvas_.drawRect(rectF(rc), p);
	}

	public void drawRoundRect(Rect_ rc, int color, int radius, int borderSize, Paint.Style style) {
		drawOpacityRoundRect(rc, color, radius, borderSize, -1, style);
	}

	public void drawOpacityRoundRect(Rect_ rc, int color, int radius, int borderSize, double opacity, Paint.Style style) {
		canvas_.drawRoundRect(rectF(rc), radius, radius, paint(color, opacity, style, borderSize));
	}

	/**
	 * 带边框的圆角矩形：先填充，再在矩形内侧画 borderSize 宽的边框（hideBorder 时不画）。
	 */
	public void drawFillRoundRect(Rect_ rc, int fillColor, int borderColor, int radius, int borderSize,
			boolean hideBorder, double opacity) {
		RectF r = rectF(rc);
		canvas_.drawRoundRect(r, radius, radius, paint(fillColor, opacity, Paint.Style.FILL, 0));
		if (!hideBorder && borderSize > 0) {
			// A stroke straddles its path, so insetting by half the width keeps the border inside
			// rc; border 4 with radius 10 gives inset 2 and radius 8.
			float h = borderSize / 2f;
			r.inset(h, h);
			float rr = Math.max(radius - h, 0);
			canvas_.drawRoundRect(r, rr, rr, paint(borderColor, opacity, Paint.Style.STROKE, borderSize));
		}
	}

	/**
	 * 只有 direction 一侧的两个角为圆角的矩形。border 为描边宽度（STROKE 时）。
	 */
	public void drawHalfRoundRect(Rect_ rc, int radius, int border, int color, int direction, Paint.Style style) {
		float r = radius;
		float[] radii;
		// Radii are x,y pairs for top-left, top-right, bottom-right and bottom-left; LEFT rounds
		// top-left and bottom-left.
		if (direction == DIRECTION_LEFT)
			radii = new float[] { r, r, 0, 0, 0, 0, r, r };
		else if (direction == DIRECTION_RIGHT)
			radii = new float[] { 0, 0, r, r, r, r, 0, 0 };
		else
			radii = new float[] { 0, 0, 0, 0, r, r, r, r };
		Path path = new Path();
		path.addRoundRect(rectF(rc), radii, Path.Direction.CW);
		canvas_.drawPath(path, paint(color, -1, style, border));
	}

	public void drawLine(int x1, int y1, int x2, int y2, int color, int width) {
		Paint p = paint(color, -1, Paint.Style.STROKE, width);
		p.setAntiAlias(false);
		canvas_.drawLine(x1, y1, x2, y2, p);
	}

	/** 位图缩放到 dst */
	public void drawImage(Bitmap bitmap, Rect_ dst) {
		if (bitmap == null)
			return;
		paint_.reset();
		paint_.setFilterBitmap(true);
		// A null source rectangle scales the whole bitmap into dst.
		canvas_.drawBitmap(bitmap, null, new Rect(dst.x_, dst.y_, dst.GetRight(), dst.GetBottom()), paint_);
	}

	/** 图片画满 dst；owner 为所属视图 */
	public void drawImageInfo(Drawable drawable, Canvas canvas, Rect_ dst, View owner) {
		if (drawable == null)
			return;
		// Draws into the canvas passed in, not into canvas_.
		drawable.setBounds(dst.x_, dst.y_, dst.GetRight(), dst.GetBottom());
		drawable.draw(canvas);
	}

	/** 图片画满 dst，radius 大于 0 时裁成圆角 */
	public void drawRoundImage(Drawable drawable, Canvas canvas, Rect_ dst, int radius) {
		if (drawable == null)
			return;
		canvas.save();
		// With radius 0 or less no clip is set and the image is drawn as a plain rectangle.
		if (radius > 0) {
			Path path = new Path();
			path.addRoundRect(rectF(dst), radius, radius, Path.Direction.CW);
			canvas.clipPath(path);
		}
		drawable.setBounds(dst.x_, dst.y_, dst.GetRight(), dst.GetBottom());
		drawable.draw(canvas);
		canvas.restore();
	}
}
