/*
 * Lays out and draws a text node. setSize reads the font and line height from CSS, wraps the
 * normalized text into lines_ to fit the available width, and sizes the view to its widest line by
 * the line count times the line height. paint then draws each stored line in its own band. paint
 * depends on setSize having run, because font_ stays null until then and nothing is drawn.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.ResMng;

import java.util.ArrayList;

/**
 * 文本节点（标签 16）：画属性 201 的文字，用继承来的颜色、字号和对齐，在宽度内折行。
 */
public class TextItemView extends View {

	private Font font_;
	private int lineHeight_;
	private final ArrayList<String> lines_ = new ArrayList<String>();

	public TextItemView(Element elem) {
		super(elem);
	}

	/** 连续空白并成一个空格；只有空白时为空 */
	public String getText() {
		AttributeSet as = getAttributes();
		// Every run of whitespace becomes one space; e.g. "a \n  b" becomes "a b". The leading and
		// trailing single spaces are kept.
		String text = as == null ? "" : as.getAttribute_Str(HtmlConst.ATTR_VALUE, "").replaceAll("\\s+", " ");
		return text.trim().length() == 0 ? "" : text;
	}

	static Font getCssFont(View view) {
		int size = view.cssTable_.getFontSize(ResMng.gInstance_.getFontSize(16), view.isNewApp());
		return ResMng.gInstance_.getFont(view.cssTable_.getFontStyle(), size);
	}

	static Paint getPaint(Font font) {
		Paint p = new Paint();
		font.apply(p);
		return p;
	}

	/** 行高：CSS line-height，缺省为字体的上下沿之差 */
	static int getLineHeight(View view, Font font) {
		Paint.FontMetricsInt fm = getPaint(font).getFontMetricsInt();
		int h = fm.descent - fm.ascent;
		// When the metrics give no height, the fallback is 1.25 times the font size; e.g. size 16
		// gives 16 + 4 = 20. A CSS line-height, if set, overrides either value.
		return view.cssTable_.getLineHeight(h > 0 ? h : font.size_ + font.size_ / 4);
	}

	@Override
	public void setSize(int width, int height, int w, int h, Context context) {
		font_ = getCssFont(this);
		lineHeight_ = getLineHeight(this, font_);
		lines_.clear();
		String text = getText();
		// Lines wrap at the explicit width if one is given, otherwise at the available width, and
		// never at less than 1 px.
		int maxW = Math.max(1, w != -1 ? w : width);
		Paint p = getPaint(font_);
		int textW = 0;
		int start = 0, n = text.length();
		while (start < n) {
			// Every line takes at least one character even when that character alone is wider than
			// maxW, which guarantees the loop moves forward.
			int end = start + 1;
			// Grows the line one character at a time while the measured prefix still fits.
			while (end < n && p.measureText(text.substring(start, end + 1)) <= maxW)
				end++;
			// 在空格处断行，断处的空格不画（中文没有空格时按字断）
			int next = end;
			if (end < n) {
				// Searches back from the first character that did not fit. E.g. for "hello world",
				// if "hello w" fits, then end = 7 and sp = 5, so the line is "hello" and the next
				// one starts at index 6. The condition sp > start prevents an empty line.
				int sp = text.lastIndexOf(' ', end);
				if (sp > start) {
					end = sp;
					next = sp + 1;
				}
			}
			String line = text.substring(start, end);
			lines_.add(line);
			textW = Math.max(textW, (int) Math.ceil(p.measureText(line)));
			start = next;
		}
		// Without an explicit width, the view takes the width of its widest line, capped at the
		// wrap width.
		viewWidth_ = w != -1 ? w : Math.min(textW, maxW);
		viewHeight_ = h != -1 ? h : lines_.size() * lineHeight_;
	}

	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, boolean isPageSwitch, boolean isSignature) {
		if (font_ == null || !isVisible_ || !isCSSVisibility())
			return;
		int color = cssTable_.getColor(ResMng.DEFAULT_FONT_COLOR, false);
		int align = cssTable_.getTextAlign();
		for (int i = 0; i < lines_.size(); i++) {
			Rect_ rc = new Rect_(alloc.x_, alloc.y_ + i * lineHeight_, alloc.width_, lineHeight_);
			g.drawString(lines_.get(i), color, rc, align, 50, font_, -1);
		}
	}
}
