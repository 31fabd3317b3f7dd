/*
 * Measures and paints a badge that shows text_. parseSmallBubblesInfo fills a SmallBubblesInfo
 * with a font and a background image taken from CSS, getSize turns that style and the text into a
 * size, and onPaint draws the background and the centred text into the given rectangle.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.css.CssTable;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Utils;

/**
 * 小气泡：画在宫格图标右上角的提示数字（白字，红底或系统气泡图）。
 */
public class SmallBubbles {

	public String text_ = "";

	/** 气泡样式 */
	public static class SmallBubblesInfo {
		public Font font_ = ResMng.gInstance_.getFont(1, ResMng.gInstance_.getFontSize(11));
		public int textColor_ = UIbase.COLOR_White;
		public int bgColor_ = 0xFFE53935;
		public int padding_ = Utils.changeDipToPx(4);
		public Drawable overlay_;
	}

	public void setText(String text) {
		text_ = text != null ? text.trim() : "";
	}

	/** 字号取视图字号的四分之三（粗体），底图为系统气泡图 */
	public static void parseSmallBubblesInfo(CssTable css, SmallBubblesInfo info, View view) {
		// The badge font is three quarters of the view's CSS font size; e.g. 16 becomes 12.
		// Math.max(1, …) keeps the size positive for very small fonts.
		int size = css.getFontSize(ResMng.gInstance_.getFontSize(16), view.isNewApp()) * 3 / 4;
		info.font_ = ResMng.gInstance_.getFont(1, Math.max(1, size));
		info.overlay_ = ImageManager.getInstance().getSystemImage(ImageManager.ImageMan.SYSTEM_IMAGE_SMALLBUBBLES_OVERLAY,
				HtmlPage.getHtmlPageUID());
	}

	/** 高为字高加边距，宽容下文字且不小于高（一两个字时是圆） */
	public Size getSize(SmallBubblesInfo info) {
		// The height adds one padding to the font height, while the width adds a padding on each
		// side of the measured text.
		int h = Utils.getFontHeight(info.font_) + info.padding_;
		Paint p = new Paint();
		info.font_.apply(p);
		int w = (int) Math.ceil(p.measureText(text_)) + 2 * info.padding_;
		// Worked example: font height 16 and padding 4 give h = 20, and text measuring 8 gives w =
		// 8 + 8 = 16, so the size becomes 20×20.
		return new Size(Math.max(w, h), h);
	}

	public void onPaint(Graphic g, Rect_ rc, SmallBubbles bubble, SmallBubblesInfo info) {
		// The overlay image, when present, replaces the colour fill; otherwise a round rect with a
		// radius of half the height draws a pill or a circle in bgColor_.
		if (info.overlay_ != null)
			g.drawImageInfo(info.overlay_, g.getCanvas(), rc, null);
		else
			g.drawRoundRect(rc, info.bgColor_, rc.height_ / 2, 0, Paint.Style.FILL);
		// The text drawn is bubble.text_ from the argument, not this object's text_.
		g.drawString(bubble.text_, info.textColor_, rc, 50, 50, info.font_, -1);
	}
}
