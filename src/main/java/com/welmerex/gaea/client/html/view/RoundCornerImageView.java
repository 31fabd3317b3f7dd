/*
 * Image view that first paints a rounded rectangle, with a 4 dp radius, in the colour given to
 * setColor, and then draws its normal image content over it.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welmerex.gaea.client.util.Utils;

/**
 * 色板中的一个圆角色块。
 */
public class RoundCornerImageView extends ImageView {

	private final Paint paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect_ = new RectF();

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int color) {
		paint_.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = Utils.changeDipToPx(4);
		rect_.set(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(rect_, r, r, paint_);
		// super.onDraw runs after the fill, so any drawable set on the view appears above the
		// colour swatch rather than being covered by it.
		super.onDraw(canvas);
	}
}
