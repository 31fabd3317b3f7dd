/*
 * Draws the element's child texts as a vertical list of rows through a MenuItemList and turns a
 * press and release on the same row into opening that row. Pen down records the row under the pen
 * in items_.pressed_, and pen up reads it, clears it and opens the row only when the body did not
 * scroll. Rows are laid out again at every paint, so hit testing uses the positions from the last
 * paint.
 */
package com.welmerex.gaea.client.html.view.listview;

import android.content.Context;

import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.view.MenuItemList;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;

/**
 * 列表（标签 53）：子元素的文字竖排成行，点一行打开它的链接。
 */
public class ListView extends View {

	/**
	 * Holds the rows, their layout rectangle rect_ and the pressed row index, which the two pen
	 * handlers share; a negative index means no row is pressed.
	 */
	private final MenuItemList items_;

	public ListView(Element elem) {
		super(elem);
		items_ = new MenuItemList(this);
	}

	@Override
	public void setSize(int width, int height, int w, int h, Context context) {
		// -1 means no explicit size: the width falls back to the available width and the height to
		// the rows' total height.
		viewWidth_ = w != -1 ? w : width;
		viewHeight_ = h != -1 ? h : items_.getHeight();
	}

	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, boolean isPageSwitch, boolean isSignature) {
		// Layout runs before the visibility check, so row rectangles are refreshed even when the
		// list is not drawn.
		items_.layout(alloc.x_, alloc.y_, alloc.width_);
		if (isVisible_ && isCSSVisibility())
			items_.paint(g);
	}

	/** 事件坐标相对本视图，行矩形是画布坐标 */
	@Override
	public boolean handlePenDownEvent(PenDownEvent event) {
		// Example: an event at (5, 30) in a list whose rect_ starts at (10, 200) tests the canvas
		// point (15, 230).
		items_.pressed_ = items_.hit(event.x_ + items_.rect_.x_, event.y_ + items_.rect_.y_);
		if (items_.pressed_ < 0)
			return false;
		invalidate();
		return true;
	}

	@Override
	public boolean handlePenUpEvent(PenUpEvent event) {
		// The index is read before it is cleared; it is cleared on every release, so dragging off
		// the row cancels the press.
		int pressed = items_.pressed_;
		if (pressed < 0)
			return false;
		items_.pressed_ = -1;
		invalidate();
		// Pressing row 2 and releasing on row 3 opens nothing, but the event is still consumed.
		if (!bodyPenMove() && items_.hit(event.x_ + items_.rect_.x_, event.y_ + items_.rect_.y_) == pressed) {
			playSoundEffect();
			items_.open(pressed, this);
		}
		return true;
	}
}
