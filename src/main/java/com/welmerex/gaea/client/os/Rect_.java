package com.welmerex.gaea.client.os;

/**
 * 矩形：左上角 (x_, y_) 与宽高。
 */
public class Rect_ {
	public int x_;
	public int y_;
	public int width_;
	public int height_;

	public Rect_() {
	}

	public Rect_(int x, int y, int width, int height) {
		x_ = x;
		y_ = y;
		width_ = width;
		height_ = height;
	}

	public Rect_(Rect_ src) {
		copy(src);
	}

	public void copy(Rect_ src) {
		x_ = src.x_;
		y_ = src.y_;
		width_ = src.width_;
		height_ = src.height_;
	}

	public boolean contains(int x, int y) {
		return x >= x_ && x < x_ + width_ && y >= y_ && y < y_ + height_;
	}

	public int GetRight() {
		return x_ + width_;
	}

	public int GetBottom() {
		return y_ + height_;
	}

	/**
	 * 四边各向外扩 d 像素，d 为负时向内收。
	 */
	public void zoom(int d) {
		x_ -= d;
		y_ -= d;
		width_ += 2 * d;
		height_ += 2 * d;
	}

	/**
	 * 两矩形的交集；不相交时宽或高不大于 0。
	 */
	public static Rect_ Intersect(Rect_ a, Rect_ b) {
		int x = Math.max(a.x_, b.x_);
		int y = Math.max(a.y_, b.y_);
		int r = Math.min(a.GetRight(), b.GetRight());
		int bottom = Math.min(a.GetBottom(), b.GetBottom());
		return new Rect_(x, y, r - x, bottom - y);
	}
}
