/*
 * Title bar at the top of a page. When the page shows titles, setSize gives it the full width and
 * a 48 dp height; otherwise it takes 0×0, and paint and the pen handlers do nothing. The left
 * square, whose side equals the bar height, is the back button: a pen-down inside it sets
 * isBackDown_ for a pressed highlight, and a pen-up inside it closes the page's window. The title
 * is centred in the space between that square and an equal margin on the right.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Utils;

/**
 * 页面顶部的标题栏（标签 34，由页面插入）：左边返回按钮关闭本页，中间是页面标题。
 * 页面不显示标题（page.isShowTitle_ 为 false）时不占位。
 */
public class TaskBarView extends View {

	private static final int DEFAULT_BG_COLOR = 0xFF2D6BB5;

	public String title_ = "";
	private boolean isBackDown_;

	public TaskBarView(Element elem) {
		super(elem);
	}

	public void setTitle(String title) {
		title_ = title != null ? title.trim() : "";
		invalidate();
	}

	private boolean isShow() {
		HtmlPage page = getPage();
		return page != null && page.isShowTitle_;
	}

	@Override
	public void setSize(int width, int height, int w, int h, Context context) {
		boolean show = isShow();
		viewWidth_ = show ? width : 0;
		viewHeight_ = show ? Utils.changeDipToPx(48) : 0;
	}

	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, boolean isPageSwitch, boolean isSignature) {
		if (!isShow())
			return;
		g.drawRect(alloc, cssTable_.getBackgroundColor(DEFAULT_BG_COLOR, false), 0, -1, Paint.Style.FILL);
		int color = cssTable_.getColor(UIbase.COLOR_White, false);
		// 返回按钮：左侧方块里的箭头
		int s = alloc.height_;
		// Arrow geometry; e.g. s = 144 gives cx = 72, cy = 72 and d = 24, so the two lines run
		// (84,48)→(60,72)→(84,96) and form a chevron pointing left.
		int cx = alloc.x_ + s / 2, cy = alloc.y_ + s / 2, d = s / 6;
		int lw = Math.max(2, Utils.changeDipToPx(2));
		if (isBackDown_)
			g.drawRect(new Rect_(alloc.x_, alloc.y_, s, s), 0x33FFFFFF, 0, -1, Paint.Style.FILL);
		g.drawLine(cx + d / 2, cy - d, cx - d / 2, cy, color, lw);
		g.drawLine(cx - d / 2, cy, cx + d / 2, cy + d, color, lw);
		// A margin of width s on both sides keeps the title centred on the whole bar. Math.max(0,
		// …) covers bars narrower than 2s.
		Rect_ rc = new Rect_(alloc.x_ + s, alloc.y_, Math.max(0, alloc.width_ - 2 * s), s);
		g.drawString(title_, color, rc, 50, 50, ResMng.gInstance_.getFont(1, ResMng.gInstance_.getFontSize(18)), -1);
	}

	@Override
	public boolean handlePenDownEvent(PenDownEvent event) {
		if (!isShow())
			return false;
		// Pen coordinates are relative to the view, and viewHeight_ serves as the button's width;
		// on pen-down only x is tested.
		isBackDown_ = event.x_ < viewHeight_;
		if (isBackDown_)
			invalidate();
		// Returns true even outside the button, so the bar consumes every pen-down that lands on
		// it while it is shown.
		return true;
	}

	@Override
	public boolean handlePenUpEvent(PenUpEvent event) {
		if (!isShow())
			return false;
		// The back action fires only if the press started on the button and the release is inside
		// the square on both axes, so dragging off the button cancels it.
		boolean back = isBackDown_ && event.x_ >= 0 && event.x_ < viewHeight_ && event.y_ >= 0 && event.y_ < viewHeight_;
		isBackDown_ = false;
		invalidate();
		if (back)
			getPage().closeWindow(GaeaMain.getContext(), false);
		return true;
	}

	@Override
	public void clearViewPenClickStatus() {
		super.clearViewPenClickStatus();
		isBackDown_ = false;
	}
}
