package com.welmerex.gaea.client.os;

public class Point {
	public int x_;
	public int y_;

	public Point() {
	}

	public Point(int x, int y) {
		x_ = x;
		y_ = y;
	}

	public void set(int x, int y) {
		x_ = x;
		y_ = y;
	}

	public void copy(Point src) {
		x_ = src.x_;
		y_ = src.y_;
	}
}
