/*
 * Font style bit flags and a pixel size, applied to an Android Paint before text is measured or
 * drawn.
 */
package com.welmerex.gaea.client.os;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * 字体：样式代码与像素大小。样式代码 1 粗体，2 斜体，8 常规。
 */
public class Font {
	public int style_;
	public int size_;

	public Font(int style, int size) {
		style_ = style;
		size_ = size;
	}

	public void apply(Paint paint) {
		paint.setTextSize(size_);
		// Bits combine: style 3 gives bold italic, while style 8 sets neither bit and stays
		// normal.
		int s = Typeface.NORMAL;
		if ((style_ & 1) != 0)
			s |= Typeface.BOLD;
		if ((style_ & 2) != 0)
			s |= Typeface.ITALIC;
		paint.setTypeface(Typeface.defaultFromStyle(s));
	}
}
