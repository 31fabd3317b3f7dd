package com.welmerex.gaea.client.os;

public class Size {
	public int width_;
	public int height_;

	public Size() {
	}

	public Size(int width, int height) {
		width_ = width;
		height_ = height;
	}
}
