/*
 * Implements a menu button whose child items form a popup menu drawn on the page's top canvas.
 * While open, the page tracks it as currentShowMenubar and bindBackKeyView_. Pen events in screen
 * coordinates are first tested with isContainPoint, and the next pen-down or pen-up then acts on
 * the menu. A press and lift on the same row closes the menu and opens that row's link.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Point;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.util.Utils;

/**
 * 菜单栏按钮（标签 50）：子元素 menu/item 组成弹出菜单。点按钮开合菜单；菜单开着时是
 * page.currentShowMenubar，页面在顶层画布上画它（onPaintPopMenu），并把落在菜单里的笔事件
 * （屏幕坐标）交给它，点中一项关闭菜单并打开该项链接。
 */
public class MenubarView extends View {

	public boolean isShowPopMenu_;
	/** 按钮在画布上的绝对矩形（绘制时更新） */
	public Rect_ viewRc_ = new Rect_();

	final MenuItemList items_;
	private final String caption_;
	private Font font_;
	/** 页面先用 isContainPoint 问过、随后交来的是菜单里的事件 */
	private boolean menuHit_;

	public MenubarView(Element elem) {
		super(elem);
		items_ = new MenuItemList(this);
		caption_ = getAttributes().getAttribute_Str(HtmlConst.ATTR_CAPTION, "");
		HtmlPage page = getPage();
		// Each menubar built for the page replaces the previous one as the target of the menu key.
		if (page != null)
			page.bindMenuKeyView_ = this;
	}

	@Override
	public void setSize(int width, int height, int w, int h, Context context) {
		font_ = TextItemView.getCssFont(this);
		viewWidth_ = w != -1 ? w : width;
		viewHeight_ = h != -1 ? h : Math.max(Utils.getFontHeight(font_) + Utils.changeDipToPx(16), Utils.changeDipToPx(44));
	}

	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, boolean isPageSwitch, boolean isSignature) {
		// Updated before the visibility check, so the popup is always placed against the latest
		// drawn position.
		viewRc_.copy(alloc);
		if (!isVisible_ || !isCSSVisibility() || font_ == null)
			return;
		int bg = penDown_ || isShowPopMenu_ ? cssTable_.getBackgroundClickColor(ResMng.SELECT_COLOR, false)
				: cssTable_.getBackgroundColor(ResMng.VIEW_BUTTON_BGCOLOR, false);
		g.drawRect(alloc, bg, 0, -1, Paint.Style.FILL);
		g.drawLine(alloc.x_, alloc.y_, alloc.GetRight(), alloc.y_, cssTable_.getBorderColor(ResMng.DEFAULT_BORDER_COLOR, false), 1);
		if (caption_.length() > 0) {
			g.drawString(caption_, cssTable_.getColor(ResMng.DEFAULT_FONT_COLOR, false), alloc, 50, 50, font_, -1);
			return;
		}
		Drawable icon = ImageManager.getInstance().getSystemImage(ImageManager.ImageMan.SYSTEM_POPMENU_ICON, HtmlPage.getHtmlPageUID());
		if (icon != null) {
			int s = alloc.height_ * 2 / 3;
			g.drawImageInfo(icon, g.getCanvas(), Utils.getCenterImageRect(alloc, s, s), this);
		}
	}

	/** 菜单贴着按钮：按钮在屏幕下半部时向上弹出，否则向下 */
	private void showPopMenu() {
		HtmlPage page = getPage();
		if (page == null || items_.size() == 0)
			return;
		// Only one menu is open per page; another menubar's open menu is closed first.
		if (page.currentShowMenubar != null && page.currentShowMenubar != this)
			page.currentShowMenubar.hidePopMenu();
		int sw = GaeaMain.wndWidth_, sh = GaeaMain.wndHeight_;
		// The menu is at least 160 dp wide and no wider than the window.
		int w = Math.min(Math.max(items_.getWidth(), Utils.changeDipToPx(160)), sw);
		int h = items_.getHeight();
		// Opens upward when the button's centre is below mid-screen. For example, with a screen
		// 800 px high and a button at y 700 of height 60, the centre is at 730, so the menu ends
		// at y 700. The result is then clamped onto the screen.
		boolean up = viewRc_.y_ + viewRc_.height_ / 2 > sh / 2;
		int y = up ? viewRc_.y_ - h : viewRc_.GetBottom();
		items_.layout(Math.max(0, Math.min(viewRc_.x_, sw - w)), Math.max(0, Math.min(y, sh - h)), w);
		items_.pressed_ = -1;
		isShowPopMenu_ = true;
		page.currentShowMenubar = this;
		page.bindBackKeyView_ = this;
		GaeaMain.getInstance().showTopView();
		MenuItemList.invalidatePage(this);
	}

	public void hidePopMenu() {
		isShowPopMenu_ = false;
		menuHit_ = false;
		items_.pressed_ = -1;
		HtmlPage page = getPage();
		// Clears the page's references only while they still point to this menubar, so closing a
		// menu does not clear another menubar's open popup.
		if (page != null && page.currentShowMenubar == this)
			page.currentShowMenubar = null;
		if (page != null && page.bindBackKeyView_ == this)
			page.bindBackKeyView_ = null;
		// 有固定层的页面一直用着顶层画布
		if (page == null || !page.isHasFix)
			GaeaMain.getInstance().hidTopView();
		MenuItemList.invalidatePage(this);
	}

	/** 菜单键开合菜单；菜单开着时返回键关闭它 */
	@Override
	public boolean handleBindKeyEvent(int keyCode, Context context) {
		// Any bound key closes an open menu; only the menu key opens it. The event is always
		// consumed.
		if (isShowPopMenu_)
			hidePopMenu();
		else if (keyCode == KeyEvent.KEYCODE_MENU)
			showPopMenu();
		return true;
	}

	/** point 为屏幕坐标 */
	public boolean isContainPoint(Point point) {
		// The stored result decides how the next pen-down or pen-up is handled, and each of those
		// handlers resets it.
		menuHit_ = isShowPopMenu_ && items_.rect_.contains(point.x_, point.y_);
		return menuHit_;
	}

	public void onPaintPopMenu(Graphic g, boolean isPageSwitch) {
		if (isShowPopMenu_)
			items_.paint(g);
	}

	@Override
	public boolean handlePenDownEvent(PenDownEvent event) {
		if (menuHit_ && isShowPopMenu_) {
			menuHit_ = false;
			// Marks the pressed row; a pen-down outside every row leaves -1.
			items_.pressed_ = items_.hit(event.x_, event.y_);
			MenuItemList.invalidatePage(this);
			return true;
		}
		if (isDisabled_)
			return false;
		penDown_ = true;
		invalidate();
		return true;
	}

	@Override
	public boolean handlePenUpEvent(PenUpEvent event) {
		if (menuHit_ && isShowPopMenu_) {
			menuHit_ = false;
			int i = items_.hit(event.x_, event.y_);
			// Opens a row only when the lift is on the row that was pressed. The menu is hidden
			// first, so the link opens with the popup already closed.
			if (i >= 0 && i == items_.pressed_) {
				playSoundEffect();
				hidePopMenu();
				items_.open(i, this);
			} else {
				items_.pressed_ = -1;
				MenuItemList.invalidatePage(this);
			}
			return true;
		}
		if (!penDown_)
			return false;
		penDown_ = false;
		// Counts a tap on the button only when the lift stays within the button's size, measured
		// in local coordinates.
		if (!bodyPenMove() && event.x_ >= 0 && event.y_ >= 0 && event.x_ < viewRc_.width_ && event.y_ < viewRc_.height_) {
			playSoundEffect();
			if (isShowPopMenu_)
				hidePopMenu();
			else
				showPopMenu();
		}
		invalidate();
		return true;
	}
}
