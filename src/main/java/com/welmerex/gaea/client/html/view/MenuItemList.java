/*
 * Implements one column of menu entries shared by popup menus. The constructor walks the owner
 * element, flattening menus that have no link into their children, and fills three parallel lists
 * (text, href, target) indexed by row. layout places the column, hit maps a point to a row, paint
 * draws it, and open follows a row's link. Fonts and colours are read once from the owner's CSS.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.Paint;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

/**
 * 菜单与列表共用的一列条目：文字和链接取自子元素（menu 下的 item 展开），竖排成行，
 * 按下的行高亮，点中的行打开它的链接。颜色、字体取自所属视图的 CSS。
 */
public class MenuItemList {

	/**
	 * texts_, hrefs_ and targets_ always hold the same number of entries, and index i in each
	 * describes row i.
	 */
	public final ArrayList<String> texts_ = new ArrayList<String>();
	public final ArrayList<String> hrefs_ = new ArrayList<String>();
	public final ArrayList<String> targets_ = new ArrayList<String>();
	/** 整列的矩形（与绘制同一坐标系） */
	public final Rect_ rect_ = new Rect_();
	public int rowHeight_;
	/** 按下的行，-1 没有 */
	public int pressed_ = -1;

	private final Font font_;
	private final int color_, bgColor_, borderColor_, pressColor_;

	public MenuItemList(View owner) {
		collect(owner.pElement_);
		int size = owner.cssTable_.getFontSize(ResMng.gInstance_.getFontSize(16), owner.isNewApp());
		font_ = ResMng.gInstance_.getFont(owner.cssTable_.getFontStyle(), size);
		// Rows are the font height plus 16 dp, but never less than 40 dp.
		rowHeight_ = Math.max(Utils.getFontHeight(font_) + Utils.changeDipToPx(16), Utils.changeDipToPx(40));
		color_ = owner.cssTable_.getColor(ResMng.DEFAULT_FONT_COLOR, false);
		bgColor_ = owner.cssTable_.getBackgroundColor(ResMng.DEFAULT_INPUT_BGCOLOR, false);
		borderColor_ = owner.cssTable_.getBorderColor(ResMng.DEFAULT_BORDER_COLOR, false);
		pressColor_ = owner.cssTable_.getBackgroundClickColor(ResMng.SELECT_COLOR, false);
	}

	/** 文本节点跳过；没有链接的 menu 展开成它的子项 */
	private void collect(Element el) {
		for (int i = 0; i < el.getElementCount(); i++) {
			Element c = el.getElement(i);
			if (c.getTagId() == HtmlConst.TAG_TEXT)
				continue;
			if (c.getTagId() == HtmlConst.TAG_MENU && c.getAttributes().getAttribute_Str(HtmlConst.ATTR_HREF, "").length() == 0) {
				collect(c);
				continue;
			}
			AttributeSet as = c.getAttributes();
			String href = as.getAttribute_Str(HtmlConst.ATTR_HREF, "");
			String onclick = as.getAttribute_Str(HtmlConst.ATTR_ONCLICK, "").trim();
			if (href.length() == 0 && onclick.length() > 0)
				href = onclick.indexOf(':') < 0 ? "javascript:" + onclick : onclick;
			texts_.add(getText(c));
			hrefs_.add(href);
			targets_.add(as.getAttribute_Str(HtmlConst.ATTR_TARGET, ""));
		}
	}

	/** 元素的文字：caption，否则下属文本节点连起来，再否则 value */
	public static String getText(Element el) {
		String caption = el.getAttributes().getAttribute_Str(HtmlConst.ATTR_CAPTION, "");
		if (caption.length() > 0)
			return caption;
		StringBuilder sb = new StringBuilder();
		appendText(el, sb);
		// Whitespace runs collapse to single spaces. For example, text nodes "Hello" and "World"
		// become "Hello World".
		String text = sb.toString().replaceAll("\\s+", " ").trim();
		return text.length() > 0 ? text : el.getAttributes().getAttribute_Str(HtmlConst.ATTR_VALUE, "");
	}

	private static void appendText(Element el, StringBuilder sb) {
		for (int i = 0; i < el.getElementCount(); i++) {
			Element c = el.getElement(i);
			if (c.getTagId() == HtmlConst.TAG_TEXT)
				sb.append(c.getAttributes().getAttribute_Str(HtmlConst.ATTR_VALUE, "")).append(' ');
			else
				appendText(c, sb);
		}
	}

	public int size() {
		return texts_.size();
	}

	/** 最宽一行文字加左右边距 */
	public int getWidth() {
		Paint p = new Paint();
		font_.apply(p);
		float w = 0;
		for (String t : texts_)
			w = Math.max(w, p.measureText(t));
		// Adds 16 dp of padding on each side, matching the text inset in paint.
		return (int) Math.ceil(w) + 2 * Utils.changeDipToPx(16);
	}

	public int getHeight() {
		return size() * rowHeight_;
	}

	public void layout(int x, int y, int width) {
		rect_.x_ = x;
		rect_.y_ = y;
		rect_.width_ = width;
		// The height always comes from the row count. layout must run again after rows change for
		// hit to stay correct.
		rect_.height_ = getHeight();
	}

	/** 点所在的行，不在列内为 -1 */
	public int hit(int x, int y) {
		if (!rect_.contains(x, y))
			return -1;
		// The row is the offset divided by the row height, clamped to the last row. For example,
		// with y_ 100 and rows 50 high, y = 180 gives row 1.
		return Math.min((y - rect_.y_) / rowHeight_, size() - 1);
	}

	public void paint(Graphic g) {
		if (size() == 0)
			return;
		g.drawRect(rect_, bgColor_, 0, -1, Paint.Style.FILL);
		int pad = Utils.changeDipToPx(16);
		for (int i = 0; i < size(); i++) {
			Rect_ row = new Rect_(rect_.x_, rect_.y_ + i * rowHeight_, rect_.width_, rowHeight_);
			if (i == pressed_)
				g.drawRect(row, pressColor_, 0, -1, Paint.Style.FILL);
			// Separators are drawn only between rows; the outer border comes from the stroke at
			// the end.
			if (i > 0)
				g.drawLine(row.x_, row.y_, row.GetRight(), row.y_, borderColor_, 1);
			g.drawString(texts_.get(i), color_, new Rect_(row.x_ + pad, row.y_, row.width_ - 2 * pad, rowHeight_), 0, 50, font_, -1);
		}
		g.drawRect(rect_, borderColor_, 1, -1, Paint.Style.STROKE);
	}

	/** 打开第 i 行的链接；没有链接时什么也不做 */
	public void open(int i, View owner) {
		HtmlPage page = owner.getPage();
		if (i < 0 || i >= size() || hrefs_.get(i).length() == 0 || page == null)
			return;
		// A relative href is resolved against the owner's page before opening.
		AttributeLink link = new AttributeLink(owner.getUrlPath(hrefs_.get(i)), targets_.get(i), page.appid_);
		page.handleLinkOpen(link, owner, false, GaeaMain.getContext());
	}

	/** 菜单画在视图矩形之外，开合时整页重画 */
	public static void invalidatePage(View owner) {
		EventObj.InvalidatePageEvent ev = new EventObj.InvalidatePageEvent();
		ev.page = owner.getPage();
		GaeaMain.getInstance().invalidate(ev);
	}
}
