package com.welmerex.gaea.client.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 缩略图。
 */
public class ThumbnailUtils {

	/** 居中裁剪并缩放成 width×height */
	public static Bitmap extractThumbnail(Bitmap src, int width, int height) {
		if (src == null)
			return null;
		float scale = Math.max((float) width / src.getWidth(), (float) height / src.getHeight());
		int cw = Math.min(src.getWidth(), Math.round(width / scale));
		int ch = Math.min(src.getHeight(), Math.round(height / scale));
		int x = (src.getWidth() - cw) / 2;
		int y = (src.getHeight() - ch) / 2;
		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
		new Canvas(out).drawBitmap(src, new Rect(x, y, x + cw, y + ch), new Rect(0, 0, width, height), p);
		return out;
	}
}
