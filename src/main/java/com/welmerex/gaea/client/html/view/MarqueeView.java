/*
 * Implements a marquee that scrolls its child text from right to left inside a clipped box. The
 * first paint starts a 40 ms timer that moves the text 2 dp per tick and repaints. stopTimer and
 * dispose cancel it; isSetTimer_ decides whether the next paint starts it again.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.util.Utils;

/**
 * 走马灯（标签 63）：子文本从右向左循环滚动。第一次绘制时启动计时器（isSetTimer_），
 * 每一拍左移一小段并重画；页面 onStop 时停表，onStart 清掉 isSetTimer_ 让下次绘制重新启动。
 */
public class MarqueeView extends View {

	private static final int PERIOD = 40;

	public boolean isSetTimer_;
	private int timerId_;
	private final String text_;
	private Font font_;
	private int textWidth_;
	/** 文字左移的距离，0 时文字刚在右边界外 */
	int offset_;

	public MarqueeView(Element elem) {
		super(elem);
		text_ = MenuItemList.getText(pElement_);
	}

	@Override
	public void setSize(int width, int height, int w, int h, Context context) {
		font_ = TextItemView.getCssFont(this);
		textWidth_ = (int) Math.ceil(TextItemView.getPaint(font_).measureText(text_));
		viewWidth_ = w != -1 ? w : width;
		viewHeight_ = h != -1 ? h : TextItemView.getLineHeight(this, font_);
	}

	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, boolean isPageSwitch, boolean isSignature) {
		if (!isSetTimer_) {
			// The timer starts before the visibility check, so it ticks even while the marquee is
			// hidden.
			isSetTimer_ = true;
			timerId_ = startTimer(new Runnable() {
				@Override
				public void run() {
					offset_ += Utils.changeDipToPx(2);
					// Wraps once the text has fully left the left edge. For example, in a 300 px
					// view with 200 px of text, an offset of 500 puts the text's left edge 200 px
					// before the box.
					if (offset_ > viewWidth_ + textWidth_)
						offset_ = 0;
					invalidate();
				}
			}, PERIOD, PERIOD);
		}
		if (font_ == null || !isVisible_ || !isCSSVisibility())
			return;
		int bg = cssTable_.getBackgroundColor(0, false);
		if (bg != 0)
			g.drawRect(alloc, bg, 0, -1, Paint.Style.FILL);
		Canvas canvas = g.getCanvas();
		canvas.save();
		// Clips to the box, so text starting past the right edge or sliding off the left edge is
		// not drawn outside it.
		canvas.clipRect(alloc.x_, alloc.y_, alloc.GetRight(), alloc.GetBottom());
		Rect_ rc = new Rect_(alloc.GetRight() - offset_, alloc.y_, textWidth_ + 1, alloc.height_);
		g.drawString(text_, cssTable_.getColor(ResMng.DEFAULT_FONT_COLOR, false), rc, 0, 50, font_, -1);
		canvas.restore();
	}

	public void stopTimer() {
		// A zero id means no timer is running, so calling this twice is harmless.
		if (timerId_ != 0) {
			stopTimer(timerId_);
			timerId_ = 0;
		}
	}

	@Override
	public void dispose() {
		stopTimer();
	}
}
