/*
 * Popup menu of item entries that takes no layout space. show places and lays out the
 * MenuItemList, hides any other open menu and registers itself with the page; hideContextMenu
 * undoes this and repaints. While the menu is shown, pen down marks the hit item, moving off that
 * item clears the mark, and pen up closes the menu. It opens an item only if the pen went down and
 * up on that same item.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenMoveEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.util.Utils;

/**
 * 上下文菜单（标签 76）：平时不显示也不占位；show 时在触发处旁边弹出子元素列成的菜单，
 * 并成为 page.currentShowContextMenu。显示期间页面把绘制和笔事件（屏幕坐标）都交给它：
 * 点中一项关闭菜单并打开该项链接，点在菜单外只关闭菜单。
 */
public class ContextMenuView extends View {

	final MenuItemList items_;
	private boolean isShow_;

	public ContextMenuView(Element elem) {
		super(elem);
		items_ = new MenuItemList(this);
	}

	/** anchor 为触发项在屏幕上的矩形：菜单放在它下方，放不下放上方；没有 anchor 时居中 */
	public void show(Rect_ anchor) {
		HtmlPage page = getPage();
		if (page == null || items_.size() == 0)
			return;
		// Only one context menu per page is open at a time.
		if (page.currentShowContextMenu != null && page.currentShowContextMenu != this)
			page.currentShowContextMenu.hideContextMenu();
		int sw = GaeaMain.wndWidth_, sh = GaeaMain.wndHeight_;
		// The width is at least 160 dip and at most the window width.
		int w = Math.min(Math.max(items_.getWidth(), Utils.changeDipToPx(160)), sw);
		int h = items_.getHeight();
		int x = (sw - w) / 2, y = (sh - h) / 2;
		if (anchor != null && (anchor.width_ > 0 || anchor.height_ > 0)) {
			x = anchor.x_;
			// Below the anchor if the menu fits, otherwise above it. For example, a window height
			// of 800, an anchor bottom of 700 and a menu height of 150 give 850 > 800, so y =
			// anchor.y_ - 150.
			y = anchor.GetBottom() + h <= sh ? anchor.GetBottom() : anchor.y_ - h;
		}
		// Clamped so the menu stays inside the window; x is clamped the same way as y.
		items_.layout(Math.max(0, Math.min(x, sw - w)), Math.max(0, Math.min(y, sh - h)), w);
		// Clears any press left from an earlier showing.
		items_.pressed_ = -1;
		isShow_ = true;
		page.currentShowContextMenu = this;
		MenuItemList.invalidatePage(this);
	}

	public void hideContextMenu() {
		isShow_ = false;
		items_.pressed_ = -1;
		HtmlPage page = getPage();
		if (page != null && page.currentShowContextMenu == this)
			page.currentShowContextMenu = null;
		MenuItemList.invalidatePage(this);
	}

	/** 不占文档流 */
	@Override
	public void setSize(int width, int height, int w, int h, Context context) {
		viewWidth_ = viewHeight_ = 0;
	}

	/** 页面以整页矩形调用时才画；父容器按本视图的空矩形调用时不画 */
	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, boolean isPageSwitch, boolean isSignature) {
		if (isShow_ && alloc.width_ > 0 && alloc.height_ > 0)
			items_.paint(g);
	}

	@Override
	public boolean handlePenDownEvent(PenDownEvent event) {
		if (!isShow_)
			return false;
		items_.pressed_ = items_.hit(event.x_, event.y_);
		MenuItemList.invalidatePage(this);
		// While shown, the menu takes all pen events, including those outside the menu.
		return true;
	}

	@Override
	public boolean handlePenMoveEvent(PenMoveEvent event) {
		if (!isShow_)
			return false;
		if (items_.pressed_ >= 0 && items_.hit(event.x_, event.y_) != items_.pressed_) {
			items_.pressed_ = -1;
			MenuItemList.invalidatePage(this);
		}
		return true;
	}

	@Override
	public boolean handlePenUpEvent(PenUpEvent event) {
		if (!isShow_)
			return false;
		int i = items_.hit(event.x_, event.y_);
		// A click needs the same item on down and up; a move off the item has already reset
		// pressed_ to -1.
		boolean click = i >= 0 && i == items_.pressed_;
		// The menu is closed before the item is opened.
		hideContextMenu();
		if (click) {
			playSoundEffect();
			items_.open(i, this);
		}
		return true;
	}
}
